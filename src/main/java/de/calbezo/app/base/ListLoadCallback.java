/*
 * Merges a loaded page into a BaseListFragment, replacing the items on a refresh and appending
 * them on a next-page load. Subclasses receive every non-null result in onListLoaded before the
 * fragment is touched. After success or error it hides the refresh indicator on refresh loads and
 * the loading footer otherwise. On error it falls back to the fragment's default items.
 */
package de.calbezo.app.base;

import android.content.Intent;
import android.text.TextUtils;

import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.base.Timestamped;
import de.calbezo.core.ui.activity.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class ListLoadCallback<T extends Timestamped, LIST extends List<T>>
        extends ApiRequestListener<LIST> {
    private final BaseListFragment<T> fragment;
    private final boolean refresh;

    public ListLoadCallback(final BaseListFragment<T> fragment, final boolean refresh,
            final int errorMsg) {
        super(fragment.getContext(), errorMsg);
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void onRequestSuccess(final LIST items) {
        int size = 0;
        if (items != null) {
            size = items.size();
            // Runs before any fragment change, so subclasses can store the items first.
            onListLoaded(items);
            if (isRefresh()) {
                fragment.clearCache();
                // An empty refresh result calls startLoading before the empty list is set.
                if (items.isEmpty()) {
                    fragment.startLoading();
                }
                fragment.setItems(items);
                final String cacheKey = fragment.getCacheKey();
                // Search lists open details only in landscape. Other lists with page info send
                // REFRESH_DETAILS when they are the current page, with a null intent for
                // "all_posts" and the cache key otherwise.
                if (cacheKey != null && cacheKey.startsWith("search")) {
                    if (fragment.isLandscape() && fragment.isInteractive()) {
                        fragment.showDetails(true, null);
                    }
                } else if (fragment.getPageInfo() != null && fragment.isCurrentPage()) {
                    fragment.navigateIfActive(ActivityEvent.REFRESH_DETAILS,
                            TextUtils.equals(cacheKey, "all_posts")
                                    ? null : new Intent().putExtra("text", cacheKey));
                }
                fragment.selectFirst();
            } else if (!items.isEmpty()) {
                fragment.addItems(items, true);
                // A short page triggers another load at once; for example, 12 appended items call
                // startLoading, while 15 do not.
                if (size < 15) {
                    fragment.startLoading();
                }
            } else {
                fragment.startLoading();
            }
        } else if (!isRefresh()) {
            fragment.startLoading();
        }
        if (isRefresh()) {
            fragment.hideRefreshIfActive();
        } else {
            fragment.hideLoadingFooter();
        }
        // checkLoadMore only follows a refresh that returned at least one item.
        if (items != null && size > 0 && isRefresh()) {
            fragment.checkLoadMore();
        }
    }

    @Override
    public void onBeforeError(com.octo.android.robospice.persistence.exception.SpiceException e) {
        final List<T> defaultItems = fragment.getDefaultItems();
        // Unlike FragmentLoadCallback, an empty default list also clears error mode here, and
        // default items replace the list only on a refresh.
        if (fragment.isInteractive() && defaultItems != null) {
            resetErrorMode();
            final ArrayList<T> items = new ArrayList<T>(defaultItems);
            if (isRefresh()) {
                fragment.setItems(items);
            }
        }
        if (isRefresh()) {
            fragment.hideRefreshIfActive();
        } else {
            fragment.hideLoadingFooter();
        }
    }

    protected final boolean isRefresh() {
        return refresh;
    }

    protected abstract void onListLoaded(final LIST items);

}
