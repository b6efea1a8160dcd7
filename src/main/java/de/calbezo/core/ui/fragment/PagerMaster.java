/*
 * Hosts a tabbed ViewPager of sub screens. In initScreens, subclasses register screens through
 * addScreen, which fills parallel lists of screens, titles, tracking names and actions that must
 * stay aligned by index. The adapter builds each page's fragment from its IScreen and caches it by
 * position in a SparseArray, which event routing uses to broadcast or to target the current page.
 * Selecting a page records currentPosition, asks that page to load or preload details, and tracks
 * it. Requests made before the fragment is usable are held as pendingPosition or pendingScreen and
 * applied on the first layout after V0.
 */
package de.calbezo.core.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.EventReceiver;
import de.calbezo.core.ui.base.IScreen;

import de.calbezo.core.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the contract for a fragment which displays sub screens using a pager.
 *
 */
public abstract class PagerMaster extends ScreenFragment implements Master, ViewPager.OnPageChangeListener {

    private final List<IScreen> screens = new ArrayList<>();
    /**
     * Holds only pages that the adapter built or that getFragment instantiated, so broadcasts skip
     * pages that were never built.
     */
    private final SparseArray<ScreenFragment> fragments = new SparseArray<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Action> actions = new ArrayList<>();
    private final List<String> trackingNames = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager pager;
    private int currentPosition;
    /**
     * -1 means no position is pending.
     */
    private int pendingPosition = -1;
    private IScreen pendingScreen;
    /**
     * Set during a drag or settle when shouldDeferDetails allows it, so details load only once the
     * pager is idle.
     */
    private boolean detailsPending;

    /**
     * Adds all visible screens one by one with their titles.
     */
    protected abstract void initScreens();

    private void trackPage(int position) {
        // Ignores positions outside the registered actions; trackingNames is read at the same
        // index, so both lists must be the same length.
        if (-1 < position && position < actions.size()) {
            actions.get(position).track(trackingNames.get(position));
        }
    }

    private void updateTabs() {
        if (tabLayout != null) {
            tabLayout.setTabMode(useFixedTabs() ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
            // Tabs are hidden only with fewer than two screens and shouldShowTabs false; with the
            // default of true they are shown.
            tabLayout.setVisibility(screens.size() < 2 && !shouldShowTabs() ? View.GONE : View.VISIBLE);
        }
    }

    public boolean shouldShowTabs() {
        return true;
    }

    protected int getInitialPosition() {
        return 0;
    }

    private void selectPage(int position) {
        if (getPager() != null) {
            getPager().setCurrentItem(position);
        }
    }

    protected void selectPageDeferred(final int position) {
        // If the fragment is not usable, the position waits for V0. With no pager or no screens it
        // is only recorded as currentPosition. Otherwise the switch is posted to the main handler.
        if (!isSafeToUse()) {
            pendingPosition = position;
        } else if (getPager() == null || screens.isEmpty()) {
            currentPosition = position;
        } else {
            mainHandler().post(() -> selectPage(position));
        }
    }

    private void loadDetails() {
        // In landscape the current page gets LOAD_DETAILS, otherwise PRELOAD_DETAILS, with null
        // extras.
        dispatchToPage(currentPosition, isLandscape() ? AppEvent.LOAD_DETAILS : AppEvent.PRELOAD_DETAILS);
    }

    @Override
    public boolean allowsBack() {
        return false;
    }

    @Override
    public boolean hidesToolbar() {
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        if (!detailsPending) {
            loadDetails();
        }
        trackPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_SETTLING || state == ViewPager.SCROLL_STATE_DRAGGING) {
            detailsPending = shouldDeferDetails();
        } else if (state == ViewPager.SCROLL_STATE_IDLE && detailsPending) {
            detailsPending = false;
            loadDetails();
        }
    }

    protected void showScreen(IScreen screen) {
        int position = indexOfScreen(screen);
        // Before the fragment is usable, the screen is stored whatever its index. Afterwards,
        // unknown screens (-1) and the current screen are ignored.
        if (!isSafeToUse()) {
            pendingScreen = screen;
        } else if (position > -1 && position != currentPosition) {
            selectPageDeferred(position);
        }
    }

    protected boolean useFixedTabs() {
        // Tabs are fixed when the page count is below the column count, e.g. 3 pages at 360 dp
        // smallest width give 3 < 4.
        return getPagerAdapter().getCount() <
                computeColumnCount(AppInfo.getResources().getConfiguration().smallestScreenWidthDp);
    }

    @Override
    protected void bindViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Keeps up to 8 pages on each side of the current one alive.
        getPager().setOffscreenPageLimit(8);
        getPager().addOnPageChangeListener(this);
        getPager().setAdapter(new ScreenPagerAdapter());
        // The first binding builds the screens; a later binding keeps the lists and only updates
        // the tab mode and visibility.
        if (screens.isEmpty()) {
            resetScreens();
        } else {
            updateTabs();
        }
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(getPager());
        }
        trackPage(getIndex());
    }

    @Override
    synchronized protected void handleEvent(AppEvent event, Intent extra) {
        switch (event) {
            case CONTENT_LOADED:
            case CONTENT_REFRESHED:
                // broadcast
                for (int i = 0; i < fragments.size(); i++) {
                    fragments.valueAt(i).receiveEvent(event, extra);
                }
                break;
            case SHOW_PAGE:
            case SHOW_SCREEN:
                showScreen(getScreenExtra(extra));
                break;
            case REFRESH_PAGE:
                // With extras, the target is the page of the screen extra, and an unknown screen
                // gives -1, which finds no fragment. Without extras, the current page is the
                // target.
                ScreenFragment target = fragments.get(extra != null
                        ? screens.indexOf(getScreenExtra(extra)) : currentPosition);
                if (target != null) {
                    target.onEvent(event);
                }
                break;
            case LOGIN:
            case LOGOUT:
                for (int i = 0; i < fragments.size(); i++) {
                    fragments.valueAt(i).receiveEvent(event, extra);
                }
                break;
            case LOAD_DETAILS:
                // LOAD_DETAILS is dropped when shouldLoadDetails is false; otherwise it falls
                // through and goes to the current page.
                if (!shouldLoadDetails()) {
                    break;
                }
                // falls through
            default:
                dispatchEvent(currentPosition, event, extra);
                break;
        }
    }

    @Override
    public void V0() {
        super.V0();
        // Pending requests wait for the pager's next layout. A pending position wins and is
        // applied without animation; a pending screen is retried through showScreen.
        if (pendingPosition > -1 || pendingScreen != null) {
            new OneShotLayoutListener(getPager()) {
                @Override
                protected void onLayoutReady() {
                    if (pendingPosition > -1) {
                        getPager().setCurrentItem(pendingPosition, false);
                        pendingPosition = -1;
                    } else {
                        showScreen(pendingScreen);
                        pendingScreen = null;
                    }
                }
            };
        }
    }

    protected final void dispatchEvent(int position, AppEvent event, Intent extras) {
        EventReceiver fragment = getFragment(position);
        if (fragment != null) {
            fragment.receiveEvent(event, extras);
        }
    }

    protected final void addScreen(IScreen screen, String title, Action action) {
        addScreenWithTag(screen, title, action, null);
    }

    protected final void addScreenWithTag(IScreen screen, String title, Action action, String tag) {
        screens.add(screen);
        titles.add(title);
        // The tracking name is fixed when the screen is added, e.g. "grid - deals" for tag "deals"
        // in grid layout, or "list" with no tag.
        trackingNames.add((Preferences.isGridLayout() ? "grid" : "list") + (tag != null ? (" - " + tag) : ""));
        actions.add(action);
    }

    protected boolean shouldLoadDetails() {
        return true;
    }

    protected boolean shouldDeferDetails() {
        return false;
    }

    protected final androidx.viewpager.widget.PagerAdapter getPagerAdapter() {
        return getPager().getAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pager_designated;
    }

    protected final IScreen getScreen2(int position) {
        return 0 <= position && position < screens.size() ? screens.get(position) : null;
    }

    protected final ScreenFragment getFragment(int position) {
        if (-1 < position && position < screens.size()) {
            // Creates and caches the page through the adapter when it is missing and the fragment
            // is usable; otherwise it returns whatever is cached, which may be null.
            if (fragments.get(position) == null && isSafeToUse()) {
                fragments.put(position, (ScreenFragment) getPagerAdapter().instantiateItem(getPager(), position));
            }
            return fragments.get(position);
        }
        return null;
    }

    protected String localizeTitle(String title) {
        // Looks up a string resource named page_title_ plus the title, e.g. page_title_offers. If
        // none exists, the raw title is used and a debug line is logged.
        String name = "page_title_" + title;
        if (AppInfo.getResources().getIdentifier(name, "string",
                AppInfo.getPackageName()) == 0) {
            AppLog.logDebug("Localization " + name + " not found");
            return title;
        }
        return AppInfo.getResources().getString(AppInfo.getResources().getIdentifier(name,
                "string",
                AppInfo.getPackageName()));
    }

    @Override
    public void refresh() {
        for (int i = 0; i < fragments.size(); i++) {
            ScreenFragment fragment = fragments.valueAt(i);
            // Only pages that allow swiping and are usable are refreshed.
            if (fragment.allowsSwipe() && fragment.isSafeToUse()) {
                fragment.refresh();
            }
        }
    }

    protected final ViewPager getPager() {
        return pager;
    }

    public SparseArray<ScreenFragment> getFragments() {
        return fragments;
    }

    @Override
    public final int getIndex() {
        return currentPosition;
    }

    protected int computeColumnCount(int minWidth) {
        // Up to 320 dp gives 3 columns and up to 540 gives 4. Wider screens check the screen
        // ratio: below 1.5151515 gives 4 in landscape or 5 in portrait, otherwise 5 or 6.
        if (minWidth <= 540) {
            if (minWidth <= 320) {
                return 3;
            } else {
                return 4;
            }
        }
        if (AppInfo.getScreenRatio() < 1.5151515F) {
            return isLandscape() ? 4 : 5;
        } else {
            return isLandscape() ? 5 : 6;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTabs();
    }

    protected List<Action> getActions() {
        return actions;
    }

    protected final int indexOfScreen(IScreen screen) {
        return screens.indexOf(screen);
    }

    protected final void resetScreens() {
        // All five collections are cleared together so their indexes stay aligned before
        // initScreens refills them.
        fragments.clear();
        screens.clear();
        titles.clear();
        trackingNames.clear();
        actions.clear();
        currentPosition = getInitialPosition();
        initScreens();
        // The adapter is notified only when the fragment is usable; the pager then jumps to the
        // initial position without animation.
        if (isSafeToUse()) {
            getPagerAdapter().notifyDataSetChanged();
        }
        getPager().setCurrentItem(currentPosition, false);
        // With exactly one cached fragment, details for the current page are requested
        // immediately.
        if (fragments.size() == 1) {
            loadDetails();
        }
        updateTabs();
    }

    protected final void dispatchToPage(int position, AppEvent event) {
        dispatchEvent(position, event, null);
    }

    private class ScreenPagerAdapter extends ScreenFragment.PagerAdapter {

        @Override
        public int getCount() {
            return screens.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return localizeTitle(titles.get(position));
        }

        @Override
        public Fragment getItem(int position) {
            // Each built page gets its title and index and replaces any cached fragment at that
            // position, keeping the cache in step with the adapter.
            SparseArray<ScreenFragment> items = fragments;
            ScreenFragment fragment = screens.get(position).create();
            fragment.withText(titles.get(position));
            fragment.withIndex(position);
            items.put(position, fragment);
            return fragments.get(position);
        }

    }

}
