/*
 * Covers the comments screen reached through a post's detail menu and the community page of recent
 * comments. Instead of using a base class, it runs its own setup: the server starts before every
 * test, the program stops after every test, and the server stops once after the class.
 * openComments opens a post through PostDetailTest.openPost, clicks the comments menu item and
 * follows to the started activity. texts collects the shown texts of views with one id from a view
 * tree, and the tests poll it until the list has loaded. Logging in happens either before the
 * screen opens or while it is shown.
 */
package de.calbezo.app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.calbezo.app.R;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.details.PostDetailTest;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.ui.activity.ActivityEvent;

/** A post's comments screen from its detail menu, writing a comment there, and the community's page of recent comments. */
@RunWith(RobolectricTestRunner.class)
public class CommentsScreenTest {

	/**
	 * Runs after every test, while the server is stopped only once, in stopServer after the whole
	 * class.
	 */
	@After
	public void stopProgram() {
		TestHost.stopProgram();
	}

	/**
	 * Runs before every test, so the server is up before any post is opened.
	 */
	@Before
	public void startServer() throws Exception {
		TestHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestHost.stopServer();
	}

	@Test
	public void detailMenuOpensThePostsComments() {
		PostCommentsActivity comments = openComments(1001);
		// Waits for exactly three comment texts, the count the title check below also expects.
		TestHost.await(() -> texts(comments.findViewById(R.id.rv), R.id.tvComment).size() == 3);

		assertTrue(texts(comments.findViewById(R.id.rv), R.id.tvComment).contains("Gerade bestellt, hat geklappt."));
		// The title carries the comment count, 3, matching the three comment views counted above.
		assertEquals("Kommentare (3)", comments.getTitle().toString());
	}

	@Test
	public void loggedInUserWritesAComment() {
		// Starts the program and its API before UserSession.login, which this test calls directly
		// rather than through the screen.
		TestHost.startApi(TestHost.startProgram());
		UserSession.login(RuntimeEnvironment.getApplication(), true, "anna", "anna1234", null);
		TestHost.await(UserSession::isLoggedIn);
		PostCommentsActivity comments = openComments(1001);
		// Waits for a known existing comment, so the list has loaded before the new one is
		// written.
		TestHost.await(() -> texts(comments.findViewById(R.id.rv), R.id.tvComment).contains("Gerade bestellt, hat geklappt."));

		((EditText) comments.findViewById(R.id.etComment)).setText("Danke, gleich bestellt!");
		comments.findViewById(R.id.bSubmit).performClick();
		// the screen waits for the keyboard to close before it sends
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestHost.await(() -> comments.getString(R.string.success_comment_submit).equals(ShadowToast.getTextOfLatestToast()));

		// A successful submit empties the input field.
		assertEquals("", ((EditText) comments.findViewById(R.id.etComment)).getText().toString());
		// containsAll checks that the new comment is added while the older one stays in the list.
		TestHost.await(() -> texts(comments.findViewById(R.id.rv), R.id.tvComment).containsAll(List.of("Gerade bestellt, hat geklappt.", "Danke, gleich bestellt!")));
	}

	@Test
	public void hintNamesTheUserWhoLogsInOnTheScreen() {
		PostCommentsActivity comments = openComments(1001);
		EditText field = comments.findViewById(R.id.etComment);
		// Waits for a first hint while logged out, so a later hint change can only come from the
		// login made on the open screen.
		TestHost.await(() -> field.getHint() != null);
		TestHost.logIn(RuntimeEnvironment.getApplication(), true, "anna", "anna1234");
		// String.valueOf turns a null hint into "null", which never matches, so the wait goes on
		// until the named hint appears.
		TestHost.await(() -> "Kommentieren als Anna".equals(String.valueOf(field.getHint())));
	}

	@Test
	public void recentCommentsNameTheirPost() {
		MainActivity main = TestHost.launch();
		main.navigateTo(DrawerItem.COMMUNITY, null);
		// Sends the SHOW_PAGE event with the comments page's intent to the community fragment to
		// switch to that page.
		main.getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE, Screen.PAGE_COMMENTS.toIntent());
		// Searches the whole window, since the recent comments show their post's title in a title
		// view.
		TestHost.await(() -> texts(main.getWindow().getDecorView(), R.id.tvTitle).contains("Kopfhoerer guenstig fuer 379.62 Euro"));
	}

	/** Opens the post's comments from its detail menu. */
	static PostCommentsActivity openComments(long postId) {
		PostDetailActivity detail = PostDetailTest.openPost(postId);
		assertTrue(Shadows.shadowOf(detail).clickMenuItem(R.id.action_comments));
		// follow returns the activity that the detail screen started, here the comments screen.
		return TestHost.follow(detail);
	}

	/** The shown texts of the views with this id under the given view. */
	private static List<String> texts(View root, int id) {
		// Walks the tree depth first: a matching shown view adds its text and is not searched
		// further, and other groups are searched child by child. For example, three shown comment
		// views in three rows give three texts in child order, a hidden match gives none, and a
		// null root gives an empty list.
		List<String> out = new ArrayList<>();
		if (root != null && root.getId() == id && root.isShown()) {
			// A matching view is cast to TextView, so an id on any other view type would throw
			// here.
			out.add(((TextView) root).getText().toString());
		} else if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((android.view.ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}
}
