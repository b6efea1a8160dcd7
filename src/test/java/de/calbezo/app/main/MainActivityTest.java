package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.core.api.AppBootstrap;

/** J1 and J3: the program starts against the stand-in servers and its main screen lists deals. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ProgramTest {

    @Test
    public void showsToolbarAndNavigation() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DealApp);
        MainActivity activity = TestHost.launch();

        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        NavigationView drawer = activity.findViewById(R.id.navigationView);
        assertTrue(drawer.getMenu().findItem(DrawerItem.DEALS.getMenuItemId()).isChecked());
        AHBottomNavigation bottomBar = activity.findViewById(R.id.bottomNavigation);
        assertEquals(activity.getResources().getBoolean(R.bool.USE_BOTTOM_BAR), bottomBar != null && bottomBar.isShown());
    }

    @Test
    public void startFetchesMetaDataAndListsTheFirstPageOfDeals() throws Exception {
        MainActivity activity = TestHost.launch();
        TestHost.await(() -> AppBootstrap.getAppMetaData() != null && !shownDealTexts(activity).isEmpty());

        assertSame(DrawerItem.DEALS, activity.getSelectedItem());
        List<String> texts = shownDealTexts(activity);
        Set<String> served = servedTitles();
        assertTrue(texts.toString(), texts.stream().filter(text -> served.stream().anyMatch(text::endsWith)).count() >= 2);
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.matches("\\d+[.,]\\d\\d €")));
    }

    /** The texts of the list on the deals pager's current page. */
    private static List<String> shownDealTexts(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
        assertNotNull(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                RecyclerView list = find(page, RecyclerView.class);
                for (int j = 0; list != null && j < list.getChildCount(); j++) {
                    collectTexts(list.getChildAt(j), texts);
                }
            }
        }
        return texts;
    }

    private static Set<String> servedTitles() throws Exception {
        try (InputStream in = MainActivityTest.class.getResourceAsStream("/server/seed.json")) {
            JSONArray posts = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("posts");
            Set<String> titles = new HashSet<>();
            for (int i = 0; i < posts.length(); i++) {
                titles.add(posts.getJSONObject(i).getString("title"));
            }
            return titles;
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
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
}
