/*
 * Marks onboarding as done and sets the rate start time sixty days back, then launches and waits
 * for the dialog with bRateNow. Clicking it must start a VIEW intent naming the app package and
 * store key_app_is_rated as true.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import de.calbezo.app.R;
import de.calbezo.app.TestHost;
import de.calbezo.core.base.Prefs;

/** After enough days of use the app asks for a rating; "rate now" opens the store and ends the asking. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

	@After
	public void stopProgram() {
		TestHost.stopProgram();
	}

	@Test
	public void promptAfterEnoughDaysOpensTheStore() {
		// With onboarding done the intro does not start, so the rating dialog can be the latest
		// dialog.
		Prefs.putBoolean(R.string.key_app_onboarding_done, true);
		// Sixty days in milliseconds: 60 × 24 × 3600 × 1000 = 5,184,000,000. This exceeds the int
		// range, hence the long literal 60L.
		Prefs.putLong(R.string.key_app_rate_start_time, System.currentTimeMillis() - 60L * 24 * 3600 * 1000);
		MainActivity main = TestHost.launch();
		TestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bRateNow) != null);
		Dialog prompt = ShadowDialog.getLatestDialog();

		prompt.findViewById(R.id.bRateNow).performClick();
		Intent store = Shadows.shadowOf(main).getNextStartedActivity();

		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString(), store.getDataString().contains("de.calbezo.app"));
		assertTrue(Prefs.getBoolean(R.string.key_app_is_rated, false));
	}
}
