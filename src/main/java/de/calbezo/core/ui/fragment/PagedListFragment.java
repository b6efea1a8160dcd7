/*
 * Shows a list of items in a RecyclerView, optionally inside a swipe-to-refresh layout, with
 * header rows, extra footer rows, an empty-state row and a paging progress row placed around the
 * data. bindViews wires up the views, layout manager, adapter and decoration, and onResume then
 * either reloads, falls back to default items or redraws, depending on cache expiry. Subclasses
 * supply fetchData, item layouts and holders. Data positions and adapter positions differ by
 * getHeaderCount and are converted with toDataPosition and toAdapterPosition. In grid mode,
 * GridSpanSizeLookup and SectionItemDecoration work together so that the item just before a
 * full-span item takes up the rest of its row while keeping one column's visible width.
 */
package de.calbezo.core.ui.fragment;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.R;
import de.calbezo.core.ui.activity.ActivityConfig;
import de.calbezo.core.ui.activity.BaseActivity;
import de.calbezo.core.ui.activity.NavigationState;
import de.calbezo.core.ui.view.Button;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedListFragment<T> extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Reserved row types are negative, which leaves zero and above for the types returned by
     * getItemViewType.
     */
    public static final int VIEW_TYPE_EMPTY = -1;
    public static final int VIEW_TYPE_FOOTER = -2;
    public static final int VIEW_TYPE_HEADER = -3;
    public static final int VIEW_TYPE_BLANK = -4;
    public static final int VIEW_TYPE_PAGING_PROGRESS = -5;
    public static final int VIEW_TYPE_ITEM = 0;
    /**
     * Created lazily by getItems. setItems refills this same instance in place rather than
     * replacing it.
     */
    private List<T> items;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private RecyclerView.Adapter adapter;
    private RecyclerView.SmoothScroller smoothScroller;
    /**
     * Set from getLastLoadTime on every loadData. getRefreshInterval maps values of zero or below
     * to Long.MAX_VALUE.
     */
    private long refreshInterval;
    /**
     * While true, the adapter reports one extra trailing row, and isCacheable returns false.
     */
    private boolean loadingFooterShown = false;

    @Override
    protected void bindViews(View view) {
        // The layout may have no swipe-refresh view, so every use of it is null-checked.
        swipeRefreshLayout = view.findViewById(R.id.srl);
        if (getSwipeRefreshLayout() != null) {
            getSwipeRefreshLayout().setOnRefreshListener(this);
            // The spinner starts at offset 0 and settles at the action bar height, so it appears
            // below the bar.
            getSwipeRefreshLayout().setProgressViewOffset(false, 0, BaseActivity.getActionBarHeight());
            getSwipeRefreshLayout().setColorSchemeResources(R.color.refresh_1,
                    R.color.refresh_2, R.color.refresh_3, R.color.refresh_4);
        }
        recyclerView = view.findViewById(R.id.rv);
        getRecyclerView().setLayoutManager(createLayoutManager());
        getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        getRecyclerView().addOnScrollListener(new ScrollStateListener());
        // An existing adapter is reused when views are rebound, so its registered state carries
        // over to the new RecyclerView.
        if (adapter == null) {
            adapter = createAdapter();
        }
        getRecyclerView().setAdapter(adapter);
        getRecyclerView().addItemDecoration(new SectionItemDecoration());
        // Horizontal grid padding is cancelled for blank rows by the negative margins set in
        // BlankViewHolder.onBindPlaceholder.
        int padding = isGridLayout() ?
                AppInfo.getResources().getDimensionPixelSize(R.dimen.grid_padding) : 0;
        int bottomPadding = hasBottomPadding() ? AppInfo.getNavigationBarHeight(getHostContext()) : 0;
        getRecyclerView().setPadding(padding, 0, padding, bottomPadding);
        // A zero change duration makes notifyItemChanged and notifyDataSetChanged redraw rows
        // without a crossfade.
        getRecyclerView().getItemAnimator().setChangeDuration(0);
        getRecyclerView().setItemViewCacheSize(15);
        getRecyclerView().setHasFixedSize(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any failure while deciding between reloading, defaults and redrawing is logged, so it
        // cannot abort onResume.
        try {
            if (isCacheExpired()) {
                loadDataIfActive();
            } else if (getItems().isEmpty()) {
                setItems(getDefaultItems());
            } else {
                refreshAdapter();
            }
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    @Override
    public void onPause() {
        if (getSwipeRefreshLayout() != null) {
            // The spinner is stopped before pausing, so isCacheable is not held false while the
            // fragment is paused.
            setRefreshing(false);
            getSwipeRefreshLayout().clearAnimation();
        }
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The rebuild waits until the listener reports the layout as ready, which happens
        // immediately when the fragment is not interactive.
        new OneShotLayoutListener(getRecyclerView()) {
            @Override
            protected boolean isReady() {
                return !isInteractive() || getScreenHost().isTransitionEnabled();
            }

            @Override
            protected void onLayoutReady() {
                if (isInteractive() && getRecyclerView() != null) {
                    // A fresh layout manager and adapter pick up a span count or resources that
                    // may differ under the new configuration.
                    recreateLayoutManager(true);
                    refreshAdapter();
                }
            }
        };
    }

    @Override
    public final boolean isCacheable() {
        // Parsed as "no swipe layout, or (not refreshing and no paging footer)". Without a swipe
        // layout, the footer flag is ignored.
        return getSwipeRefreshLayout() == null || !getSwipeRefreshLayout().isRefreshing() && !loadingFooterShown;
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    protected final void loadData() {
        // The last load time is stored before fetching, so subclasses can read it during
        // fetchData.
        setRefreshInterval(getLastLoadTime());
        fetchData();
    }

    public final void loadDataIfActive() {
        if (isInteractive()) {
            loadData();
        }
    }

    protected abstract void fetchData();

    public final void hideRefreshIfActive() {
        if (isInteractive()) {
            setRefreshing(false);
        }
    }

    protected final void showRefresh() {
        setRefreshing(true);
    }

    protected synchronized void setRefreshing(boolean refreshing) {
        if (getSwipeRefreshLayout() != null) {
            getSwipeRefreshLayout().setRefreshing(refreshing);
            if (refreshing) {
                // A transition is begun only when the spinner is turned on, and only if a swipe
                // layout exists.
                NavigationState.beginTransition();
            }
        }
    }

    protected final SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    protected final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected final RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    protected final RecyclerView.SmoothScroller getSmoothScroller() {
        return smoothScroller;
    }

    protected final LinearLayoutManager getLinearLayoutManager() {
        return layoutManager;
    }

    protected final GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    /**
     * Never returns null, and it returns the same list until the fragment is destroyed, which is
     * why setItems can lock on it.
     */
    public final synchronized List<T> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * A null list is treated as empty. If the result is empty, defaults are applied through one
     * recursive call, which stops once the defaults themselves are empty.
     */
    public synchronized void setItems(List<T> itemList) {
        synchronized (getItems()) {
            getItems().clear();
            if (itemList != null) {
                getItems().addAll(itemList);
            }
            refreshAdapter();
        }
        if (getItems().isEmpty()) {
            List<T> defaultItems = getDefaultItems();
            if (defaultItems != null && !defaultItems.isEmpty()) {
                setItems(defaultItems);
            }
        }
    }

    /**
     * Returning an empty list here means setItems never recurses in the base class.
     */
    public List<T> getDefaultItems() {
        return new ArrayList<>();
    }

    protected void refreshAdapter() {
        // Notifying while RecyclerView is computing a layout throws, so the refresh is skipped in
        // that state.
        if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
            try {
                getAdapter().notifyDataSetChanged();
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
    }

    /**
     * The anchor is the first fully visible position, or the first partly visible one when none is
     * fully visible. Positions 0 and -1 are not restored, and a failure in the lookup leaves the
     * position as last assigned.
     */
    protected final void recreateLayoutManager(boolean refreshAdapter) {
        int position = -1;
        try {
            position = getLinearLayoutManager().findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = getLinearLayoutManager().findFirstVisibleItemPosition();
            }
            getRecyclerView().setLayoutManager(createLayoutManager());
        } catch (Exception e) {
            AppLog.logException(e);
        }
        if (refreshAdapter) {
            adapter = createAdapter();
            getRecyclerView().setAdapter(adapter);
        }
        refreshAdapter();
        if (position > 0) {
            // getLinearLayoutManager now returns the manager just created, so the scroll applies
            // to the new layout.
            getLinearLayoutManager().scrollToPositionWithOffset(
                    position,
                    AppInfo.getResources()
                            .getDimensionPixelSize(R.dimen.recreate_layout_manager_scroll_offset)
            );
        }
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Each new layout manager gets its own CenterSmoothScroller, which its
        // smoothScrollToPosition override uses.
        smoothScroller = new CenterSmoothScroller();
        if (isGridLayout()) {
            // Both manager variants log layout exceptions instead of crashing and route smooth
            // scrolls to the fragment's scroller.
            GridLayoutManager manager = new GridLayoutManager(getHostContext(), getSpanCount()) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (IllegalStateException | IllegalArgumentException | IndexOutOfBoundsException e) {
                        AppLog.logWarning(e);
                    }
                }

                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                    PagedListFragment.this.getSmoothScroller().setTargetPosition(position);
                    startSmoothScroll(getSmoothScroller());
                }
            };
            spanSizeLookup = new GridSpanSizeLookup();
            // The span index cache is reset by modifyItem after each single-item change, because
            // cached indices go stale when positions shift.
            getSpanSizeLookup().setSpanIndexCacheEnabled(true);
            manager.setSpanSizeLookup(getSpanSizeLookup());
            layoutManager = manager;
        } else {
            layoutManager = new LinearLayoutManager(getHostContext()) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (IllegalStateException | IllegalArgumentException | IndexOutOfBoundsException e) {
                        AppLog.logWarning(e);
                    }
                }

                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                    PagedListFragment.this.getSmoothScroller().setTargetPosition(position);
                    startSmoothScroll(getSmoothScroller());
                }
            };
        }
        return layoutManager;
    }

    protected boolean isGridLayout() {
        return getSpanCount() > 1;
    }

    protected RecyclerView.Adapter<PagedListFragment<T>.ItemViewHolder> createAdapter() {
        return new ItemAdapter();
    }

    public String getCacheKey() {
        return getClass().getSimpleName();
    }

    public final void clearCache() {
        clearCacheEntry(getCacheKey());
    }

    protected final long getRefreshInterval() {
        // Example: an interval of 0 yields Long.MAX_VALUE, and an interval of 5000 is returned as
        // 5000.
        return refreshInterval > 0 ? refreshInterval : Long.MAX_VALUE;
    }

    protected final void setRefreshInterval(long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    protected long getLastLoadTime() {
        return getStoredTime(getCacheKey());
    }

    protected boolean isCacheExpired() {
        return isExpired(getCacheKey());
    }

    protected boolean isExpired(String key) {
        // Expired once the current time passes the stored time plus the provider's duration for
        // the key, or one hour when there is no provider. With the default stored time of 0, the
        // check is always true.
        return System.currentTimeMillis() > getStoredTime(key) +
                (ActivityConfig.cacheDurationProvider != null ? ActivityConfig.cacheDurationProvider.getCacheDuration(key)
                        : AppUtils.ONE_HOUR_MILLIS);
    }

    protected long getStoredTime(String key) {
        // Returning 0 makes isExpired true, so by default onResume loads on every resume while the
        // fragment is interactive.
        return 0;
    }

    /**
     * Does nothing by default, so clearCache only has an effect when this is overridden.
     */
    protected void clearCacheEntry(String key) {
    }

    protected int getSpanCount() {
        return 1;
    }

    protected abstract PagedListFragment<T>.ItemViewHolder createItemHolder(View view, int viewType);

    protected void prependItem(T item) {
        // A non-null item is inserted, while a null item makes modifyItem remove the entry at that
        // index instead.
        bindItem(0, item);
    }

    protected void bindItem(int index, T item) {
        modifyItem(index, item);
    }

    protected T removeItem(int position) {
        return modifyItem(position, null);
    }

    // Inserts the item at the given position, or removes the item there when item is null.
    private T modifyItem(int position, T item) {
        // isAppend is true exactly when item is null, which is the removal path.
        boolean isAppend = item == null;
        // Removing at an out-of-range position changes nothing and returns null.
        if (isAppend && (position < 0 || getItems().size() <= position)) {
            return null;
        } else if (!isAppend && (position < 0 || getItems().size() < position)) {
            position = getItems().size();
        }
        // The adapter position is taken before the list changes, and it is the same for an insert
        // and for the removed row.
        int adapterPosition = toAdapterPosition(position);
        if (!isAppend) {
            // The insert happens before the scan below, while a removal happens after it, so the
            // scan sees the affected item still in the list.
            getItems().add(position, item);
        }
        boolean hasFullSpanAhead = false;
        // If one of the next span-count items is full-span, the row partitioning before it
        // changes, so a full refresh is used. For example, with span count 3 and position 2,
        // positions 3 to 5 are checked.
        if (getSpanCount() > 1 && position < getItems().size() - 1) {
            for (int i = position + 1; i < getItems().size() && i <= position + getSpanCount(); i++) {
                if (isFullSpan(i)) {
                    hasFullSpanAhead = true;
                    break;
                }
            }
        }
        if (isAppend) {
            item = getItems().remove(position);
        }
        if (hasFullSpanAhead) {
            refreshAdapter();
        } else if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
            // When a removal empties the list, or an insert fills an empty one, the empty row at
            // the same adapter position is swapped for a data row, so this counts as a change
            // rather than an insert or removal.
            if (shouldShowEmptyItem() && (isAppend ? getItems().isEmpty() : (getItems().size() == 1))) {
                getAdapter().notifyItemChanged(adapterPosition);
            } else if (isAppend) {
                getAdapter().notifyItemRemoved(adapterPosition);
            } else {
                getAdapter().notifyItemInserted(adapterPosition);
            }
            if (getSpanCount() > 1) {
                getSpanSizeLookup().invalidateSpanIndexCache();
            }
        }
        return item;
    }

    @LayoutRes
    protected abstract int getItemLayoutResId(int viewType);

    protected int getHeaderType(int position) {
        return VIEW_TYPE_HEADER;
    }

    protected int getExtraItemCount() {
        return 0;
    }

    protected int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    protected int getFooterType(int position) {
        return VIEW_TYPE_FOOTER;
    }

    /**
     * With 2 headers, adapter position 5 maps to data position 3, and adapter position 0 maps to
     * -2.
     */
    protected final int toDataPosition(int position) {
        return position - getHeaderCount();
    }

    protected final int toAdapterPosition(int position) {
        return position + getHeaderCount();
    }

    protected int getHeaderCount() {
        return 0;
    }

    protected boolean isFullSpan(int position) {
        return false;
    }

    protected void showLoadingFooter() {
        loadingFooterShown = true;
        // The flag is set first, so getItemCount already includes the footer, and the new row is
        // the last index.
        getAdapter().notifyItemInserted(getAdapter().getItemCount() - 1);
    }

    public void hideLoadingFooter() {
        loadingFooterShown = false;
        // The flag is cleared first, so the current count equals the removed row's former index.
        getAdapter().notifyItemRemoved(getAdapter().getItemCount());
    }

    private int getLoadingFooterCount() {
        return loadingFooterShown ? 1 : 0;
    }

    protected boolean shouldShowEmptyItem() {
        return true;
    }

    protected void onEmptyActionClick() {
    }

    protected @StringRes int getEmptyMessageResId() {
        return R.string.no_entries;
    }

    protected @StringRes int getEmptySubtitleResId() {
        // -1 means there is no subtitle, and EmptyViewHolder then hides the subtitle view.
        return -1;
    }

    protected @LayoutRes int getEmptyItemLayoutResId() {
        return R.layout.item_empty;
    }

    protected String getSectionTitle(int position) {
        return null;
    }

    protected int getFirstItemSpacing() {
        return 0;
    }

    protected int getItemMinHeight(int position) {
        // 44 density-independent pixels, scaled by the user's adjusted scale. For example, density
        // 2 and scale 1 give 88 px.
        return (int) (44 * AppInfo.getResources().getDisplayMetrics().density * Prefs.getAdjustedScale());
    }

    protected boolean hasBottomPadding() {
        return false;
    }

    protected void onItemLongClick(View view, int position) {
    }

    protected void onItemClick(View view, int position) {
    }

    private class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        @Override
        public int getSpanSize(int adapterPosition) {
            // Positions outside the data (headers, extra rows, the empty row, paging progress) and
            // null items span the whole row.
            int position = toDataPosition(adapterPosition);
            if (position < 0 || getItems().size() <= position || getItems().get(position) == null) {
                return getSpanCount();
            } else if (getSpanCount() > 1 && position < getItems().size() - 1 && isFullSpan(position + 1)) {
                // Last item before a full-span item fills the rest of its row
                int spanIndex = 0;
                // For every earlier item followed by a full-span item, offset adds the cells left
                // empty after that item, so (i + offset) modulo span count gives the column of
                // item i. For example, with span count 3, items 0 and 1 normal and item 2
                // full-span, position 1 ends at span index 1 and gets 3 − 1 = 2 spans.
                int offset = 0;
                for (int i = 0; i <= position; i++) {
                    spanIndex = (i + offset) % getSpanCount();
                    if (spanIndex < getSpanCount() - 1 && i < position && isFullSpan(i + 1)) {
                        offset += getSpanCount() - 1 - spanIndex;
                    }
                }
                return getSpanCount() - spanIndex;
            } else {
                return 1;
            }
        }
    }

    private class ScrollStateListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Image requests tagged with this RecyclerView resume when scrolling stops, or at any
            // state on an unmetered connection. They pause only while dragging on a metered
            // connection, and settling changes nothing.
            if (newState == RecyclerView.SCROLL_STATE_IDLE || AppUtils.isUnmeteredConnection(getHostContext())) {
                ImageRequest.getPicasso().resumeTag(recyclerView);
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                ImageRequest.getPicasso().pauseTag(recyclerView);
            }
        }
    }

    protected abstract class PagingAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        @Override
        public int getItemCount() {
            // For example, 3 items, 1 header, 2 extra rows and a shown paging footer give 3 + 1 +
            // 2 + 1 = 7 rows. An empty list with the empty row shown counts as one data row.
            return getDataCount() + getHeaderCount() + getExtraItemCount() + getLoadingFooterCount();
        }

        /**
         * Order matters here. The empty row wins at data position 0, then headers come next. While
         * the paging footer is shown, the last position, after the extra rows, returns the progress type.
         */
        @Override
        public int getItemViewType(int position) {
            int dataPosition = toDataPosition(position);
            if (dataPosition == 0 && shouldShowEmptyItem() && getItems().isEmpty()) {
                return VIEW_TYPE_EMPTY;
            } else if (dataPosition < 0) {
                return getHeaderType(position);
            } else if (dataPosition >= getDataCount() + getExtraItemCount() && loadingFooterShown) {
                return VIEW_TYPE_PAGING_PROGRESS;
            } else if (dataPosition >= getDataCount() && position < getItemCount()) {
                // The offset is passed unconverted. With 1 header, 3 items and 2 extra rows,
                // adapter positions 4 and 5 ask for footer types 1 and 2.
                return getFooterType(position - getDataCount());
            } else if (dataPosition >= getDataCount() || getItems().get(dataPosition) == null) {
                // Null entries in the list are shown as blank rows.
                return VIEW_TYPE_BLANK;
            } else {
                return PagedListFragment.this.getItemViewType(dataPosition);
            }
        }

        private int getDataCount() {
            return getItems().size() + (getItems().isEmpty() && shouldShowEmptyItem() ? 1 : 0);
        }
    }

    protected class ItemAdapter extends PagingAdapter<PagedListFragment<T>.ItemViewHolder> {

        @Override
        public PagedListFragment<T>.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public PagedListFragment<T>.ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_EMPTY) {
                return new EmptyViewHolder(getInflater().inflate(getEmptyItemLayoutResId(), parent, false));
            } else if (viewType == VIEW_TYPE_BLANK || (viewType == VIEW_TYPE_HEADER && getHeaderCount() == 0) ||
                    (viewType == VIEW_TYPE_FOOTER && getExtraItemCount() == 0)) {
                return new BlankViewHolder(getInflater().inflate(R.layout.item_blank, parent, false));
            } else if (viewType == VIEW_TYPE_PAGING_PROGRESS) {
                return new PagingProgressViewHolder(getInflater()
                        .inflate(R.layout.item_paging_in_progress, parent, false));
            }
            return createItemHolder(getInflater().inflate(getItemLayoutResId(viewType), parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(PagedListFragment<T>.ItemViewHolder holder, int adapterPosition) {
            int position = toDataPosition(adapterPosition);
            // Blank, empty and progress holders are constructed as not clickable, so they skip the
            // list lookup and only get onBindPlaceholder.
            if (holder.isClickable()) {
                T item = getItems().get(position);
                if (item != null) {
                    holder.bindItem(position, item);
                } else {
                    holder.onBindPlaceholder(adapterPosition);
                }
            } else {
                holder.onBindPlaceholder(adapterPosition);
            }
        }

        @Override
        public void onViewRecycled(PagedListFragment<T>.ItemViewHolder holder) {
            holder.onRecycled();
            super.onViewRecycled(holder);
        }
    }

    private class SectionItemDecoration extends RecyclerView.ItemDecoration {
        private final int itemSpacing;

        SectionItemDecoration() {
            // The spacing is read once, when bindViews creates the decoration.
            itemSpacing = PagedListFragment.this.getFirstItemSpacing();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int adapterPosition = parent.getChildAdapterPosition(view);
            int position = toDataPosition(adapterPosition);
            // Only real data rows get offsets. Headers, extra rows, the empty row and the paging
            // row keep zero offsets.
            if (-1 < position && position < getItems().size()) {
                // isFullSpan takes data positions here, as it does everywhere else in this class.
                int minHeight = isFullSpan(position) ? getItemMinHeight(position) : 0;
                if (getSpanCount() > 1) {
                    int spanIndex = getSpanSizeLookup().getSpanIndex(adapterPosition, getSpanCount());
                    // Walks back from the previous item until it reaches one in this item's
                    // column. If a full-span item lies on the way, this item also gets the
                    // min-height top offset.
                    int i = position - 1;
                    while (minHeight == 0 && i > -1 &&
                            getSpanSizeLookup().getSpanIndex(toAdapterPosition(i), getSpanCount()) != spanIndex) {
                        if (isFullSpan(i)) {
                            minHeight = getItemMinHeight(position);
                        }
                        i--;
                    }
                    if (spanIndex < getSpanCount() - 1 &&
                            position < getItems().size() - 1 && isFullSpan(position + 1)) {
                        int scrollWidth = getRecyclerView().getWidth()
                                - getRecyclerView().getPaddingLeft() - getRecyclerView().getPaddingRight();
                        // The right inset equals the width beyond this item's column, so the item
                        // visually keeps one column while the span lookup gives it the rest of the
                        // row. For example, with width 900, span count 3 and span index 0, the
                        // inset is 900 − 900/3 = 600.
                        outRect.right = scrollWidth - (spanIndex + 1) * scrollWidth / getSpanCount();
                    }
                }
                // A min height, when set, wins. Otherwise only the first row (position below span
                // count) gets the first-item spacing.
                outRect.top = minHeight == 0 && position < getSpanCount() ? itemSpacing : minHeight;
            }
        }
    }

    public abstract class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {
        /**
         * Decides whether click listeners are attached and whether onBindViewHolder binds a list
         * item. Only the private constructor, used by BlankViewHolder, passes false.
         */
        private final boolean clickable;

        protected ItemViewHolder(final View view) {
            this(view, true);
        }

        private ItemViewHolder(final View view, boolean clickable) {
            super(view);
            this.clickable = clickable;
            if (isClickable()) {
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            }
        }

        public abstract void bindItem(int position, T item);

        public void onBindPlaceholder(int adapterPosition) {
        }

        public void onRecycled() {
        }

        protected final int getDataPosition() {
            return toDataPosition(getAdapterPosition());
        }

        public boolean isClickable() {
            return clickable;
        }

        @Override
        public void onClick(View view) {
            handleClick(view, false);
        }

        @Override
        public boolean onLongClick(View view) {
            handleClick(view, true);
            // A long click is always consumed, so a plain click does not follow it.
            return true;
        }

        private void handleClick(View view, boolean isLongClick) {
            int adapterPosition = getAdapterPosition();
            // Ignores clicks on a holder whose position is stale or lies outside the current
            // adapter range.
            if (getAdapter() == null || adapterPosition <= -1 || adapterPosition >= getAdapter().getItemCount()) {
                return;
            }
            int dataPosition = getDataPosition();
            if (getRecyclerView().getChildViewHolder(view).getAdapterPosition() != RecyclerView.NO_POSITION &&
                    dataPosition >= -getHeaderCount() && dataPosition < (getItems().size() + getExtraItemCount())) {
                if (isLongClick) {
                    onItemLongClick(view, dataPosition);
                } else {
                    onItemClick(view, getDataPosition());
                }
            }
        }
    }

    public class BlankViewHolder extends ItemViewHolder {
        private final ViewGroup.MarginLayoutParams marginParams;

        public BlankViewHolder(final View view) {
            super(view, false);
            marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        }

        @Override
        public void bindItem(int position, T item) {
        }

        @Override
        public void onBindPlaceholder(int adapterPosition) {
            // The negative margin cancels the grid padding applied in bindViews, so blank rows
            // reach the list edges.
            int margin = isGridLayout() ? -AppInfo.getResources()
                    .getDimensionPixelSize(R.dimen.grid_padding) : 0;
            marginParams.leftMargin = margin;
            marginParams.rightMargin = margin;
            itemView.requestLayout();
        }
    }

    protected final class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller() {
            super(getHostContext());
        }

        @Override
        public int calculateDyToMakeVisible(View view, int snapPreference) {
            // Horizontal layouts get no vertical adjustment.
            if (getLayoutManager() != null && getLayoutManager().canScrollVertically()) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                final int topDecorations = getLayoutManager().getDecoratedTop(view) - layoutParams.topMargin;
                final int bottomDecorations = getLayoutManager().getDecoratedBottom(view) + layoutParams.bottomMargin;
                int childStart = getLayoutManager().getPaddingTop();
                int childEnd = getLayoutManager().getHeight() - getLayoutManager().getPaddingBottom();
                // While interactive, the usable end is reduced by the host's default padding, so
                // the target is fitted above that bottom area.
                return calculateDtToFit(topDecorations, bottomDecorations, childStart,
                        isInteractive() ? childEnd - getScreenHost().getDefaultPadding() : childEnd, snapPreference);
            }
            return 0;
        }
    }

    public final class EmptyViewHolder extends BlankViewHolder {
        private final TextView emptyTitleView;
        private final TextView emptySubtitleView;
        private final Button settingsButton;

        public EmptyViewHolder(final View view) {
            super(view);
            emptyTitleView = view.findViewById(R.id.tvNoEntries);
            emptySubtitleView = view.findViewById(R.id.tvNoEntriesSub);
            // The settings button can be missing from the empty layout, so it is null-checked
            // before a listener is set.
            settingsButton = view.findViewById(R.id.btGoToSettings);
        }

        @Override
        public void onBindPlaceholder(int adapterPosition) {
            // While a refresh or paging load is running, the title is cleared, so no empty message
            // shows during loading.
            if (isCacheable()) {
                emptyTitleView.setText(getEmptyMessageResId());
                if (getEmptySubtitleResId() != -1) {
                    emptySubtitleView.setText(getEmptySubtitleResId());
                    emptySubtitleView.setVisibility(View.VISIBLE);
                } else {
                    emptySubtitleView.setVisibility(View.GONE);
                }
                if (settingsButton != null) {
                    settingsButton.setOnClickListener(this::onSettingsClick);
                }
            } else {
                emptyTitleView.setText(null);
            }
        }

        private void onSettingsClick(View view) {
            onEmptyActionClick();
        }
    }

    protected final class PagingProgressViewHolder extends BlankViewHolder {

        public PagingProgressViewHolder(final View view) {
            // Inherits the non-clickable setup and the grid margin handling from BlankViewHolder.
            super(view);
        }
    }
}
