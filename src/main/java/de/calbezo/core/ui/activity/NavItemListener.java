package de.calbezo.core.ui.activity;

/**
 * An {@link ActivityEventListener} that also receives navigation items.
 */
public interface NavItemListener extends ActivityEventListener {
    /**
     * Called with a navigation item.
     *
     * @param item the navigation item
     */
    void onNavItem(DrawerItem item);
}
