/*
 * Adapts the core paginated list master so that detail intents carry the screen name under "text"
 * and the item's entity id under "item". When details load, it selects the list row whose id
 * matches.
 */
package de.calbezo.app.base;

import android.content.Intent;

import de.calbezo.core.base.Identifiable;
import de.calbezo.core.ui.fragment.Master;

public abstract class PaginatedListMaster<T extends Identifiable> extends de.calbezo.core.ui.fragment.PaginatedListMaster<T> implements Master {

    @Override
    protected void onDetailsLoaded(Intent intent) {
        // A missing extra defaults to 0, so an item whose entity id is 0 would match.
        final long id = intent.getLongExtra("item", 0);

        for (T item : getItems()) {
            if (item.getEntityId() == id) {
                // Only the first match is selected; indexOf also returns the first equal item.
                updateSelection(getItems().indexOf(item), true);
                break;
            }
        }
    }

    protected long getItemId(T item) {
        return item.getEntityId();
    }

    @Override
    protected Intent createDetailIntent(int position) {
        Intent intent = new Intent().putExtra("text", getScreenName());
        // Out-of-range positions, such as -1, produce an intent with only the screen name.
        if (position > -1 && position < getItems().size())
            intent.putExtra("item", getItemId(getItems().get(position)));
        return intent;
    }


    @Override
    protected boolean usesBottomInset() {
        return true;
    }
}
