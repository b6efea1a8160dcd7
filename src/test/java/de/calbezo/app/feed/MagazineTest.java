package de.calbezo.app.feed;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.calbezo.app.Screens;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;

/** J9: the magazine (bottom bar) lists the magazine articles. */
@RunWith(RobolectricTestRunner.class)
public class MagazineTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestHost.stopServer();
	}

	@After
	public void stopProgram() {
		TestHost.stopProgram();
	}

	@Test
	public void listsMagazineArticles() throws Exception {
		Screens.awaitAny(Screens.open(DrawerItem.MAGAZINE), Screens.seeded("posts", "title", "magazin"));
	}
}
