/*
 * Launches the main screen and taps the drawer's contact item. It then checks the mail carried by
 * the started intent: the SENDTO action, a mailto URI to the country's address, and body text
 * naming the app package.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.calbezo.app.Screens;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;

/** The drawer's "contact" writes a mail to the country's address with the device facts. */
@RunWith(RobolectricTestRunner.class)
public class ContactMailTest {

	@After
	public void stopProgram() {
		TestHost.stopProgram();
	}

	@Test
	public void contactWritesToTheCountrysAddress() {
		MainActivity main = TestHost.launch();
		// Takes the intent started at launch off the queue, so the next read returns the one the
		// contact tap starts.
		Shadows.shadowOf(main).getNextStartedActivity();
		Screens.tapDrawer(main, DrawerItem.CONTACT);
		// The started intent carries the mail in its EXTRA_INTENT extra, so the mail is read from
		// there.
		Intent mail = Shadows.shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);

		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("kontakt-de@example.org", mail.getData().getSchemeSpecificPart());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App: de.calbezo.app"));
	}
}
