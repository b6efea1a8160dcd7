/*
 * Loads list items page by page: loadData asks the abstract loadPage for the first page, and later
 * pages are requested through tryLoadMore once the reported position reaches the last item. The
 * loading and loadingMore flags gate those requests, and setItems resets loading to
 * isAutoLoading(). addItems merges a further page at either end and notifies the adapter. The
 * title comes from the text argument or getDefaultTitle() and is reported as the screen name.
 */
package de.calbezo.core.ui.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import de.calbezo.core.ui.R;

import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.IScreen;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("unchecked")
public abstract class PaginatedListFragment<T> extends RecyclerScreenFragment<T> {

    private String title;

    /**
     * While true, tryLoadMore requests nothing; startLoading sets it and setItems resets it.
     */
    private boolean loading;
    /**
     * True only while the synchronous loadPage(false) call in tryLoadMore runs, so a nested
     * tryLoadMore during that call returns early.
     */
    private boolean loadingMore;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        getRecyclerView().l(new RecyclerView.q() {
            @Override
            public void b(RecyclerView recyclerView, int dx, int dy) {
                // Only a positive dy triggers the check; zero or negative dy does nothing.
                if (dy > 0) {
                    loadMoreIfNeeded();
                }
            }
        });
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, final Intent data) {
        if (event == AppEvent.REFRESH_PAGE) {
            startLoad();
        } else {
            super.handleEvent(event, data);
        }
    }

    @Override
    protected void loadData() {
        loadPage(true);
    }

    @Override
    public synchronized void setItems(Collection<T> items) {
        // Null becomes an empty list, so the superclass always receives a collection.
        if (items == null) {
            items = new ArrayList<>();
        }
        // With the default isAutoLoading() of false, this clears the loading flag so further pages
        // can be requested after a full replacement.
        setLoading(isAutoLoading());
        super.setItems(items);
    }

    /**
     * The old size sets the notified range: with 10 items, appending 5 notifies 5 items from
     * toAdapterPosition(10), while prepending notifies them from toAdapterPosition(0).
     */
    public synchronized void addItems(Collection<T> items, boolean append) {
        int oldSize = getItems().size();
        if (append) {
            getItems().addAll(items);
        } else {
            getItems().addAll(0, items);
        }
        // An empty list before the insert gets a full refresh instead of a ranged notification.
        if (oldSize == 0) {
            notifyChanged();
        } else if (getAdapter() != null && !getRecyclerView().v0()) {
            getAdapter().m(toAdapterPosition(append ? oldSize : 0), items.size());
        }
    }

    public void loadMoreIfNeeded() {
        if (getLinearLayoutManager() == null) {
            return;
        }
        // The layout manager's d2() value is converted to a data index before the last-item check.
        tryLoadMore(toDataPosition(getLinearLayoutManager().d2()));
    }

    /**
     * Checks run in order: layout manager, loading flags and allowsSwipe(), then empty list or
     * non-last position, then network. With 20 items, position 19 passes and loadPage(false) runs.
     */
    protected final void tryLoadMore(final int lastPosition) {
        if (getLinearLayoutManager() == null) {
            return;
        }

        if (isLoading() || loadingMore || !allowsSwipe()) {
            return;
        }

        if (getItems().isEmpty() || !isLastItem(lastPosition)) {
            return;
        }

        if (AppUtils.isNetworkConnected(getContext())) {
            loadingMore = true;
            loadPage(false);
            loadingMore = false;
        }
    }

    protected abstract void loadPage(boolean firstPage);

    protected boolean isAutoLoading() {
        return false;
    }

    protected boolean isLastItem(int position) {
        // With 20 items, any position of 19 or more counts as the last one.
        return position >= getItems().size() - 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.paginated_list;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs the last-item check again after a configuration change.
        loadMoreIfNeeded();
    }

    @Override
    public IScreen getScreen() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    protected String getDefaultTitle() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The text argument wins; getDefaultTitle() is only the fallback when it is null.
        title = getTextArg();
        if (title == null) {
            title = getDefaultTitle();
        }

        setLastLoadTime(getLastLoadTime());
    }

    protected final boolean isLoading() {
        return loading;
    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Marks the list as loading, so page requests are suppressed until setItems runs again.
     */
    public final void startLoading() {
        setLoading(true);
    }

    @Override
    public String getScreenName() {
        return title;
    }
}
