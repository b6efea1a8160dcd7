/*
 * Applies API list results to a PaginatedListMaster. A refresh replaces the items and a later page
 * appends to them. handleResult passes each list through processList first, then updates the
 * master's items, selection and loading state. onComplete restores the master's default items on
 * refresh. Both methods end by stopping the refresh indicator or hiding the footer.
 */
package de.calbezo.app.base;

import android.content.Intent;
import android.text.TextUtils;

import de.calbezo.core.api.ApiCallback;
import de.calbezo.core.base.Identifiable;
import de.calbezo.core.ui.base.AppEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class PaginationCallback<T extends Identifiable, LIST extends List<T>> extends ApiCallback<LIST> {

    private final PaginatedListMaster<T> master;
    private final boolean refresh;

    public PaginationCallback(final PaginatedListMaster<T> master, final boolean refresh) {
        this.master = master;
        this.refresh = refresh;
    }

    public void onComplete() {
        final List<T> items = master.createDefaultItems();

        // Default items replace the list only on refresh, only when the master is usable and only
        // when they are non-null; they are copied into a new list.
        if (master.isSafeToUse() && items != null)
            if (isRefresh()) {
                master.setItems(new ArrayList<>(items));
            }

        if (isRefresh())
            master.stopRefreshing();
        else
            master.hideFooter();
    }

    protected abstract void processList(LIST list);

    protected final boolean isRefresh() {
        return refresh;
    }

    public void handleResult(LIST items) {
        int count = 0;

        if (items != null) {
            count = items.size();

            processList(items);

            if (isRefresh()) {
                master.refreshPageName();

                // An empty refresh result calls startLoading before the empty list is set.
                if (items.isEmpty())
                    master.startLoading();

                master.setItems(items);

                final String name = master.getScreenName();
                // Screen names starting with "search" select and load only in landscape.
                // Otherwise, when the master has arguments and is top of its tab, a
                // REFRESH_DETAILS event is sent, with no intent for "all_posts".
                if (name != null && name.startsWith("search")) {
                    if (master.isLandscape() && master.isSafeToUse())
                        master.selectAndLoad(true, null);
                } else if (master.getArguments() != null && master.isTopOfTab())
                    master.sendEventWithIntent(AppEvent.REFRESH_DETAILS,
                            TextUtils.equals(name, "all_posts") ? null :
                                    new Intent().putExtra("text", name));

                master.selectInitial();
            } else if (!items.isEmpty()) {
                master.addItems(items, true);

                // fewer items than a full page
                if (count < 20)
                    master.startLoading();
            } else
                master.startLoading();
        } else {
            // A null result on a page load calls startLoading; a null refresh changes nothing
            // except stopping the indicator.
            if (!isRefresh())
                master.startLoading();
        }

        if (isRefresh())
            master.stopRefreshing();
        else
            master.hideFooter();

        // Only a non-empty refresh asks for more, after the refresh indicator has been stopped.
        if (items != null && count > 0 && isRefresh())
            master.loadMoreIfNeeded();
    }
}
