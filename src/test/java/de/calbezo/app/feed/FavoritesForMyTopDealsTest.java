/*
 * Logs in and stars a deal from the deals tab's long-press menu. Then, on the favourites tab, it
 * unstars the deal and checks that a refresh made after the removal reached the server does not
 * list it again. ownProfile reads the user's own profile page over HTTP from the local server
 * port, and the test polls it for a zero favourites count before the last pull. Both menu choices
 * go through FavoritesTest.pickFromPostMenu.
 */
package de.calbezo.app.feed;

import static org.junit.Assert.assertFalse;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import de.calbezo.app.R;
import de.calbezo.app.Screens;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.main.MainActivity;

/** A logged-in user's unstarred deal leaves the favourites on the server, so a refresh does not bring it back. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesForMyTopDealsTest extends ProgramTest {

	private static final String DEAL = "Smartwatch guenstig fuer 364.69 Euro";

	@Test
	public void unstarredDealStaysOffTheFavouritesPage() throws Exception {
		MainActivity activity = TestHost.launch();
		TestHost.logIn(activity.getApplication(), false, "anna", "anna1234");
		TabLayout tabs = Screens.find(activity.getWindow().getDecorView(), TabLayout.class);
		tabs.getTabAt(1).select();
		FavoritesTest.pickFromPostMenu(activity, DEAL, R.string.menu_action_favorite);
		tabs.getTabAt(0).select();
		Screens.awaitAny(activity, Screens.seeded("posts", "title", "coupon"));
		// Refreshes the favourites page so the starred deal is listed for the unstar step below.
		Screens.pullToRefresh(activity);
		FavoritesTest.pickFromPostMenu(activity, DEAL, R.string.menu_action_unfavorite);

		TestHost.await(() -> ownProfile().contains("Favoriten: 0")); // the user pulls once the removal has reached the server
		Screens.pullToRefresh(activity);
		SwipeRefreshLayout page = Screens.find(Screens.currentPage(activity), SwipeRefreshLayout.class);
		// Waits for the refresh to end, so the texts read below come from the new load.
		TestHost.await(() -> !page.isRefreshing());
		List<String> texts = Screens.pageTexts(activity);
		assertFalse(texts.toString(), texts.contains(DEAL));
	}

	/** Anna's own profile page on the stand-in, which counts her favourites. */
	private static String ownProfile() {
		try (InputStream in = new URL("http://127.0.0.1:" + TestHost.PORT + "/web/profile/1?own=1").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// An IO failure is rethrown unchecked as an AssertionError, failing the test.
			throw new AssertionError(e);
		}
	}
}
