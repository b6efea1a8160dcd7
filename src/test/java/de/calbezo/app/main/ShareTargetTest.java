/*
 * Checks, under Robolectric, how the app answers share intents. An image sent with ACTION_SEND
 * must start MainActivity on the submit-deal screen with the image attached. A plain-text share
 * must match no activity of the app's package. The image test first writes a real PNG to the cache
 * directory, so the stream Uri points at data that can be decoded.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.Screen;

/** Sharing a picture into the app opens the deal form with that picture attached; shared text is not taken. */
@RunWith(RobolectricTestRunner.class)
public class ShareTargetTest extends ProgramTest {

	@Test
	public void sharedImageOpensTheSubmitFormWithIt() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "angebot.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 64 by 48 bitmap compressed at quality 100 gives a small but valid PNG file for the
			// shared stream.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
		MainActivity main = TestHost.open(share);
		// The submit screen is reached after start-up, so the test polls; the null check is needed
		// because getCurrentFragment can be null before any screen is shown.
		TestHost.await(() -> main.getCurrentFragment() != null && main.getCurrentFragment().getScreenType() == Screen.SUBMIT_DEAL);

		// The remove-image button is shown only once a picture is attached, so its visibility is
		// the check that the shared file was taken.
		assertTrue(main.findViewById(R.id.bRemoveImage).isShown());
	}

	@Test
	public void sharedTextIsNotTaken() {
		Application app = TestHost.startProgram();
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1:8089/web/deal").setPackage(app.getPackageName());

		// setPackage limits resolution to this app, so null means none of its activities declares
		// a filter that matches a text/plain send.
		assertNull(app.getPackageManager().resolveActivity(share, 0));
	}
}
