/*
 * Sends a deal the way another app shares a picture. After setting a Wi-Fi network and logging in,
 * it writes a 64 by 48 PNG to the cache directory and opens the main screen with a send intent
 * carrying that file's URI. It then waits for the submit-deal screen and its categories, fills the
 * form and sends it. The success toast, together with the screen changing away from the deal form,
 * marks the upload as done.
 */
package de.calbezo.app.community;

import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.Screen;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.UserSession;

/** A logged-in user fills the deal form around a shared picture and sends it; the post and its picture are uploaded. */
@RunWith(RobolectricTestRunner.class)
public class SubmitDealTest extends ProgramTest {

	@Test
	public void filledFormIsSentWithItsPicture() throws Exception {
		// Starts the API before the login below, which goes through UserSession directly.
		TestHost.startApi(TestHost.startProgram());
		// on Wi-Fi: the emulated phone's default network is a slow mobile one, where the form refuses picture uploads
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes a connected Wi-Fi network the active one before the share arrives.
		Shadows.shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		UserSession.login(RuntimeEnvironment.getApplication(), true, "anna", "anna1234", null);
		TestHost.await(UserSession::isLoggedIn);
		// The picture is written to the app's cache directory and handed to the share as a file
		// URI.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "angebot.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// PNG is lossless, so the quality of 100 is ignored; the bitmap is blank and only has
			// to be a readable image.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MainActivity main = TestHost.open(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo)));
		TestHost.await(() -> main.getCurrentFragment() != null && main.getCurrentFragment().getScreenType() == Screen.SUBMIT_DEAL);
		Spinner categories = main.findViewById(R.id.sCategories);
		// A count above one means index 1 exists, which the selection below needs.
		TestHost.await(() -> categories.getAdapter().getCount() > 1);

		((EditText) main.findViewById(R.id.etTitle)).setText("Kaffeemaschine für 49,99 €");
		((EditText) main.findViewById(R.id.etDescription)).setText("Im Angebot bei Technikhaus.");
		((EditText) main.findViewById(R.id.etUrl)).setText("https://technikhaus.example.com/angebot/77");
		((EditText) main.findViewById(R.id.etPrice)).setText("49,99");
		categories.setSelection(1);
		main.findViewById(R.id.bSubmit).performClick();
		TestHost.await(() -> main.getString(R.string.success_deal_submit).equals(ShadowToast.getTextOfLatestToast()));

		// The form's screen being replaced shows the submit has finished.
		assertNotSame(Screen.SUBMIT_DEAL, main.getCurrentFragment().getScreenType());
	}
}
