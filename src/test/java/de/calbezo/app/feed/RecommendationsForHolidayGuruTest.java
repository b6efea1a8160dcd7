/*
 * Opens the recommendations section and waits for seeded hotel titles. It then checks that every
 * tab after the first carries the text of a seeded post_tag category.
 */
package de.calbezo.app.feed;

import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

import de.calbezo.app.Screens;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;

/** Recommendations list the hotels, with one tab per recommendation tag after the first. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsForHolidayGuruTest extends ProgramTest {

	@Test
	public void listsHotelsAndATabPerTag() throws Exception {
		MainActivity activity = Screens.open(DrawerItem.RECOMMENDATIONS);
		Screens.awaitAny(activity, Screens.seeded("posts", "title", "hotel"));
		TabLayout tabs = Screens.find(activity.getWindow().getDecorView(), TabLayout.class);
		// More than one tab is required so the loop below checks at least one tag tab; with a
		// single tab it would assert nothing.
		TestHost.await(() -> tabs.getTabCount() > 1);
		Set<String> tags = Screens.seeded("categories", "title", "post_tag");
		// Starts at 1 because tab 0 is not a tag; each tab's text is its own failure message.
		for (int i = 1; i < tabs.getTabCount(); i++) {
			assertTrue(String.valueOf(tabs.getTabAt(i).getText()), tags.contains(String.valueOf(tabs.getTabAt(i).getText())));
		}
	}
}
