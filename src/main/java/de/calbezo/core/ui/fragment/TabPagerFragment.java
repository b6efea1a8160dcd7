/*
 * Hosts a tabbed ViewPager whose pages subclasses declare in addPages through addPage, which keeps
 * the page, title and tracking lists aligned by position. Page fragments are created by the
 * adapter or on demand in getPage and kept in fragmentCache by position. Activity events are
 * either broadcast to every cached page or sent to the current page, creating it if needed.
 * Selecting a page sends it LOAD_DETAILS in landscape or PRELOAD_DETAILS otherwise, optionally
 * held back until a drag ends. Page switches requested while not interactive are stored and
 * applied after a layout once the fragment resumes.
 */
package de.calbezo.core.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.R;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ActivityEventListener;
import de.calbezo.core.ui.activity.ScreenFactory;

public abstract class TabPagerFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, AppBarHost {

    /**
     * Fragments by pager position; only pages created so far are present, so broadcasts reach only
     * them.
     */
    private final SparseArray<BaseFragment> fragmentCache = new SparseArray<>();
    /**
     * Filled only by addPage; these four lists share indices with pager positions.
     */
    private final List<ScreenFactory> pageList = new ArrayList<>();
    private final List<String> pageTitles = new ArrayList<>();
    private final List<String> pageTrackNames = new ArrayList<>();
    private final List<TrackingEvent> pageTrackers = new ArrayList<>();

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * True during a tracked drag or settle; page loading then waits for idle.
     */
    private boolean isScrolling;
    /**
     * -1 means no pending index; it takes priority over pendingPage in onResume.
     */
    private int pendingIndex = -1;
    private ScreenFactory pendingPage;
    private int currentPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_pager;
    }

    @Override
    protected void bindViews(View cv) {
        viewPager = cv.findViewById(R.id.vp);
        tabLayout = cv.findViewById(R.id.tl);

        // Keeps up to eight pages on each side of the current one alive.
        getViewPager().setOffscreenPageLimit(8);
        getViewPager().addOnPageChangeListener(this);
        getViewPager().setAdapter(new TabPagerAdapter());
        // Pages are built once; when the view is recreated the registered pages are reused and
        // only the tab bar is refreshed.
        if (pageList.isEmpty()) {
            rebuildPages();
        } else {
            updateTabLayout();
        }
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(getViewPager());
        }
        // The current page is tracked once per view creation.
        trackPage(getCachedIndex());
    }

    protected final void rebuildPages() {
        fragmentCache.clear();
        pageList.clear();
        pageTitles.clear();
        pageTrackNames.clear();
        pageTrackers.clear();
        // Starts from the subclass's initial page; setCurrentItem below moves the pager there
        // without animation.
        currentPosition = getInitialPage();
        addPages();
        // The adapter is notified only while interactive.
        if (isInteractive()) {
            getPagerAdapter().notifyDataSetChanged();
        }
        getViewPager().setCurrentItem(currentPosition, false);
        // When exactly one page fragment is cached afterwards, it gets its load event here
        // directly.
        if (fragmentCache.size() == 1) {
            loadCurrentPage();
        }
        updateTabLayout();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Deferred switches run only after the pager has laid out; an index wins, and a pending
        // page then stays stored for a later resume.
        if (pendingIndex > -1 || pendingPage != null) {
            new OneShotLayoutListener(getViewPager()) {
                @Override
                protected void onLayoutReady() {
                    if (pendingIndex > -1) {
                        getViewPager().setCurrentItem(pendingIndex, false);
                        pendingIndex = -1;
                    } else {
                        showPage(pendingPage);
                        pendingPage = null;
                    }
                }
            };
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTabLayout();
    }

    private void updateTabLayout() {
        if (tabLayout != null) {
            tabLayout.setTabMode(useScrollableTabs() ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
            // Hidden only with fewer than two pages when the subclass allows it; by default the
            // bar always shows.
            tabLayout.setVisibility(pageList.size() < 2 && !isTabBarAlwaysVisible() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void refreshFragments() {
        for (int i = 0; i < fragmentCache.size(); i++) {
            BaseFragment fragment = fragmentCache.valueAt(i);
            // Only cacheable pages that are interactive refresh.
            if (fragment.isCacheable() && fragment.isInteractive()) {
                fragment.refreshFragments();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Loading waits for idle only during a tracked drag, while tracking happens on every
        // selection.
        if (!isScrolling) {
            loadCurrentPage();
        }
        trackPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
            // With shouldTrackDrag false, isScrolling stays false and pages load on selection.
            // With it true, dragging from page 0 to 1 selects 1 without loading, and page 1 loads
            // once at idle.
            isScrolling = shouldTrackDrag();
        } else if (state == ViewPager.SCROLL_STATE_IDLE && isScrolling) {
            isScrolling = false;
            loadCurrentPage();
        }
    }

    @Override
    protected void handleNavigation(ActivityEvent event, Intent intent) {
        synchronized (this) {
            switch (event) {
                case LOGOUT:
                case LOGIN:
                case CONTENT_REFRESHED:
                case CONTENT_LOADED:
                    // propagate these events to all fragments
                    for (int i = 0; i < fragmentCache.size(); i++) {
                        fragmentCache.valueAt(i).onEventWithIntent(event, intent);
                    }
                    break;
                case REFRESH_PAGE:
                    // The intent picks the page by screen, otherwise the current page is used; an
                    // unknown screen gives -1, which finds no fragment, so nothing happens.
                    BaseFragment page = fragmentCache.get(intent != null
                            ? indexOfPage(BaseFragment.screenFromIntent(intent)) : currentPosition);
                    if (page != null) {
                        page.onEvent(event);
                    }
                    break;
                case SHOW_PAGE:
                case SHOW_SCREEN:
                    showPage(BaseFragment.screenFromIntent(intent));
                    break;
                case LOAD_DETAILS:
                    // When the subclass declines, the event is dropped instead of reaching the
                    // current page.
                    if (!shouldLoadDetails()) {
                        return;
                    }
                    // otherwise handled like any other event
                default:
                    // Goes to the current page, creating its fragment if needed.
                    sendEvent(currentPosition, event, intent);
                    break;
            }
        }
    }

    private void trackPage(int position) {
        // Positions outside the registered pages, such as -1, are not tracked.
        if (-1 < position && position < pageTrackers.size()) {
            pageTrackers.get(position).track(pageTrackNames.get(position));
        }
    }

    private void loadCurrentPage() {
        sendEvent(currentPosition, isLandscape() ? ActivityEvent.LOAD_DETAILS : ActivityEvent.PRELOAD_DETAILS);
    }

    protected final ViewPager getViewPager() {
        return viewPager;
    }

    protected final ScreenFactory getPageItem(int position) {
        return -1 < position && position < pageList.size() ? pageList.get(position) : null;
    }

    protected final BaseFragment getPage(int position) {
        if (-1 < position && position < pageList.size()) {
            // Pages are instantiated only while interactive; otherwise an uncached position
            // returns null.
            if (fragmentCache.get(position) == null && isInteractive()) {
                fragmentCache.put(position, (BaseFragment) getPagerAdapter().instantiateItem(getViewPager(), position));
            }
            return fragmentCache.get(position);
        } else {
            return null;
        }
    }

    protected final void sendEvent(int position, ActivityEvent event) {
        sendEvent(position, event, null);
    }

    protected final void sendEvent(int position, ActivityEvent event, Intent intent) {
        ActivityEventListener listener = getPage(position);
        if (listener != null) {
            listener.onEventWithIntent(event, intent);
        }
    }

    protected final PagerAdapter getPagerAdapter() {
        return getViewPager().getAdapter();
    }

    protected abstract void addPages();

    protected final void addPage(ScreenFactory page, String title,
                                 TrackingEvent tracker) {
        addPage(page, title, tracker, null);
    }

    protected final void addPage(ScreenFactory page, String title,
                                 TrackingEvent tracker, String description) {
        // Meant to run from addPages, since rebuildPages clears all four lists right before
        // calling it.
        pageList.add(page);
        pageTitles.add(title);
        // The tracking name is fixed when the page is added, e.g. grid mode with description Top
        // gives "grid - Top", and without description just "grid".
        pageTrackNames.add((Prefs.isGridEnabled() ? "grid" : "list")
                + (description != null ? " - " + description : ""));
        pageTrackers.add(tracker);
    }

    @Override
    public final int getCachedIndex() {
        return currentPosition;
    }

    protected final int indexOfPage(ScreenFactory page) {
        // Uses equals on the factories; -1 when the page was never added.
        return pageList.indexOf(page);
    }

    protected boolean shouldLoadDetails() {
        return true;
    }

    protected void showPage(final ScreenFactory page) {
        final int pagePosition = indexOfPage(page);
        // Stored for onResume while not interactive; an unknown page or the current one is
        // ignored.
        if (!isInteractive()) {
            pendingPage = page;
        } else if (pagePosition > -1 && pagePosition != currentPosition) {
            selectPage(pagePosition);
        }
    }

    protected void selectPage(final int index) {
        if (!isInteractive()) {
            pendingIndex = index;
        } else if (getViewPager() != null && !pageList.isEmpty()) {
            // Posted so the switch happens after the current work on the main thread, with the
            // pager's default smooth scroll.
            getMainHandler().post(() -> setCurrentPage(index));
        } else {
            // Without a pager or pages, only the remembered position changes.
            currentPosition = index;
        }
    }

    private void setCurrentPage(int index) {
        if (getViewPager() != null) {
            getViewPager().setCurrentItem(index);
        }
    }

    protected boolean useScrollableTabs() {
        // True when the page count is below the column count, e.g. 3 pages with 4 columns.
        return getPagerAdapter().getCount() < computeTabColumns(AppInfo.getResources().getConfiguration().smallestScreenWidthDp);
    }

    protected int computeTabColumns(int smallestWidth) {
        // Example: smallest width 600 dp with ratio 1.4 gives 5 in portrait and 4 in landscape;
        // 360 dp gives 4, and 320 dp gives 3.
        if (smallestWidth > 540) {
            float ratio = AppInfo.getScreenRatio();
            if (ratio < 1.5151515f) {
                return !isLandscape() ? 5 : 4;
            } else {
                return !isLandscape() ? 6 : 5;
            }
        } else {
            return smallestWidth > 320 ? 4 : 3;
        }
    }

    protected String localizeTitle(String localizedTitle) {
        String identifierName = "page_title_" + localizedTitle;
        int id = AppInfo.getResources().getIdentifier(identifierName, "string", AppInfo.getPackageName());
        // getIdentifier returns 0 for a missing resource; the raw title is then shown and an error
        // logged. Example: "news" looks up page_title_news.
        if (id == 0) {
            AppLog.logError("Localization " + identifierName + " not found");
            return localizedTitle;
        } else {
            return AppInfo.getResources().getString(id);
        }
    }

    protected int getInitialPage() {
        return 0;
    }

    /**
     * Whether loading the selected page is deferred until the pager stops
     * dragging or settling.
     */
    protected boolean shouldTrackDrag() {
        return false;
    }

    @Override
    public boolean isToolbarVisible() {
        return false;
    }

    public boolean isTabBarAlwaysVisible() {
        return true;
    }

    @Override
    public boolean isOverlay() {
        return true;
    }

    private class TabPagerAdapter extends BaseFragment.SafePagerAdapter {

        private TabPagerAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment and replaces the cached one, passing the raw title
            // as text and the position as index.
            fragmentCache.put(position,
                    pageList.get(position).create()
                            .withText(pageTitles.get(position))
                            .withIndex(position));
            return fragmentCache.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab shows the localized title, while the stored title stays raw.
            return localizeTitle(pageTitles.get(position));
        }

    }

}
