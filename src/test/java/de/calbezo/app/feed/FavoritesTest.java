/*
 * Stars a deal on the deals tab through its long-press menu. After a pull to refresh, it checks
 * the deal on the favourites tab next to seeded posts. pickFromPostMenu waits for the deal on the
 * current page, long-presses its row, waits for a popup list and clicks the entry with the given
 * text. popupList finds that popup by reading the windows registered with the platform's window
 * manager through reflection.
 */
package de.calbezo.app.feed;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import de.calbezo.app.R;
import de.calbezo.app.Screens;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.main.MainActivity;

/** A deal starred from its long-press menu shows up on the favourites page, beside the top deals. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends ProgramTest {

	private static final String DEAL = "Smartwatch guenstig fuer 364.69 Euro";

	@Test
	public void starredDealIsListedOnTheFavouritesPage() throws Exception {
		MainActivity activity = TestHost.launch();
		// In the tab order checked in DealsScreenTest, index 1 is the deals page and index 0 is
		// the favourites page.
		Screens.find(activity.getWindow().getDecorView(), TabLayout.class).getTabAt(1).select();
		pickFromPostMenu(activity, DEAL, R.string.menu_action_favorite);

		Screens.find(activity.getWindow().getDecorView(), TabLayout.class).getTabAt(0).select();
		Screens.awaitAny(activity, Screens.seeded("posts", "title", "post"));
		// The pull reloads the favourites so the newly starred deal can appear.
		Screens.pullToRefresh(activity);
		List<String> texts = Screens.awaitAny(activity, Collections.singleton(DEAL));
		// Besides the starred deal, at least one seeded post title must still be shown.
		assertTrue(texts.toString(), texts.stream().anyMatch(Screens.seeded("posts", "title", "post")::contains));
	}

	/** Waits for the deal on the shown page, long-presses it and picks the item from its menu. */
	static void pickFromPostMenu(MainActivity activity, String deal, int itemText) {
		Screens.awaitAny(activity, Collections.singleton(deal));
		RecyclerView list = Screens.find(Screens.currentPage(activity), RecyclerView.class);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.texts(list.getChildAt(i)).contains(deal)) {
				// Every row showing the deal is long-pressed, not only the first.
				list.getChildAt(i).performLongClick();
			}
		}
		TestHost.await(() -> popupList(activity) != null);
		ListView menu = popupList(activity);
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Matches the menu entry by its shown text, resolved from the resource id, so the
			// order of the entries does not matter.
			if (Screens.texts(menu.getChildAt(i)).contains(activity.getString(itemText))) {
				// performItemClick passes the row's view, position and adapter id the way a tap
				// does, so the menu's item listener runs.
				menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
			}
		}
	}

	/** The list of the newest popup window, the one the last long press opened. */
	private static ListView popupList(MainActivity activity) {
		try {
			// WindowManagerGlobal is a hidden platform class, reached by reflection through its
			// static getInstance and its private mViews list of root views.
			Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
			java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
			views.setAccessible(true);
			ListView newest = null;
			for (Object root : (List<?>) views.get(global)) {
				// The activity's own window is skipped, so its lists are never taken for the
				// popup.
				if (root != activity.getWindow().getDecorView()) {
					ListView list = Screens.find((View) root, ListView.class);
					// Later roots overwrite earlier ones, so the last window with a filled list
					// wins and empty lists are passed over.
					if (list != null && list.getChildCount() > 0) {
						newest = list;
					}
				}
			}
			return newest;
		} catch (ReflectiveOperationException e) {
			// Reflection failures fail the test as an AssertionError.
			throw new AssertionError(e);
		}
	}
}
