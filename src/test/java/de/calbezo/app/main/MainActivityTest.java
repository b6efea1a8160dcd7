/*
 * Launches MainActivity in three tests. The first checks the toolbar, the DEALS item checked in
 * the drawer, and a bottom bar shown exactly when USE_BOTTOM_BAR is true. The second checks for a
 * first deals page with seeded titles and a euro price once meta data has come. The third sets
 * stub.android.version to 2 and expects an AlertDialog whose positive button starts the app's
 * store link.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import de.calbezo.app.R;
import de.calbezo.app.ProgramTest;
import de.calbezo.app.Screens;
import de.calbezo.app.TestHost;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.core.api.AppBootstrap;
import de.calbezo.core.base.Prefs;

/** The program starts against the stand-in servers, its main screen lists deals, and a newer version is announced. */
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
        // Ties the bottom bar to the flag both ways: when the flag is false, the view must be
        // absent or hidden.
        assertEquals(activity.getResources().getBoolean(R.bool.USE_BOTTOM_BAR), bottomBar != null && bottomBar.isShown());
    }

    @Test
    public void startFetchesMetaDataAndListsTheFirstPageOfDeals() throws Exception {
        MainActivity activity = TestHost.launch();
        // Waits for meta data and for a current-page list that is neither empty nor holding the
        // no_results text, since a no-results row alone would pass the emptiness check.
        TestHost.await(() -> AppBootstrap.getAppMetaData() != null && !shownDealTexts(activity).contains(activity.getString(R.string.no_results))
                && !shownDealTexts(activity).isEmpty());

        assertSame(DrawerItem.DEALS, activity.getSelectedItem());
        List<String> texts = shownDealTexts(activity);
        Set<String> served = Screens.seeded("posts", "title");
        // A row counts when it ends with some seeded title, which allows a prefix before the
        // title; at least two such rows are required.
        assertTrue(texts.toString(), texts.stream().filter(text -> served.stream().anyMatch(text::endsWith)).count() >= 2);
        // A price is digits, a dot or comma, two digits, a space and the euro sign, for example
        // 12,99 €.
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.matches("\\d+[.,]\\d\\d €")));
    }

    @Test
    public void higherServerVersionShowsTheUpdateNoticeWithTheStoreLink() {
        // Set before launch so the start sees it, and cleared in the finally block so later tests
        // in the same JVM do not inherit it.
        System.setProperty("stub.android.version", "2");
        // With onboarding marked done, the launch does not start the intro (as OnboardingTest
        // checks).
        Prefs.putBoolean(R.string.key_app_onboarding_done, true);
        try {
            MainActivity activity = TestHost.launch();
            TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();

            assertEquals("A new version is available.", ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent[] store = new Intent[1];
            TestHost.await(() -> (store[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
            assertTrue(store[0].getDataString(), store[0].getDataString().endsWith("details?id=de.calbezo.app"));
        } finally {
            System.clearProperty("stub.android.version");
        }
    }

    /** The texts of the list on the deals pager's current page. */
    private static List<String> shownDealTexts(MainActivity activity) {
        assertNotNull(Screens.find(activity.getWindow().getDecorView(), ViewPager.class));
        View page = Screens.currentPage(activity);
        // A missing page or a page without a RecyclerView yields an empty list, so the await in
        // the start test keeps polling instead of throwing.
        RecyclerView list = page == null ? null : Screens.find(page, RecyclerView.class);
        return list == null ? Collections.emptyList() : Screens.texts(list);
    }
}
