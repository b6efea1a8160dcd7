package de.calbezo.app.base;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.util.SparseArray;
import android.view.MenuItem;

import de.calbezo.app.res.MenuRes;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.SettingsStore;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.ui.base.DrawerItemContract;
import de.calbezo.core.ui.base.ScreenContract;

/**
 * One entry per navigation menu item, with the set of apps it is shown in. Items passed (App[])
 * null are hidden in every app.
 */
public enum DrawerItem implements DrawerItemContract {
    HOME(MenuRes.menu_home, App.HOLIDAY_GURU),
    DEALS(MenuRes.menu_deals),
    USER_DEALS(MenuRes.menu_user_deals, App.MY_TOP_DEALS),
    BONUS_DEALS(MenuRes.menu_bonus_deals, App.DEAL_DOCTOR, App.MY_TOP_DEALS),
    MY_BONUS_DEALS(MenuRes.menu_my_bonus_deals, App.MONSTER_DEALZ),
    TOP_DEALS(MenuRes.menu_top_deals, App.CHINA_GADGETS),
    SHOPS(MenuRes.menu_shops, (App[]) null),
    MAGAZINE(MenuRes.menu_magazine, App.HOLIDAY_GURU),
    RECOMMENDATIONS(MenuRes.menu_recommendations, App.HOLIDAY_GURU),
    FAVORITES(MenuRes.menu_favorites, App.HOLIDAY_GURU),
    FEED(MenuRes.menu_feed, (App[]) null),
    LINKED_SITE(MenuRes.menu_linked_site, (App[]) null),
    LINKED_APP(MenuRes.menu_linked_app, App.CHINA_GADGETS),
    CONSULTING(MenuRes.menu_consulting, App.DEAL_DOCTOR),
    COMMUNITY(MenuRes.menu_community, App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MONSTER_DEALZ),
    PROMOTIONS(MenuRes.menu_promotions, App.HOLIDAY_GURU),
    SHAKE(MenuRes.menu_shake, (App[]) null),
    ACCOUNT(MenuRes.menu_account, App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ),
    SETTINGS(MenuRes.menu_settings),
    PUSH_SETTINGS(MenuRes.menu_push_settings, App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MY_TOP_DEALS, App.HOLIDAY_GURU, App.MONSTER_DEALZ),
    FACEBOOK(MenuRes.menu_facebook),
    RATE(MenuRes.menu_rate),
    SHARE(MenuRes.menu_share),
    CONTACT(MenuRes.menu_contact),
    ABOUT(MenuRes.menu_about, App.CHINA_GADGETS, App.DEAL_DOCTOR, App.HOLIDAY_GURU, App.MY_TOP_DEALS),
    IMPRINT(MenuRes.menu_imprint),
    PUSH_RESULTS(MenuRes.menu_push_results, (App[]) null);

    /**
     * Maps a menu item id to its constant for valueOf(MenuItem).
     */
    private static final SparseArray<DrawerItem> ITEMS = new SparseArray<>();
    private final boolean[] apps = new boolean[App.values().length];
    private final int menuItemId;

    static {
        // Enum constants are built before this block runs, so values() is complete here. If two
        // items shared a menu id, the later one would replace the earlier.
        for (DrawerItem item : values()) {
            ITEMS.put(item.getMenuItemId(), item);
        }
    }

    DrawerItem(int menuItemId, App... apps) {
        this.menuItemId = menuItemId;
        // a null list leaves the item hidden in every app
        if (apps != null) {
            for (App app : apps) {
                this.apps[app.ordinal()] = true;
            }
        }
    }

    /**
     * Without an app list the item is shown in every app.
     */
    DrawerItem(int menuItemId) {
        this(menuItemId, App.values());
    }

    /**
     * Returns null for a menu item that belongs to no constant.
     */
    public static DrawerItem valueOf(MenuItem item) {
        return ITEMS.get(item.getItemId());
    }

    @Override
    public int getMenuItemId() {
        return menuItemId;
    }

    @Override
    public MenuItem getMenuItem(NavigationView navigationView) {
        return navigationView.getMenu().findItem(menuItemId);
    }

    @Override
    public ScreenContract getScreen() {
        // Resolved by name, so only items with a same-named Screen constant map to a screen. For
        // the others, valueOf throws IllegalArgumentException.
        return Screen.valueOf(name());
    }

    @Override
    public Intent toIntent() {
        // Stores the ordinal, so reordering or inserting constants changes which item an existing
        // intent points to.
        return new Intent().putExtra("drawer_item", ordinal());
    }

    @Override
    public boolean isDisplayed() {
        // Per-app flag first. In CHINA_GADGETS, FACEBOOK also needs the context language to be
        // "de" in any case. RECOMMENDATIONS needs the stored language to be exactly "de". The
        // literal is on the left, so a null language yields false instead of throwing.
        return apps[App.which().ordinal()] && (this != FACEBOOK || !App.is(App.CHINA_GADGETS) || "de".equalsIgnoreCase(AppContext.getContext().getLanguage())) && (this != RECOMMENDATIONS || "de".equals(SettingsStore.getInstance().getLanguage()));
    }
}
