/*
 * Process-wide static settings and hooks that the activities in this package read directly: the
 * detail activity class, drawer items, screens, theme and strategy callbacks. Nothing here sets
 * defaults, so each field must be assigned before an activity reads it.
 */
package de.calbezo.core.ui.base;

import android.app.Activity;
import android.view.MenuItem;

public final class Config
{
	public static Class<? extends Activity> detailActivityClass;

	public interface ListCacheResolver
	{
		long getCacheVersion();
	}

	public interface DrawerItemResolver
	{
		IDrawerItem resolveItem(MenuItem menuItem);
	}

	public interface OnBackResolver
	{
		boolean handleBack();
	}

	public interface DrawerStrategy
	{
		boolean interceptItemSelect(DrawerActivity activity, IDrawerItem item) throws Exception;

		void onAppEvent(DrawerActivity activity, AppEvent event);

		void onActivityCreated(DrawerActivity activity);

		void onWindowFocused(DrawerActivity activity);

		void onInsetsApplied(DrawerActivity activity, int topInset, int bottomInset);
	}

	public static ListCacheResolver cacheResolver;
	/**
	 * Called without a null check when a menu item is selected, so it must be set before the
	 * drawer handles any selection.
	 */
	public static DrawerItemResolver drawerItemResolver;
	public static OnBackResolver backResolver;
	public static DrawerStrategy drawerStrategy;
	public static int themeResId;
	public static IDrawerItem[] drawerItems;
	public static IScreen[] screens;
	public static boolean dualPane;
}
