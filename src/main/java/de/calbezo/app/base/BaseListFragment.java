/*
 * Adds timestamp-keyed detail handling to list-detail screens. getDetailIntent packs the cache key
 * and the selected item's key into an intent, and showDetail reads that key back to redraw the
 * matching row. Subclasses can change the key through getItemKey and refuse details through
 * isItemAllowed.
 */
package de.calbezo.app.base;

import android.content.Intent;

import de.calbezo.core.base.Timestamped;
import de.calbezo.core.ui.fragment.AppBarHost;
import de.calbezo.core.ui.fragment.ListDetailFragment;

public abstract class BaseListFragment<T extends Timestamped> extends ListDetailFragment<T> implements AppBarHost {

    @Override
    protected void showDetail(final Intent intent) {
        // A missing "item" extra reads as 0. Matching compares getTimestamp directly, not
        // getItemKey, and only the first match is redrawn.
        final long id = intent.getLongExtra("item", 0);
        for (T item : getItems()) {
            if (item.getTimestamp() == id) {
                getAdapter().notifyItemChanged(toAdapterPosition(getItems().indexOf(item)));
                break;
            }
        }
    }

    @Override
    protected Intent getDetailIntent(int position) {
        final Intent intent = new Intent()
                .putExtra("text", getCacheKey());
        // An out-of-range position, such as -1 or the list size, gives key 0 and adds no "item"
        // extra. isItemAllowed still decides for key 0, and a false answer returns null.
        final long key = position > -1 && position < getItems().size()
                ? getItemKey(getItems().get(position)) : 0;
        if (position > -1 && position < getItems().size()) {
            intent.putExtra("item", key);
        }
        return isItemAllowed(key) ? intent : null;
    }

    protected long getItemKey(final T item) {
        return item.getTimestamp();
    }

    protected boolean isItemAllowed(final long key) {
        return true;
    }

    @Override
    protected boolean isSelectable() {
        return true;
    }

}
