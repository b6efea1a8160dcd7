/*
 * Home feed screen that shows an auto-scrolling pager of top deals above the regular post list.
 * Top deals come from a separate request cached under "top_deals", and both a load and a cache hit
 * end in showTopDeals, which syncs the indicators, the pager adapter and the detail pane. The
 * pager's container moves with the list scroll offset, while a ghost row is sized to the pager
 * height so the list leaves room for it. Touches on the list are forwarded to the pager.
 * currentIndex, the visible top deal, is shared by page selection, auto-scroll, navigation and
 * showDetails, and programmaticChange separates page changes made by the code from user swipes.
 */
package de.calbezo.app.feed;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.PostTypes;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.request2.PostListRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.Timestamped;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.BaseFragment;
import de.calbezo.core.ui.fragment.PagedListFragment;
import de.calbezo.core.ui.view.WrapContentViewPager;

import java.util.ArrayList;
import java.util.List;

public class AllPostsFragment extends PostListFragment
        implements ViewPager.OnPageChangeListener, WrapContentViewPager.OnMeasuredListener {

    /**
     * Pause between auto-scroll steps, 5 seconds.
     */
    private static final int DELAY_MS = 5000;

    private ViewGroup topDealsContainer;

    private WrapContentViewPager topDealsPager;

    private ViewGroup indicatorLayout;

    private List<Deal> topDeals = new ArrayList<>();

    /**
     * Set false by user page changes, taps, long presses and SEARCH_OPEN, and never set back to
     * true here.
     */
    private boolean autoScrollEnabled = true;

    private Handler autoScrollHandler;

    /**
     * Reset to 0 on each top deals load; may be preset by navigation before the pager has an
     * adapter, then applied in updateIndicators.
     */
    private int currentIndex;

    /**
     * True only while the code itself moves the pager, so onPageSelected leaves auto-scroll on for
     * those changes.
     */
    private boolean programmaticChange;

    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    @Override
    public ScreenFactory getPageInfo() {
        return getDetailScreen();
    }

    @Override
    public Screen getDetailScreen() {
        return Screen.POST_DETAILS;
    }

    @Override
    public Screen getScreen() {
        return Screen.HOME;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_posts;
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        // View type -3 gets the ghost layout, which GhostViewHolder sizes to the pager height.
        if (viewType == -3) return R.layout.item_ghost;

        return super.getItemLayoutResId(viewType);
    }

    @Override
    protected PagedListFragment<Deal>.ItemViewHolder createItemHolder(View view, int viewType) {
        if (viewType == -3) return new GhostViewHolder(view);

        else return super.createItemHolder(view, viewType);
    }

    @Override
    protected com.octo.android.robospice.request.SpiceRequest<DealList> createRequest(int page) {
        // Requests pages of 15 posts; the last argument is "travel_magazine" for the HOLIDAY_GURU
        // variant and "magazin" otherwise.
        return new PostListRequest(page, 15, false, getCategoryNames(), PostTypes.resolvePostType(getCacheKey()),
                AppVariant.is(AppVariant.HOLIDAY_GURU) ? "travel_magazine" : "magazin");
    }

    @Override
    public void onRefresh() {
        // A pull to refresh reloads the top deals as well as the list.
        loadTopDeals();
        super.onRefresh();
    }

    @Override
    public List<Deal> getDefaultItems() {
        // Reloads top deals when the "top_deals" entry is expired, otherwise shows the stored
        // ones; the list items come from the superclass either way.
        if (isExpired("top_deals")) loadTopDeals();

        else showTopDeals();

        return super.getDefaultItems();
    }

    private void loadTopDeals() {
        currentIndex = 0;
        // Always fetches page 1, with the page size taken from the max_top_deals integer resource.
        Api.execute(new PostListRequest(1, AppInfo.getResources().getInteger(R.integer.max_top_deals), true,
                FilterDao.buildFilterIds("top_deals"), PostTypes.resolvePostType("top_deals")),
                new ApiRequestListener<DealList>() {
                    @Override
                    public void onRequestSuccess(DealList dealList) {
                        // Clear-then-store replaces the cached top deals, and clearCacheEntry resets
                        // the outdated check.
                        DealRepository.clearPosts("top_deals");
                        DealRepository.storePosts("top_deals", dealList);
                        clearCacheEntry("top_deals");
                        // The repository is updated even after the fragment is detached; only the
                        // UI steps stop here.
                        if (!isAdded()) return;
                        topDeals.clear();
                        topDeals.addAll(dealList);
                        showTopDeals();
                    }

                    @Override
                    protected void onBeforeError(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
                        if (!isAdded()) return;
                        // On failure, falls back to whatever top deals are in memory or in the
                        // repository.
                        showTopDeals();
                    }
                });
    }

    private void showTopDeals() {
        // An empty list is replaced by the repository's stored posts, for example after a failed
        // first request.
        if (topDeals.isEmpty()) topDeals = DealRepository.getPosts("top_deals");
        hideRefreshIfActive();
        getRecyclerView().setEnabled(true);
        updateIndicators();
        refreshAdapter();
        // Passing isLandscape() as forward opens details only in landscape.
        showDetails(isLandscape(), null);
    }

    @Override
    protected synchronized void handleNavigation(ActivityEvent event, Intent data) {
        switch (event) {
            case SELECT_DETAIL:
                String type = data.getStringExtra("text");
                int position = data.getIntExtra("index", -1);
                // Any list key other than this list's own cache key is treated as the top deals
                // pager.
                if (type != null && !type.equals(getCacheKey())) {
                    // Without an adapter the pager can't move yet, so only the index is kept for
                    // updateIndicators.
                    if (topDealsPager != null && topDealsPager.getAdapter() != null)
                        topDealsPager.setCurrentItem(position);
                    else
                        currentIndex = position;
                } else {
                    select(position, !isLandscape());
                }
                break;

            case ORIENTATION_CHANGE_LAYOUT_DONE:
                updateIndicators();
                break;

            case SEARCH_OPEN:
                autoScrollEnabled = false;
                break;

            default:
                super.handleNavigation(event, data);
        }
    }

    @Override
    public void showDetails(boolean forward, View v) {
        // An out-of-range selection falls back to -1, which stands for the top deal at
        // currentIndex. For example, with 0 items and selection 0, the position becomes -1.
        int position = getItems().size() > getSelectedPosition() ? getSelectedPosition() : getFirstSelectableIndex();
        updateSelection(position, false);

        Intent data = new Intent();
        long id = 0;
        // A negative position means the top deals header; the timestamp serves as the item id.
        if (position < 0 && currentIndex < topDeals.size()) {
            id = ((Timestamped) topDeals.get(currentIndex)).getTimestamp();
            data.putExtra("text", "top_deals");
            data.putExtra("item", id);
        } else if (-1 < position && position < getItems().size()) {
            id = ((Timestamped) getItems().get(position)).getTimestamp();
            data.putExtra("text", getCacheKey());
            data.putExtra("item", id);
        }
        // id stays 0 when neither branch matched.
        if (forward && isItemAllowed(id))
            navigateIfActive(ActivityEvent.LOAD_DETAILS, data);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);
        topDealsContainer = rootView.findViewById(R.id.flTopDeals);
        indicatorLayout = rootView.findViewById(R.id.llIndicator);
        topDealsPager = rootView.findViewById(R.id.vp);

        topDealsPager.setOnMeasuredListener(this);
        topDealsPager.setAdapter(new TopDealsPagerAdapter());
        topDealsPager.addOnPageChangeListener(this);
        // Forwarding list touches lets swipes over the header area reach the pager drawn beneath
        // the list.
        getRecyclerView().setOnTouchListener(new TopDealsTouchListener());
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibility = View.VISIBLE;
                // While findFirstVisibleItemPosition() returns 0, the header follows the list scroll
                // offset. Otherwise it is set to GONE.
                if (getLinearLayoutManager().findFirstVisibleItemPosition() == 0) {
                    topDealsContainer.setTranslationY(-recyclerView.computeVerticalScrollOffset());
                } else {
                    visibility = View.GONE;
                }
                if (topDealsContainer.getVisibility() != visibility)
                    topDealsContainer.setVisibility(visibility);
            }
        });

        // Records whether the home list is shown as a grid or as a list.
        TrackingEvent.LIST_HOME.track(isGridLayout() ? "grid" : "list");
    }

    @Override
    public void onResume() {
        super.onResume();
        updateIndicators();

        // Once disabled, auto-scroll is not scheduled again; onPause() removes any pending step.
        if (autoScrollEnabled) {
            // Each resume schedules one step, and the runnable reschedules itself.
            autoScrollHandler = getMainHandler();
            autoScrollHandler.postDelayed(autoScrollRunnable, DELAY_MS);
        }
    }

    @Override
    public void onPause() {
        // The handler is null when no step was ever scheduled.
        if (autoScrollHandler != null) autoScrollHandler.removeCallbacks(autoScrollRunnable);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In portrait with a selected item, nothing more is done; otherwise details are shown
        // again and opened only in landscape.
        if (getSelectedPosition() >= 0 && !isLandscape())
            return;
        showDetails(isLandscape(), null);
    }

    @Override
    public void onMeasured() {
        // The pager size changed: refresh the first list row and realign the header.
        if (getAdapter() != null && !getRecyclerView().isComputingLayout())
            getAdapter().notifyItemChanged(0);
        // The header is realigned even when the row update was skipped because a layout was in
        // progress.
        topDealsContainer.setTranslationY(-getRecyclerView().computeVerticalScrollOffset());
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A page change not made by the code stops auto-scroll for good.
        if (!programmaticChange) autoScrollEnabled = false;

        currentIndex = position;
        // Only the indicator at the new position is marked selected.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++)
            indicatorLayout.getChildAt(i).setSelected(i == position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (!isAdded()) return;

        switch (state) {
            // 2 and 0 are the ViewPager settling and idle states; dragging (1) is not reported to
            // the host.
            case 2:
                getScreenHost().onPagerSettling();
                break;
            case 0:
                getScreenHost().onPagerIdle();
                break;
        }
    }

    private void updateIndicators() {
        if (!topDeals.isEmpty()) {
            boolean firstTime = indicatorLayout.getChildCount() == 0;

            // Trims from the front or inflates until the indicator count equals the deal count;
            // with 3 indicators and 5 deals, 2 are inflated.
            while (topDeals.size() < indicatorLayout.getChildCount())
                indicatorLayout.removeViewAt(0);
            while (topDeals.size() > indicatorLayout.getChildCount())
                getLayoutInflater().inflate(R.layout.item_indicator, indicatorLayout);

            programmaticChange = true;
            // On the first fill, the indicator for currentIndex is highlighted directly.
            if (firstTime) onPageSelected(currentIndex);
            // A failed setCurrentItem is logged as a warning and does not stop the remaining
            // steps.
            try {
                topDealsPager.setCurrentItem(currentIndex);
            } catch (Exception e) {
                AppLog.logWarning(e);
            }
            programmaticChange = false;
        }

        // Combined with getItemPosition returning -2, this rebuilds every page.
        if (topDealsPager.getAdapter() != null && isAdded()) topDealsPager.getAdapter().notifyDataSetChanged();
        topDealsPager.requestLayout();
        // With no list selection, the detail pane falls back to the current top deal.
        if (getSelectedPosition() < 0) showDetails(isLandscape(), null);
    }

    @Override
    protected int getHeaderCount() {
        // One leading row comes before the posts.
        return 1;
    }

    @Override
    protected int getFirstSelectableIndex() {
        // -1 stands for the top deals pager in showDetails and in onItemClick.
        return -1;
    }

    @Override
    protected boolean isGuruMode() {
        return false;
    }

    @Override
    public String getCacheKey() {
        return "all_posts";
    }

    @Override
    public String getScreenName() {
        return "All Posts";
    }

    @Override
    public boolean isOverlay() {
        return true;
    }

    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns without rescheduling; the next onResume schedules a new step.
            if (!autoScrollEnabled || !isAdded() || getActivity() == null || !getScreenHost().isInForeground())
                return;

            programmaticChange = true;
            // Wraps around: with 4 deals, index 3 goes to 0 and index 1 goes to 2. With no deals,
            // the condition is 0 < -1, which is false, so the target is 0.
            topDealsPager.setCurrentItem(currentIndex < topDeals.size() - 1 ? currentIndex + 1 : 0);
            programmaticChange = false;

            if (autoScrollEnabled) autoScrollHandler.postDelayed(this, DELAY_MS);
        }
    };


    private class TopDealsPagerAdapter extends BaseFragment.SafePagerAdapter {
        @Override
        public int getCount() {
            // With no deals the pager still has one placeholder page, so it never has zero pages.
            return topDeals.isEmpty() ? 1 : topDeals.size();
        }

        @Override
        public Fragment getItem(int position) {
            return topDeals.isEmpty()
                    ? Screen.PAGE_PLACEHOLDER.create()
                    : Screen.PAGE_TOP_DEAL.create().withItemId(topDeals.get(position).getTimestamp());
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so every page is recreated on
            // notifyDataSetChanged.
            return -2;
        }
    }


    private class GhostViewHolder extends BlankViewHolder {

        private GhostViewHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void onBindPlaceholder(final int position) {
            // Before the pager has a height, binding waits for a layout with a positive height and
            // then runs again.
            if (topDealsPager.getHeight() > 0) {
                itemView.getLayoutParams().height = topDealsPager.getHeight();
                getRecyclerView().requestLayout();
            } else {
                new OneShotLayoutListener(topDealsPager) {
                    @Override
                    protected boolean isReady() {
                        return topDealsPager.getHeight() > 0;
                    }

                    @Override
                    protected void onLayoutReady() {
                        onBindPlaceholder(position);
                    }
                };
            }
        }
    }

    private class TopDealsTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        private final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), this);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The gesture detector sees every event, to catch taps and long presses.
            gestureDetector.onTouchEvent(event);

            // The && chain short-circuits: onInterceptTouchEvent runs only if dispatch returned
            // true, and onTouchEvent only if both did.
            return topDealsPager.dispatchTouchEvent(event)
                    && topDealsPager.onInterceptTouchEvent(event)
                    && topDealsPager.onTouchEvent(event);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            autoScrollEnabled = false;
            // Position -1 marks the pager, matching getFirstSelectableIndex.
            onItemClick(topDealsPager, -1);

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            autoScrollEnabled = false;
            try  {
                if (topDeals != null && !topDeals.isEmpty() && currentIndex < topDeals.size())
                    showPostPopup(topDeals.get(currentIndex), topDealsPager);
            } catch (IndexOutOfBoundsException ex) {
                AppLog.logException(ex);
            }
        }
    }
}
