/*
 * Opens bonus deals from the drawer and works on the tab pager's current page through Screens. The
 * first test waits for seeded bonus posts and expects the help entry's text first. It then opens
 * the help, goes back until the fragment back stack is empty, clicks a list row and checks that a
 * portrait detail activity is started. The second test logs in, finds the row showing OFFER and
 * follows it to the detail screen.
 */
package de.calbezo.app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import de.calbezo.app.R;
import de.calbezo.app.Screens;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.details.PortraitPostDetailActivity;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.web.BonusDealsHelpFragment;

/**
 * The drawer's bonus deals open their page in the DEALS tab, with the help entry above the
 * offers; after Back from the help its title is gone and a deal opens; a logged-in user opens an offer.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusDealsTest extends ProgramTest {

	/**
	 * Title of the offer the logged-in test looks for; its detail page shows a price of 5 €.
	 */
	private static final String OFFER = "5 Euro Bonus bei Technikhaus";

	@Test
	public void drawerItemShowsBonusDealsWithHelp() throws Exception {
		MainActivity activity = Screens.open(DrawerItem.BONUS_DEALS);
		// Seeded bonus posts are matched by their subtitle meta field, not by their title.
		List<String> texts = Screens.awaitAny(activity, Screens.seeded("posts", "meta.ddb-subtitle", "bonus"));
		// get(0) is the first text found, so the help entry must come above the offers.
		assertTrue(texts.toString(), texts.get(0).equals(activity.getString(R.string.menu_action_bonus_deals_help)));

		activity.findViewById(R.id.lActionParent).performClick();
		TestHost.await(() -> activity.getCurrentFragment() instanceof BonusDealsHelpFragment);
		activity.onBackPressed();
		// An empty back stack means the help fragment is gone; the toolbar check then shows the
		// help title did not stay.
		TestHost.await(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
		assertNotEquals(activity.getString(R.string.menu_action_bonus_deals_help), String.valueOf(activity.getToolbar().getTitle()));
		Screens.find(Screens.currentPage(activity), RecyclerView.class).getChildAt(1).performClick();
		// Each poll takes the next started intent off the queue, so the wait passes once any
		// started activity is the portrait detail screen.
		TestHost.await(() -> {
			Intent next = shadowOf(activity).getNextStartedActivity();
			return next != null && PortraitPostDetailActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}

	@Test
	public void loggedInUserOpensAnOffer() throws Exception {
		MainActivity activity = Screens.open(DrawerItem.BONUS_DEALS);
		TestHost.logIn(RuntimeEnvironment.getApplication(), true, "anna", "anna1234");
		Screens.awaitAny(activity, Collections.singleton(OFFER));
		RecyclerView list = Screens.find(Screens.currentPage(activity), RecyclerView.class);
		// Only the first row showing OFFER is clicked, because the loop breaks there.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.texts(list.getChildAt(i)).contains(OFFER)) {
				list.getChildAt(i).performClick();
				break;
			}
		}
		// follow returns the activity started by the row click.
		PostDetailActivity detail = TestHost.follow(activity);
		TestHost.await(() -> detail.findViewById(R.id.tvPrice) != null);

		assertEquals("5 €", ((TextView) detail.findViewById(R.id.tvPrice)).getText().toString());
	}
}
