/*
 * Menu entry contract: ties a drawer item to its NavigationView menu item and visibility, and to
 * the ScreenFactory that builds its fragment or intent.
 */
package de.calbezo.core.ui.activity;

import android.content.Intent;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import de.calbezo.core.base.BaseItem;

public interface DrawerItem extends BaseItem {
    String EXTRA_DRAWER_ITEM = "drawer_item";

    int getMenuItemId();

    MenuItem getMenuItem(NavigationView view);

    boolean isDisplayed();

    ScreenFactory getScreen();

    Intent toIntent();
}
