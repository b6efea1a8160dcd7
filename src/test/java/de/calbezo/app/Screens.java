package de.calbezo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.settings.SettingsActivity;

/** What a user sees: the main screen opened at a drawer item, and the texts on the shown page. */
public final class Screens {

	private Screens() {
	}

	/** Launches the app and picks the item as the drawer or bottom bar does. */
	public static MainActivity open(DrawerItem item) {
		MainActivity activity = TestHost.launch();
		activity.navigateTo(item, activity.getCenterPoint());
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Taps the item in the drawer of the main screen. */
	public static void tapDrawer(MainActivity main, DrawerItem item) {
		NavigationView drawer = main.findViewById(R.id.navigationView);
		main.onNavigationItemSelected(drawer.getMenu().findItem(item.getMenuItemId()));
	}

	/** Opens the settings from the drawer of the main screen. */
	public static SettingsActivity openSettings(MainActivity main) {
		tapDrawer(main, DrawerItem.SETTINGS);
		return TestHost.follow(main);
	}

	/** Taps the row of a preference (a switch toggles), as the user does on a settings screen. */
	public static void tapPreference(PreferenceActivity screen, int key) {
		Preference preference = screen.findPreference(screen.getString(key));
		ListView list = screen.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, i);
			}
		}
	}

	/**
	 * Waits until the shown page (pager page, else the whole screen) holds a text ending in one of
	 * the set, letting the clock run on for page scrolls and delayed handlers meanwhile.
	 */
	public static List<String> awaitAny(Activity activity, Set<String> expected) {
		try {
			TestHost.await(() -> {
				idleFor(50);
				return pageTexts(activity).stream().anyMatch(t -> expected.stream().anyMatch(t::endsWith));
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", shown: " + pageTexts(activity), e);
		}
		return pageTexts(activity);
	}

	/** Lets the main looper's clock run on, for handlers posted with a delay. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** What the page's layout does when the user pulls its list down. */
	public static void pullToRefresh(Activity activity) throws ReflectiveOperationException {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		SwipeRefreshLayout layout = find(currentPage(activity), SwipeRefreshLayout.class);
		layout.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	/** The visible texts of the current page of the first shown pager, or of the whole screen. */
	public static List<String> pageTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		View page = currentPage(activity);
		if (page != null) {
			collect(page, texts);
		}
		return texts;
	}

	/** The current page of the first shown pager, or the whole screen. */
	public static View currentPage(Activity activity) {
		View root = activity.getWindow().getDecorView();
		ViewPager pager = find(root, ViewPager.class);
		if (pager == null) {
			return root;
		}
		pager.computeScroll(); // what a drawn frame does while the pager scrolls to its page
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Values of a field ("title", or "meta.x") of the seeded entries of a list whose "type" is one given. */
	public static Set<String> seeded(String list, String field, String... types) throws Exception {
		try (InputStream in = Screens.class.getResourceAsStream("/server/seed.json")) {
			JSONArray entries = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray(list);
			Set<String> values = new HashSet<>();
			for (int i = 0; i < entries.length(); i++) {
				JSONObject entry = entries.getJSONObject(i);
				if (types.length == 0 || List.of(types).contains(entry.optString("type"))) {
					JSONObject owner = field.startsWith("meta.") ? entry.getJSONObject("meta") : entry;
					values.add(owner.getString(field.replaceFirst("^meta\\.", "")));
				}
			}
			return values;
		}
	}
}
