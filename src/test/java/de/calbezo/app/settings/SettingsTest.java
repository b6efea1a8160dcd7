/*
 * Drives the settings screen opened from MainActivity. A country change must be stored through
 * CountryDao and must restart MainActivity in a cleared task. Opting out of both tracking
 * preferences must stop later screen views from adding events to Firebase Analytics or hits to
 * Piwik. The tracking test compares counts taken before and after navigation rather than absolute
 * numbers.
 */
package de.calbezo.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.Preference;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.piwik.sdk.Piwik;
import org.piwik.sdk.Tracker;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.Screens;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.CountryDao;

/**
 * The drawer opens the settings; picking another country stores it and restarts the main screen.
 * Screen views reach Firebase Analytics and Piwik until the user opts out of both in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ProgramTest {

	@Test
	public void countryChangeRestartsWithTheNewCountry() {
		MainActivity main = TestHost.launch();
		SettingsActivity settings = Screens.openSettings(main);
		Preference country = settings.findPreference(settings.getString(R.string.key_basic_country));
		// Before the change, the seeded country shows Deutschland as its summary.
		assertEquals("Deutschland", country.getSummary().toString());

		// The change listener is called directly with the code at; true means the listener
		// accepted the new value.
		assertTrue(country.getOnPreferenceChangeListener().onPreferenceChange(country, "at"));
		// The restart comes after the listener returns, so the test waits until the settings
		// activity has a started intent queued.
		TestHost.await(() -> Shadows.shadowOf(settings).peekNextStartedActivity() != null);
		Intent restart = Shadows.shadowOf(settings).getNextStartedActivity();

		assertEquals("at", CountryDao.getCountryCode());
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// The masked flag must be nonzero, so FLAG_ACTIVITY_CLEAR_TASK is set and the new main
		// screen does not sit on the old back stack.
		assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
	}

	@Test
	public void trackingStopsWhenTheUserOptsOut() {
		// The Firebase count is taken after the program starts but before launch, so the launch
		// itself must add events.
		FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(TestHost.startProgram());
		int firebaseBefore = firebase.getRecordedEvents().size();
		MainActivity main = TestHost.launch();
		Tracker piwik = Piwik.getInstance(main).getNewestTracker();
		assertTrue(firebase.getRecordedEvents().size() > firebaseBefore);
		assertFalse(piwik.getRecordedHits().isEmpty());

		SettingsActivity settings = Screens.openSettings(main);
		// Both tracking preferences are tapped, one after the other, to opt out of each.
		Screens.tapPreference(settings, R.string.key_tracking);
		Screens.tapPreference(settings, R.string.key_tracking_personalized);
		// The counts are taken after the opt-out, so only views from the shops navigation below
		// are measured.
		int firebaseEvents = firebase.getRecordedEvents().size();
		int piwikHits = piwik.getRecordedHits().size();
		Screens.tapDrawer(main, DrawerItem.SHOPS);
		// Gives the shops screen 100 ms to report any view before the counts are compared.
		Screens.idleFor(100);

		assertEquals(firebaseEvents, firebase.getRecordedEvents().size());
		assertEquals(piwikHits, piwik.getRecordedHits().size());
	}
}
