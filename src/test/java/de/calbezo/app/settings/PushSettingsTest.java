package de.calbezo.app.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.push.PushReceiverService;
import de.calbezo.core.base.Prefs;

/** J24: push settings, reached from the settings, turn push off on the push server's device. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest extends ProgramTest {

	@Test
	public void switchingPushOffUpdatesTheDevice() {
		MainActivity main = TestHost.launch();
		// Firebase hands the fresh install its token, which registers the device
		FirebaseMessagingService.deliverNewToken(main, PushReceiverService.class);
		TestHost.await(() -> FilterDao.getDevice() != null && FilterDao.getDevice().getId() != null);
		assertTrue(FilterDao.getDevice().isPushEnabled());
		NavigationView drawer = main.findViewById(R.id.navigationView);
		main.onNavigationItemSelected(drawer.getMenu().findItem(DrawerItem.SETTINGS.getMenuItemId()));
		SettingsActivity settings = TestHost.follow(main);
		Preference push = settings.findPreference(settings.getString(R.string.key_push));
		push.getOnPreferenceClickListener().onPreferenceClick(push);
		PushSettingsActivity pushSettings = TestHost.follow(settings);

		Preference pushSwitch = pushSettings.findPreference(pushSettings.getString(R.string.key_push));
		ListView list = pushSettings.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == pushSwitch) {
				list.performItemClick(null, i, i);
			}
		}
		// the screen sends the change a moment later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		TestHost.await(() -> !FilterDao.getDevice().isPushEnabled());

		assertFalse(Prefs.getBoolean(R.string.key_push, true));
	}
}
