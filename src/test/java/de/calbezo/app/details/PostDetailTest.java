/*
 * openPost opens the main screen with a view intent for a post's site link, follows to the detail
 * activity it starts, and waits for the price view. Other test classes reuse it for the comments
 * and share screens. The tests here check the shown prices and category and starring through the
 * menu. They also check that a login reloading the deal rebuilds the keyword chips rather than
 * adding to them.
 */
package de.calbezo.app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.UserSession;

/** Through a site link: a post's link opens its detail page, whose menu stars it. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest extends ProgramTest {

	/** Opens the detail screen of a post the way a tapped site link does. */
	public static PostDetailActivity openPost(long id) {
		// The post id is appended to the site's post path, so id 1001 gives a link ending in
		// /web/posts/1001.
		MainActivity main = TestHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8089/web/posts/" + id)));
		PostDetailActivity detail = TestHost.follow(main);
		// The price view marks a filled page, and callers read it straight away.
		TestHost.await(() -> detail.findViewById(R.id.tvPrice) != null);
		return detail;
	}

	@Test
	public void siteLinkShowsTheDealAndItsMenuStarsIt() {
		PostDetailActivity detail = openPost(1001);

		assertEquals("379.62 €", ((TextView) detail.findViewById(R.id.tvPrice)).getText().toString());
		assertEquals("533.99 €", ((TextView) detail.findViewById(R.id.tvPriceComparison)).getText().toString());
		assertEquals("Elektronik", ((TextView) detail.findViewById(R.id.tvCategoryTitle)).getText().toString());

		assertTrue(Shadows.shadowOf(detail).clickMenuItem(R.id.action_favorite));
		// Starring is checked in DealRepository under the post id and the "global_posts" list, not
		// only on screen.
		assertTrue(DealRepository.isFavorite(1001, "global_posts"));
	}

	@Test
	public void keywordChipsStaySingleWhenTheDealReloads() {
		PostDetailActivity detail = openPost(1001);
		ViewGroup chips = detail.findViewById(R.id.cgKeywords);
		TestHost.await(() -> chips.getChildCount() > 0);

		// Keeps the last chip, so a different view in that place proves the chips were built
		// again.
		View shown = chips.getChildAt(chips.getChildCount() - 1);

		// logging in loads the open deal again, which builds its chips anew
		UserSession.login(RuntimeEnvironment.getApplication(), true, "anna", "anna1234", null);
		TestHost.await(() -> UserSession.isLoggedIn() && chips.getChildAt(chips.getChildCount() - 1) != shown);
		// After the rebuild there is still one chip, so the new chips replaced the old ones
		// instead of being added next to them.
		assertEquals(1, chips.getChildCount());
	}
}
