/*
 * Opens the about page from the drawer and feeds its WebView client an image URL, as a tapped
 * picture link would. It then waits until an ImageFragment dialog is showing a decoded bitmap.
 * Both waits poll, because the fragment and the image arrive asynchronously.
 */
package de.calbezo.app.web;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.Screens;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.ContainerActivity;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.ui.fragment.ImageFragment;

/** A picture link tapped in a web page opens the full-screen image viewer with that picture. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest extends ProgramTest {

	@Test
	public void pictureLinkOpensTheViewer() {
		MainActivity main = TestHost.launch();
		// Any activity started at launch is taken off the queue, so the next started activity is
		// the one the drawer tap starts.
		Shadows.shadowOf(main).getNextStartedActivity();
		Screens.tapDrawer(main, DrawerItem.ABOUT);
		ContainerActivity page = TestHost.follow(main);
		WebView web = page.findViewById(R.id.wv);

		// shouldOverrideUrlLoading is called directly with a png URL on the local server, as the
		// page would call it for a tapped link.
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8089/data/images/team.png");
		// A one-element array lets the lambda below pass out the found fragment, since captured
		// locals must be effectively final.
		ImageFragment[] viewer = new ImageFragment[1];
		TestHost.await(() -> {
			for (Fragment f : page.getSupportFragmentManager().getFragments()) {
				// The dialog must exist too; a fragment that is added but not yet shown has none.
				if (f instanceof ImageFragment && ((DialogFragment) f).getDialog() != null) {
					viewer[0] = (ImageFragment) f;
				}
			}
			return viewer[0] != null;
		});
		ImageView image = viewer[0].getDialog().findViewById(R.id.ivImage);
		// the loader hands over finished pictures in batches, a moment later
		TestHost.await(() -> {
			// Each poll advances the main looper by 50 ms, so delayed batches are delivered.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return image.getDrawable() instanceof BitmapDrawable;
		});

		assertTrue(viewer[0].getDialog().isShowing());
	}
}
