/*
 * Finds the tab layout on the main screen and checks its five tab titles, in order, against the
 * string resources. It then selects the third tab and waits for seeded posts whose title matches
 * userdeal.
 */
package de.calbezo.app.feed;

import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.calbezo.app.R;
import de.calbezo.app.Screens;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.main.MainActivity;

/** The DEALS tab's pages carry their titles and each lists its kind of deals. */
@RunWith(RobolectricTestRunner.class)
public class DealsScreenTest extends ProgramTest {

	@Test
	public void tabsAreTitledAndTheUserDealsTabListsUserDeals() throws Exception {
		MainActivity activity = TestHost.launch();
		TabLayout tabs = Screens.find(activity.getWindow().getDecorView(), TabLayout.class);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(String.valueOf(tabs.getTabAt(i).getText()));
		}
		assertEquals(Arrays.asList(activity.getString(R.string.page_title_favorites), activity.getString(R.string.page_title_deals),
				activity.getString(R.string.page_title_user_deals), activity.getString(R.string.page_title_free_deals),
				activity.getString(R.string.page_title_bonus_deals)), titles);

		// Index 2 is the user deals tab in the order asserted above.
		tabs.getTabAt(2).select();
		Screens.awaitAny(activity, Screens.seeded("posts", "title", "userdeal"));
	}
}
