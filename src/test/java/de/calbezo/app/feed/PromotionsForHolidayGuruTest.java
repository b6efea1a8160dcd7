/*
 * Opens the promotions section and waits for a "Zur Aktion" label. It then clicks the bCta button
 * and checks that the activity it starts has a data URI containing /web/special.
 */
package de.calbezo.app.feed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import de.calbezo.app.R;
import de.calbezo.app.Screens;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;

/** The promotions pager shows the app actions; tapping one's button opens its link. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsForHolidayGuruTest extends ProgramTest {

	@Test
	public void tappingAPromotionOpensItsLink() throws Exception {
		MainActivity activity = Screens.open(DrawerItem.PROMOTIONS);
		Screens.awaitAny(activity, Collections.singleton("Zur Aktion"));
		// The click waits until actionButton is no longer shown.
		TestHost.await(() -> !activity.findViewById(R.id.actionButton).isShown());
		// findViewById on the ViewGroup found under the decor view searches that group's subtree
		// for bCta.
		View button = Screens.find(activity.getWindow().getDecorView(), android.view.ViewGroup.class).findViewById(R.id.bCta);
		button.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertNotNull(opened);
		// String.valueOf turns a null URI into "null", so a missing link fails this assertion,
		// with the data as its message, instead of throwing.
		assertTrue(String.valueOf(opened.getData()), String.valueOf(opened.getData()).contains("/web/special"));
	}
}
