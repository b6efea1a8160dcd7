/*
 * Opens the magazine section from the drawer and waits until a seeded post title of the magazin
 * kind shows; the one call both navigates and waits.
 */
package de.calbezo.app.feed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.Screens;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;

/** The magazine (bottom bar) lists the magazine articles. */
@RunWith(RobolectricTestRunner.class)
public class MagazineTest extends ProgramTest {

	@Test
	public void listsMagazineArticles() throws Exception {
		Screens.awaitAny(Screens.open(DrawerItem.MAGAZINE), Screens.seeded("posts", "title", "magazin"));
	}
}
