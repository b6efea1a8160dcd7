/*
 * Clicks the share menu item on post 1001's detail screen and unwraps the chooser intent it starts
 * to read the text of the inner send intent. That text must hold the deal's title and end with the
 * post's site link.
 */
package de.calbezo.app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;

/** A deal's "share" menu offers its title and link to other apps. */
@RunWith(RobolectricTestRunner.class)
public class SharePostTest extends ProgramTest {

	@Test
	public void shareOffersTheDealsLink() {
		PostDetailActivity detail = PostDetailTest.openPost(1001);
		assertTrue(Shadows.shadowOf(detail).clickMenuItem(R.id.action_share));
		Intent chooser = Shadows.shadowOf(detail).getNextStartedActivity();

		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text doubles as the assertion message, so a failure shows what was shared.
		assertTrue(text, text.contains("Kopfhoerer guenstig fuer 379.62 Euro"));
		assertTrue(text, text.endsWith("http://127.0.0.1:8089/web/posts/1001"));
	}
}
