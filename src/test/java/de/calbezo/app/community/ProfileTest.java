/*
 * Opens the comments of post 1003, finds the row whose comment starts with a known text, taps that
 * row's avatar button and checks the URL loaded by the profile screen's web view. find searches a
 * view tree depth first and returns the first WebView.
 */
package de.calbezo.app.community;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;

/** Tapping a commenter's avatar opens that user's profile page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ProgramTest {

	@Test
	public void commentersAvatarOpensTheirProfile() {
		PostCommentsActivity comments = CommentsScreenTest.openComments(1003);
		RecyclerView list = comments.findViewById(R.id.rv);
		// A one-element array lets the lambda below store the found button, since a lambda cannot
		// assign a local variable.
		View[] avatar = new View[1];
		TestHost.await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView text = list.getChildAt(i).findViewById(R.id.tvComment);
				// Matches the row by its comment text rather than by its position in the list.
				if (text != null && text.getText().toString().startsWith("Ich wuerde noch warten")) {
					avatar[0] = list.getChildAt(i).findViewById(R.id.bUser);
				}
			}
			return avatar[0] != null;
		});
		avatar[0].performClick();
		ProfileActivity profile = TestHost.follow(comments);
		WebView page = find(profile.findViewById(R.id.container));
		// Waits for a first load, since the last loaded URL stays null until the web view has been
		// told to load.
		TestHost.await(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);

		assertEquals("http://127.0.0.1:8089/web/profile/1", Shadows.shadowOf(page).getLastLoadedUrl());
	}

	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// The loop only runs for view groups; a leaf that is not a WebView falls through and
		// returns null.
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((android.view.ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
