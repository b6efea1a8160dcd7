/*
 * Taps the drawer's share item and checks that a chooser starts whose wrapped text ends with the
 * store link and its referrer. It then opens the first initial intent, the copy-link choice, and
 * checks that the clipboard holds exactly that link.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.calbezo.app.Screens;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;

/** The drawer's "share" offers the store link, with a "copy link" choice that fills the clipboard. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {

	@After
	public void stopProgram() {
		TestHost.stopProgram();
	}

	@Test
	public void shareOffersTheStoreLinkAndCopiesIt() {
		MainActivity main = TestHost.launch();
		// Drops the intent started at launch, so the next read is the chooser.
		Shadows.shadowOf(main).getNextStartedActivity();
		Screens.tapDrawer(main, DrawerItem.SHARE);
		Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();

		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The referrer value is URL-encoded: %3D is = and %26 is &, so one query value carries
		// three utm parameters.
		String link = "https://play.google.com/store/apps/details?id=de.calbezo.app&referrer=utm_source%3Dddandroid%26utm_medium%3Dmenu%26utm_campaign%3Dappinstalls";
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

		Parcelable[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		// Opening the first initial intent through TestHost runs the copy choice; the clipboard is
		// then read through the main activity.
		TestHost.open((Intent) extra[0]);
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
