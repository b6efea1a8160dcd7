package de.calbezo.core.ui.fragment;

import com.google.android.material.appbar.AppBarLayout;

import de.calbezo.core.ui.base.EventReceiver;
import de.calbezo.core.ui.base.IScreen;

/**
 * Defines the contract for fragments displaying detail views.
 *
 */
public interface Detail extends EventReceiver, AppBarLayout.OnOffsetChangedListener {

    /**
     * Implementations also get app bar offsets through the inherited listener. DetailPager passes
     * a null layout when it replays a stored offset.
     */
    boolean isActive();

    IScreen getScreen();

    /**
     * Selects the page at the given index.
     *
     * @param index The index of the item to select
     */
    void selectPage(int index);

    /**
     * Sets the filter value.
     *
     * @param text The new filter
     */
    void setText(String text);

    /**
     * Retrieves the numeric id of the selected item.
     *
     * @return The id value of the selected item
     */
    long getItemId();

    /**
     * Sets the id of the newly selected item as a numeric id.
     *
     * @param id The id value of the selected item
     */
    void setItemId(long id);

    /**
     * Retrieves the key of the selected item.
     *
     * @return The key of the selected item
     */
    String getItemKey();

    /**
     * Sets the key of the newly selected item as a String.
     *
     * @param key The key of the selected item
     */
    void selectItemByKey(String key);
}
