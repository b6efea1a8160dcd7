/*
 * Opens drawer items through Screens and waits for any seeded text of the expected kind. The
 * community item must show seeded chat messages. The consulting item must show seeded consulting
 * posts while the drawer still marks community as selected.
 */
package de.calbezo.app.community;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.Screens;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;

/** The community hub opens on the polled chat; the drawer's consulting item opens the questions. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends ProgramTest {

	@Test
	public void hubShowsTheChatMessages() throws Exception {
		MainActivity activity = Screens.open(DrawerItem.COMMUNITY);
		Screens.awaitAny(activity, Screens.seeded("shouts", "message"));
	}

	@Test
	public void consultingItemShowsTheQuestionsInTheHub() throws Exception {
		MainActivity activity = Screens.open(DrawerItem.CONSULTING);
		Screens.awaitAny(activity, Screens.seeded("posts", "title", "beratung"));
		assertEquals(DrawerItem.COMMUNITY, activity.getSelectedItem());
	}
}
