/*
 * Opens the magazine section from the drawer and waits for seeded travel_magazine titles. It then
 * checks that the TabLayout has one tab more than there are seeded magazine_tag categories, and
 * that selecting the second tab lists travel_magazine posts again.
 */
package de.calbezo.app.feed;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.Screens;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;

/** The travel magazine lists its articles, with one tab per magazine tag. */
@RunWith(RobolectricTestRunner.class)
public class MagazineForHolidayGuruTest extends ProgramTest {

	@Test
	public void listsArticlesAndATabPerTag() throws Exception {
		MainActivity activity = Screens.open(DrawerItem.MAGAZINE);
		Screens.awaitAny(activity, Screens.seeded("posts", "title", "travel_magazine"));
		TabLayout tabs = Screens.find(activity.getWindow().getDecorView(), TabLayout.class);
		int tags = Screens.seeded("categories", "title", "magazine_tag").size();
		// The one extra tab sits at index 0, ahead of the tag tabs, so two seeded tags mean three
		// tabs are awaited.
		TestHost.await(() -> tabs.getTabCount() == 1 + tags);
		tabs.getTabAt(1).select();
		Screens.awaitAny(activity, Screens.seeded("posts", "title", "travel_magazine"));
	}
}
