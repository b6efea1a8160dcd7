/*
 * Runs the API client and request classes against the local test server: the deals feed and its
 * paging, a magazine list, favourites kept in DealRepository, posting a comment and voting. start
 * begins the program and the API before each test. Most requests go through Api.execute with an
 * Outcome that collects the result and is awaited. The deals feed is fetched with fetchPosts and
 * blockingGet. Deals are told apart by getTimestamp, which ids collects in list order.
 */
package de.calbezo.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.TestHost.Outcome;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.feed.FeedMerger;
import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.api.lists.ItemRowList;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.request2.CommentsRequest;
import de.calbezo.core.api.request2.CreateCommentRequest;
import de.calbezo.core.api.request2.GetPostsRequest;
import de.calbezo.core.api.request2.PostListRequest;
import de.calbezo.core.api.request2.PostRequest;
import de.calbezo.core.api.request2.RatePostRequest;
import de.calbezo.core.api.response.RatingResponse;
import de.calbezo.core.api.response.StatusResponse;
import retrofit.client.Response;

/** Deal lists, favourites, comments and votes, with the requests the screens build. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest extends ProgramTest {

	private Application app;

	@Before
	public void start() {
		app = TestHost.startProgram();
		TestHost.startApi(app);
	}

	/**
	 * page starts at 1; the call blocks until the server answers.
	 */
	private DealList dealsPage(int page) {
		// the DEALS feed of DEAL_DOCTOR (PostListFragment.loadPosts)
		return ApiClient.getInstance(app).fetchPosts(page, false, null, PostTypes.resolvePostType("deals"), "userdeal", "magazin").blockingGet();
	}

	/**
	 * Collects each deal's getTimestamp, which carries the post id in these tests, keeping list
	 * order.
	 */
	private static List<Long> ids(List<Deal> deals) {
		List<Long> ids = new ArrayList<>();
		for (Deal deal : deals) {
			ids.add(deal.getTimestamp());
		}
		return ids;
	}

	@Test
	public void dealsFeedLoadsPagesWithTitlesPricesAndSponsoredPostsInPlace() {
		DealList first = dealsPage(1);
		// 15 posts and the sponsored 1050 at its position 4 (1001, sponsored too, has expired)
		assertEquals(16, first.size());
		assertEquals(1050, first.get(3).getTimestamp());
		assertTrue(first.get(3).isHighlighted());
		assertFalse(first.get(0).isHighlighted());
		// A distinct count equal to the size means no post appears twice on the page.
		assertEquals(16, ids(first).stream().distinct().count());
		for (Deal deal : first) {
			assertFalse(deal.getTitle().isEmpty());
			if ("post".equals(deal.getType())) {
				// Only entries of type post must carry a price; the title serves as the failure
				// message.
				assertNotNull(deal.getTitle(), deal.getPrice());
			}
		}
		assertEquals(379.62, first.get(0).getPrice(), 0.001);
		assertEquals(533.99, first.get(0).getOriginalPrice(), 0.001);

		DealRepository.storePosts("deals", first);
		assertEquals(ids(first), ids(DealRepository.getPosts("deals")));
		// 16 stored entries at 15 per page give 2, the next page to fetch.
		int next = FeedMerger.countPages(DealRepository.getPosts("deals"), 15);
		assertEquals(2, next);
		DealList second = dealsPage(next);
		assertEquals(1090, second.get(1).getTimestamp());
		List<Long> overlap = ids(second);
		// retainAll keeps only the ids found on both pages, so the list must end up empty; it also
		// goes into the failure message.
		overlap.retainAll(ids(first));
		assertTrue("page 2 repeats " + overlap, overlap.isEmpty());
	}

	@Test
	public void otherListPagesLoadTheirTypeThroughRoboSpice() {
		Outcome<DealList> magazine = new Outcome<>(R.string.app_error_posts);
		Api.execute(new PostListRequest(1, 15, false, null, PostTypes.resolvePostType("magazine")), magazine);
		magazine.await();

		// A full page of 15, each of type magazin and each with a creation date.
		assertEquals(15, magazine.result.size());
		for (Deal deal : magazine.result) {
			assertEquals("magazin", deal.getType());
			assertNotNull(deal.getCreatedAt());
		}
	}

	@Test
	public void favouritesAreKeptOnceAndTheFavouritesPageLoadsThem() {
		DealList deals = dealsPage(1);
		Deal a = deals.get(1);
		Deal b = deals.get(2);

		assertTrue(DealRepository.addFavorite(a, "favorites"));
		assertTrue(DealRepository.addFavorite(b, "favorites"));
		// addFavorite returns true only when the deal was not kept yet, so adding a again returns
		// false.
		assertFalse("already a favourite", DealRepository.addFavorite(a, "favorites"));
		assertTrue(DealRepository.isFavorite(a.getTimestamp(), "favorites"));

		Outcome<DealList> page = new Outcome<>(R.string.app_error_posts);
		Api.execute(new GetPostsRequest(1, 15, DealRepository.getFavoriteIds("favorites"), null), page);
		page.await();
		// The favourites page returns the deals in the order they were added, a before b.
		assertEquals(Arrays.asList(a.getTimestamp(), b.getTimestamp()), ids(page.result));
		assertEquals(a.getTitle(), page.result.get(0).getTitle());

		assertTrue(DealRepository.removeFavorite(a, "favorites"));
		// Removing a deal that is no longer kept returns false.
		assertFalse(DealRepository.removeFavorite(a, "favorites"));
		assertEquals(Arrays.asList(b.getTimestamp()), DealRepository.getFavoriteIds("favorites"));
	}

	@Test
	public void aPostedCommentAppearsUnderThePost() {
		TestHost.logIn(app, true, "anna", "anna1234");
		Outcome<Deal> post = new Outcome<>(R.string.error_loading_post);
		Api.execute(new PostRequest(1002, true), post);
		// The comment count before posting is the base for the size check below.
		int comments = post.await().result.getCommentCount();

		Outcome<Response> created = new Outcome<>(R.string.app_error_comment_create);
		Api.execute(new CreateCommentRequest(1002, "Preis gilt noch, gerade bestellt."), created);
		created.await();
		// convertBody parses the raw Response of the create request into a StatusResponse.
		assertEquals("published at once", "1", Api.convertBody(created.result, StatusResponse.class).getStatus());

		boolean ascending = true;
		Outcome<ItemRowList> list = new Outcome<>(R.string.app_error_comments);
		// Ascending order puts the new comment last, and the same flag goes into the cache key, so
		// ascending and descending pages are cached apart.
		Api.executeWithCacheKey(new CommentsRequest(1002, 1, 15, ascending), DealRepository.buildPageCacheKey("comments", 1002, 1, ascending), 60000L, list);
		list.await();
		assertEquals(comments + 1, list.result.size());
		Comment last = list.result.get(list.result.size() - 1);
		assertEquals("Preis gilt noch, gerade bestellt.", last.getContent());
		// The author name is checked in its display form, capitalised, unlike the login name used
		// above.
		assertEquals("Anna", last.getAuthorName());
	}

	@Test
	public void votesChangeTheRatingOncePerUser() {
		TestHost.logIn(app, true, "anna", "anna1234");
		Outcome<RatingResponse> up = new Outcome<>(R.string.app_error_vote);
		Api.execute(new RatePostRequest(1003, 1), up);
		// The rating after the first upvote is the base for the final check.
		int rating = up.await().result.getRating();

		Outcome<RatingResponse> again = new Outcome<>(R.string.app_error_vote);
		Api.execute(new RatePostRequest(1003, 1), again);
		again.await();
		// A second vote by the same user fails: the Outcome has no result and the error reaches
		// the user as a toast.
		assertNull(again.result);
		assertEquals(app.getString(R.string.error_postrating_rating_already_exists), ShadowToast.getTextOfLatestToast());

		UserSession.logout(app);
		// Another user may still vote on the same post; a downvote takes the rating from r to r -
		// 1.
		TestHost.logIn(app, true, "bernd", "bernd1234");
		Outcome<RatingResponse> down = new Outcome<>(R.string.app_error_vote);
		Api.execute(new RatePostRequest(1003, -1), down);
		assertEquals(rating - 1, down.await().result.getRating());
	}
}
