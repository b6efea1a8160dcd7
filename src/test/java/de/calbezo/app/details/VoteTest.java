/*
 * Presses the thumbs-up button twice on post 1001's page, once as a guest and once after login.
 * The rating text must go from 34 to 35 and then to 36.
 */
package de.calbezo.app.details;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.core.api.dao.UserSession;

/** A guest's and a logged-in user's thumbs up on a deal's page send the vote and show the server's new rating. */
@RunWith(RobolectricTestRunner.class)
public class VoteTest extends ProgramTest {

	@Test
	public void thumbsUpRaisesTheShownRating() {
		PostDetailActivity detail = PostDetailTest.openPost(1001);
		TextView rating = detail.findViewById(R.id.tvRating);
		assertEquals("34 \u2764", rating.getText().toString());

		detail.findViewById(R.id.bPlus).performClick();
		// Waits for the text to leave the old value, so the check below reads the updated rating
		// rather than the old one.
		TestHost.await(() -> !rating.getText().toString().startsWith("34"));
		assertEquals("35 \u2764", rating.getText().toString());

		// The second vote comes after login, so a guest's vote and a user's vote each add one.
		UserSession.login(RuntimeEnvironment.getApplication(), true, "anna", "anna1234", null);
		TestHost.await(UserSession::isLoggedIn);
		detail.findViewById(R.id.bPlus).performClick();
		TestHost.await(() -> !rating.getText().toString().startsWith("35"));

		assertEquals("36 \u2764", rating.getText().toString());
	}
}
