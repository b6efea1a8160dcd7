package de.calbezo.app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import de.calbezo.app.R;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.details.PostDetailTest;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.ui.activity.ActivityEvent;

/** J16: a post's comments screen from its detail menu, and the community's page of recent comments. */
@RunWith(RobolectricTestRunner.class)
public class CommentsScreenTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		TestHost.stopServer();
	}

	@Test
	public void detailMenuOpensThePostsComments() {
		PostDetailActivity detail = PostDetailTest.openPost(1001);
		assertTrue(Shadows.shadowOf(detail).clickMenuItem(R.id.action_comments));
		PostCommentsActivity comments = TestHost.follow(detail);
		TestHost.await(() -> texts(comments.findViewById(R.id.rv), R.id.tvComment).size() == 3);

		assertTrue(texts(comments.findViewById(R.id.rv), R.id.tvComment).contains("Gerade bestellt, hat geklappt."));
		assertEquals("Kommentare (3)", comments.getTitle().toString());
	}

	@Test
	public void recentCommentsNameTheirPost() {
		MainActivity main = TestHost.launch();
		main.navigateTo(DrawerItem.COMMUNITY, null);
		main.getSelectedFragment().onEventWithIntent(ActivityEvent.SHOW_PAGE, Screen.PAGE_COMMENTS.toIntent());
		TestHost.await(() -> !texts(main.getWindow().getDecorView(), R.id.tvTitle).isEmpty());

		assertTrue(texts(main.getWindow().getDecorView(), R.id.tvTitle).contains("Kopfhoerer guenstig fuer 379.62 Euro"));
	}

	/** The shown texts of the views with this id under the given view. */
	private static List<String> texts(View root, int id) {
		List<String> out = new ArrayList<>();
		if (root != null && root.getId() == id && root.isShown()) {
			out.add(((TextView) root).getText().toString());
		} else if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((android.view.ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}
}
