package de.calbezo.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.Preference;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.CountryDao;

/** J25: the drawer opens the settings; picking another country stores it and restarts the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ProgramTest {

	@Test
	public void countryChangeRestartsWithTheNewCountry() {
		MainActivity main = TestHost.launch();
		NavigationView drawer = main.findViewById(R.id.navigationView);
		main.onNavigationItemSelected(drawer.getMenu().findItem(DrawerItem.SETTINGS.getMenuItemId()));
		SettingsActivity settings = TestHost.follow(main);
		Preference country = settings.findPreference(settings.getString(R.string.key_basic_country));
		assertEquals("Deutschland", country.getSummary().toString());

		assertTrue(country.getOnPreferenceChangeListener().onPreferenceChange(country, "at"));
		TestHost.await(() -> Shadows.shadowOf(settings).peekNextStartedActivity() != null);
		Intent restart = Shadows.shadowOf(settings).getNextStartedActivity();

		assertEquals("at", CountryDao.getCountryCode());
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}
}
