package de.calbezo.core.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.R;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ScreenFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of items that loads further pages automatically as soon as
 * the end of the list is reached.
 */
public abstract class ListFragment<T> extends PagedListFragment<T> {

    /**
     * Used as cache key.
     */
    private String cacheKey;

    /**
     * loading starts as isInitialLoading and is reset by setItems to isInitialLoading.
     */
    private boolean loading;
    private boolean pendingLoadMore;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public ScreenFactory getScreenType() {
        return null;
    }

    @Override
    protected void fetchData() {
        loadPage(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to getDefaultCacheKey and may stay null. The value serves as the cache key.
        cacheKey = getTextArgument();
        if (cacheKey == null) {
            cacheKey = getDefaultCacheKey();
        }
        setLoading(isInitialLoading());
    }

    @Override
    protected void bindViews(View cv) {
        super.bindViews(cv);

        // load more data while scrolling down
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls, with positive dy, check for more items.
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checked again because the visible range may change with the configuration.
        checkLoadMore();
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    protected boolean isLastItem(int index) {
        // True for the last index and anything beyond it, e.g. indices 9 and 12 in a list of 10.
        return index >= getItems().size() - 1;
    }

    /**
     * Adds more items to the list and updates the display accordingly.
     */
    public synchronized void addItems(List<T> newItems, boolean forward) {
        int oldSize = getItems().size();
        if (forward) {
            getItems().addAll(newItems);
        } else {
            getItems().addAll(0, newItems);
        }
        // An empty list gets a full adapter refresh. Otherwise only the inserted range is
        // notified, e.g. appending 3 items to 10 starts at data position 10.
        if (oldSize == 0) {
            // old list was empty
            refreshAdapter();
        } else if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
            getAdapter().notifyItemRangeInserted(toAdapterPosition(forward ? oldSize : 0), newItems.size());
        }
    }

    protected boolean isInitialLoading() {
        return false;
    }

    /**
     * Checks if we need to load more items if the end of the list is reached.
     */
    public void checkLoadMore() {
        if (getLinearLayoutManager() == null) {
            return;
        }
        loadMoreIfNeeded(toDataPosition(getLinearLayoutManager().findLastVisibleItemPosition()));
    }

    /**
     * Check if new items can be fetched and starts loading if we have reached
     * the end of the list.
     */
    protected final void loadMoreIfNeeded(int lastDataPosition) {
        // only load if not already loading, the list is not empty, its end
        // has been reached and the device is online
        if (getLinearLayoutManager() != null && !isLoading() && !pendingLoadMore &&
                isCacheable() && !getItems().isEmpty() && isLastItem(lastDataPosition) && AppUtils.isNetworkConnected(getActivity())) {
            // pendingLoadMore is set only for the duration of the synchronous loadPage call, which
            // blocks nested calls made from inside it.
            pendingLoadMore = true;
            loadPage(false);
            pendingLoadMore = false;
        }
    }

    /**
     * Starts loading a page of items.
     */
    protected abstract void loadPage(boolean reset);

    protected final boolean isLoading() {
        return loading;
    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final void startLoading() {
        setLoading(true);
    }

    protected String getDefaultCacheKey() {
        return null;
    }

    @Override
    public synchronized void setItems(List<T> items) {
        // A null list is treated as empty.
        if (items == null) {
            items = new ArrayList<>();
        }
        setLoading(isInitialLoading());
        super.setItems(items);
    }

    @Override
    protected synchronized void handleNavigation(ActivityEvent event, Intent intent) {
        switch (event) {
            case REFRESH_PAGE:
                // REFRESH_PAGE reloads this list instead of being passed on.
                loadData();
                break;
            default:
                super.handleNavigation(event, intent);
                break;
        }
    }

}
