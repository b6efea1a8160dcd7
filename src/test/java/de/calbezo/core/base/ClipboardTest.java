/*
 * Runs CopyToClipboardActivity and UrlFromClipboardActivity against the clipboard of a started
 * program. The copy test checks the clip, the toast and that the activity is finishing right after
 * create. The paste helper puts plain text on the clipboard and creates the picker. The picker's
 * result code, data and action then show whether the text was taken as an image link.
 */
package de.calbezo.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;

/** Copying a coupon code and pasting an image link, through the two clipboard activities. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest extends ProgramTest {

	private Application app;

	@Before
	public void start() {
		app = TestHost.startProgram();
	}

	@Test
	public void aCouponCodeIsCopied() {
		// The two string ids are the success and failure messages; the success one must end up as
		// the toast.
		Intent intent = CopyToClipboardActivity.createIntent(app, "SPAR10", R.string.success_copy_coupon, R.string.app_error_copy_coupon);
		Activity activity = Robolectric.buildActivity(CopyToClipboardActivity.class, intent).create().get();

		assertEquals("SPAR10", ClipboardHelper.getClipboardManager(app).getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.success_copy_coupon), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	private Activity paste(String text) {
		ClipboardHelper.getClipboardManager(app).setPrimaryClip(ClipData.newPlainText(null, text));
		// Only create() runs, so the activity's whole clipboard check starts from onCreate.
		return Robolectric.buildActivity(UrlFromClipboardActivity.class).create().get();
	}

	@Test
	public void onlyALinkToAnImageIsTakenFromTheClipboard() {
		// A .png path with a query string still counts as an image link, and it is returned
		// unchanged as the result data.
		String image = "http://127.0.0.1:" + TestHost.PORT + "/data/images/deal-1001.png?w=64&h=64";
		Activity picked = paste(image);
		TestHost.await(picked::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(picked).getResultCode());
		assertEquals(image, shadowOf(picked).getResultIntent().getData().toString());
		assertEquals(UrlFromClipboardActivity.ACTION_PASTE_URL, shadowOf(picked).getResultIntent().getAction());

		// no image extension: the program asks the server what the link is, off the main thread
		Activity page = paste("http://127.0.0.1:" + TestHost.PORT + "/web/imprint");
		// The activity must still be open right after create, because the check is still running;
		// await then waits for it to finish.
		assertFalse(page.isFinishing());
		TestHost.await(page::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
		assertEquals(app.getString(R.string.app_error_paste_link), ShadowToast.getTextOfLatestToast());

		// Plain text that is no link at all is refused as well; no toast is asserted for this
		// case.
		Activity text = paste("Gutscheincode SPAR10");
		TestHost.await(text::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
	}
}
