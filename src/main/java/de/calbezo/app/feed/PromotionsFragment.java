/*
 * Shows promotion posts as a swipeable full-screen pager with one indicator dot per page and
 * pull-to-refresh. On resume it reloads from the API when the cached promotions are missing or
 * stale, and otherwise reuses them. After a load, successful or failed, updateIndicators fills the
 * list from the repository if it is empty and syncs the dots to it. Selecting a page marks its
 * dot, tracks the view and opens the deal through PostHelper.openInBrowser. The shared promotions
 * list drives both the adapter and the dots, and currentPosition remembers the selected page.
 */
package de.calbezo.app.feed;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.PostTypes;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.request2.PostListRequest;
import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.fragment.BaseFragment;
import de.calbezo.core.ui.activity.ActivityConfig;
import de.calbezo.core.ui.activity.NavigationState;
import de.calbezo.core.ui.activity.ScreenFactory;

import java.util.ArrayList;
import java.util.List;

public class PromotionsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewGroup indicatorContainer;
    private SwipeRefreshLayout swipeRefresh;

    private int currentPosition;
    /**
     * Starts empty, not null, because the adapter and updateIndicators call isEmpty on it before
     * any load.
     */
    private List<Deal> promotions = new ArrayList<>();

    @Override
    public ScreenFactory getScreenType() {
        return getPromotionsPage();
    }

    public Screen getPromotionsPage() {
        return Screen.PROMOTIONS;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_promotions;
    }

    @Override
    protected void bindViews(View view) {
        this.indicatorContainer = view.findViewById(R.id.llIndicator);
        ((ViewGroup.MarginLayoutParams) this.indicatorContainer.getLayoutParams()).bottomMargin += AppInfo.getNavigationBarHeight(getContext());
        this.viewPager = view.findViewById(R.id.vp);
        this.viewPager.setAdapter(new PromotionsPagerAdapter());
        this.viewPager.addOnPageChangeListener(this);
        this.swipeRefresh = view.findViewById(R.id.srl);
        this.swipeRefresh.setOnRefreshListener(this);
        this.swipeRefresh.setColorSchemeResources(R.color.refresh_1, R.color.refresh_2, R.color.refresh_3, R.color.refresh_4);
        TrackingEvent.LIST_PROMOTIONS.track();
    }

    @Override
    public void onResume() {
        super.onResume();
        Long lastUpdate = DealRepository.getStore().lastPostUpdates.get("promotions");
        // Reload when never loaded or when the cache has expired. The cache time comes from
        // cacheDurationProvider, or defaults to one hour, e.g. a load at T is reused until T + 3,600,000 ms.
        if (lastUpdate == null || System.currentTimeMillis() > lastUpdate + (ActivityConfig.cacheDurationProvider != null ?
                ActivityConfig.cacheDurationProvider.getCacheDuration("promotions") : AppUtils.ONE_HOUR_MILLIS)) {
            onRefresh();
            return;
        }
        // A fresh cache only needs the dots synced; a reload syncs them itself when it finishes.
        updateIndicators();
    }

    @Override
    public void onPause() {
        // Stops the refresh spinner and its animation when leaving, so it is not left running
        // while a load is still pending.
        if (this.swipeRefresh != null) {
            setRefreshing(false);
            this.swipeRefresh.clearAnimation();
        }
        super.onPause();
    }

    @Override
    public void onRefresh() {
        setRefreshing(true);
        // Requests page 1 with as many promotions as the max_top_deals resource allows, of the
        // post type resolved for "promotions".
        Api.execute(new PostListRequest(1, AppInfo.getResources().getInteger(R.integer.max_top_deals), false, null, PostTypes.resolvePostType("promotions")), new ApiRequestListener<DealList>() {
            @Override
            public void onRequestSuccess(DealList result) {
                // The posts and their timestamp are stored before the list is replaced, so the
                // next onResume cache check measures from this load.
                DealRepository.storePosts("promotions", result);
                DealRepository.getStore().lastPostUpdates.put("promotions", System.currentTimeMillis());
                PromotionsFragment.this.promotions = result;
                // The adapter is only notified while the fragment is interactive; the jump to the
                // first page and the indicator sync run either way.
                if (PromotionsFragment.this.isInteractive()) {
                    PromotionsFragment.this.viewPager.getAdapter().notifyDataSetChanged();
                }
                PromotionsFragment.this.viewPager.setCurrentItem(0);
                PromotionsFragment.this.updateIndicators();
                PromotionsFragment.this.setRefreshing(false);
            }

            @Override
            protected void onBeforeError(com.octo.android.robospice.persistence.exception.SpiceException error) {
                // On error the list is left as it is; updateIndicators then falls back to cached
                // posts if the list is still empty.
                PromotionsFragment.this.updateIndicators();
                PromotionsFragment.this.setRefreshing(false);
            }
        });
    }

    /**
     * The swipe gesture is disabled while a load runs, so a second pull cannot start one;
     * NavigationState.beginTransition is called only when refreshing starts.
     */
    private synchronized void setRefreshing(boolean refreshing) {
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setEnabled(!refreshing);
            this.swipeRefresh.setRefreshing(refreshing);
            if (refreshing) {
                NavigationState.beginTransition();
            }
        }
    }

    private void updateIndicators() {
        boolean initial;
        // An empty list is refilled from the repository cache, which covers both the first resume
        // with a fresh cache and a failed load.
        if (this.promotions.isEmpty()) {
            this.promotions = DealRepository.getPosts("promotions");
            if (isInteractive()) {
                this.viewPager.getAdapter().notifyDataSetChanged();
            }
        }
        initial = this.indicatorContainer.getChildCount() == 0;
        // Keep one indicator view per promotion
        while (this.promotions.size() < this.indicatorContainer.getChildCount()) {
            this.indicatorContainer.removeViewAt(0);
        }
        while (this.promotions.size() > this.indicatorContainer.getChildCount()) {
            getInflater().inflate(R.layout.item_indicator, this.indicatorContainer);
        }
        // On the first fill the current page is selected in full, which marks its dot; later calls
        // only track the current post's view again, guarded against an index outside the list.
        if (initial) {
            onPageSelected(this.currentPosition);
        } else {
            int i = this.currentPosition;
            if (i > -1 && i < this.promotions.size()) {
                PostHelper.trackPostView(this.promotions.get(this.currentPosition));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.currentPosition = position;
        for (int i = 0; i < this.indicatorContainer.getChildCount(); i++) {
            this.indicatorContainer.getChildAt(i).setSelected(i == position);
        }
        // The range check covers an empty list, where the only page is the placeholder and nothing
        // is tracked or opened.
        if (position > -1 && position < this.promotions.size()) {
            Deal deal = this.promotions.get(position);
            PostHelper.trackPostView(deal);
            PostHelper.openInBrowser(deal, getContext());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean hasActionButton() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "Promotions";
    }

    @Override
    public boolean isOverlay() {
        return true;
    }

    private class PromotionsPagerAdapter extends SafePagerAdapter {

        private PromotionsPagerAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // With no promotions, the pager still shows one placeholder page.
            return PromotionsFragment.this.promotions.isEmpty() ? 1 : PromotionsFragment.this.promotions.size();
        }

        @Override
        public Fragment getItem(int position) {
            if (PromotionsFragment.this.promotions.isEmpty()) {
                return Screen.PAGE_PLACEHOLDER.create().withIndex(1);
            }
            return Screen.PAGE_PROMOTION.create().withItemId(PromotionsFragment.this.promotions.get(position).getTimestamp());
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and recreate every page on
            // notifyDataSetChanged, so replaced promotions are never shown from stale pages.
            return POSITION_NONE;
        }
    }
}
