package de.calbezo.core.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.MenuItem;

/**
 * <p>Static configuration shared by the activities.</p>
 *
 * <h3>Keys:</h3>
 * <ul>
 *     <li>{@link #transitionsEnabled}</li>
 *     <li>{@link #navItems}</li>
 *     <li>{@link #fragmentFactories}</li>
 *     <li>{@link #detailActivityClass}</li>
 *     <li>{@link #callbacks}</li>
 *     <li>{@link #selectedIndex}</li>
 *     <li>{@link #cacheDurationProvider}</li>
 *     <li>{@link #backInterceptor}</li>
 * </ul>
 */

public final class ActivityConfig {
    /**
     * Defaults to false. The other fields stay null or zero until assigned.
     */
    public static boolean transitionsEnabled = false;

    public static DrawerItem[] navItems;

    public static ScreenFactory[] fragmentFactories;

    /**
     * Activity which a detail screen starts for a chosen navigation item.
     */
    public static Class<? extends Activity> detailActivityClass;

    /**
     * Hooks for DrawerActivity instances. The field below stays null until set.
     */
    public interface ActivityCallbacks {
        void onSizeChanged(DrawerActivity activity, int width, int height);
        void onActivityShown(DrawerActivity activity);
        void onActivityHidden(DrawerActivity activity);
        boolean onNavItemTouched(DrawerActivity activity, DrawerItem id, Point location);
        void onEvent(DrawerActivity activity, ActivityEvent event, Intent intent);
    }

    /**
     * Callbacks for navigation events, size changes, etc.
     */
    public static ActivityCallbacks callbacks;

    public static int selectedIndex;

    /**
     * Returning true consumes the back press. DetailActivity then skips both its fragment and the
     * default handling.
     */
    public interface BackInterceptor {
        boolean intercept();
    }

    /**
     * Marks a {@link BackInterceptor} which can catch back press before the
     * activity gets to handle it.
     */
    public static BackInterceptor backInterceptor;

    /**
     * Maps a menu item to a navigation item.
     */
    public static MenuItemMapper menuItemMapper;

    public interface MenuItemMapper {
        DrawerItem map(MenuItem item);
    }

    public interface CacheDurationProvider {
        long getCacheDuration(String key);
    }

    /**
     * Gives the cache duration in milliseconds for a cache key.
     */
    public static CacheDurationProvider cacheDurationProvider;
}
