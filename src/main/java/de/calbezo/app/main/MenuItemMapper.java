package de.calbezo.app.main;

import android.view.MenuItem;

import de.calbezo.app.base.DrawerItem;
import de.calbezo.core.ui.activity.ActivityConfig;

/**
 * Zuweisung von Navigationselementen zur richtigen Kategorie
 */
class MenuItemMapper implements ActivityConfig.MenuItemMapper {


	@Override
	public DrawerItem map(MenuItem item) {
		// Every drawer item this mapper returns is a DrawerItem, the same enum DealApp passes as
		// navItems.
		return toDrawerItem(item);
	}

	public DrawerItem toDrawerItem(MenuItem item) {
		return DrawerItem.valueOf(item);
	}
}
