/*
 * Feeds request results into a paged list fragment. On success it clears the fragment's cache and,
 * if the fragment is interactive, sets the result as its items, with a null result treated as an
 * empty list. On error it falls back to the fragment's non-empty default items and clears error
 * mode; both paths hide the refresh indicator.
 */
package de.calbezo.app.base;

import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.ui.fragment.PagedListFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentLoadCallback<T, LIST extends List<T>> extends ApiRequestListener<LIST> {

    private final PagedListFragment<T> fragment;

    public FragmentLoadCallback(PagedListFragment<T> fragment) {
        super(fragment.getScreenHost());
        this.fragment = fragment;
    }

    @Override
    public void onRequestSuccess(LIST result) {
        fragment.clearCache();
        if (fragment.isInteractive()) {
            deliverItems(result == null ? new ArrayList<T>() : result);
        }
        fragment.hideRefreshIfActive();
    }

    @Override
    public void onBeforeError(final com.octo.android.robospice.persistence.exception.SpiceException e) {
        final List<T> defaultItems = fragment.getDefaultItems();
        if (fragment.isInteractive() && defaultItems != null && !defaultItems.isEmpty()) {
            resetErrorMode();
            deliverItems(defaultItems);
        }
        fragment.hideRefreshIfActive();
    }

    /**
     * Both the success path and the error fallback deliver through this method, so an override
     * changes both.
     */
    protected void deliverItems(List<T> records) {
        fragment.setItems(records);
    }
}
