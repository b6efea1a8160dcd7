/*
 * Defines the navigation drawer entries, each tied to a menu resource id and to the AppVariants
 * that show it. A static SparseArray built from all constants maps menu ids back to items, so a
 * tapped MenuItem resolves through valueOf(MenuItem). Each item finds its Screen by sharing its
 * constant name. isDisplayed combines the variant flags with locale and country checks for two
 * items.
 */
package de.calbezo.app.base;

import android.content.Intent;
import com.google.android.material.navigation.NavigationView;
import android.util.SparseArray;
import android.view.MenuItem;

import de.calbezo.app.R;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.activity.ScreenFactory;

public enum DrawerItem implements de.calbezo.core.ui.activity.DrawerItem {
    HOME(R.id.menu_home, AppVariant.HOLIDAY_GURU),
    BOOKING(R.id.menu_booking, AppVariant.HOLIDAY_GURU),
    DEALS(R.id.menu_deals),
    USER_DEALS(R.id.menu_user_deals, AppVariant.MY_TOP_DEALS),
    BONUS_DEALS(R.id.menu_bonus_deals, AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS),
    MY_BONUS_DEALS(R.id.menu_my_bonus_deals, AppVariant.MONSTER_DEALZ),
    TOP_DEALS(R.id.menu_top_deals, AppVariant.CHINA_GADGETS),
    SHOPS(R.id.menu_shops, (AppVariant[]) null),
    MAGAZINE(R.id.menu_magazine, AppVariant.HOLIDAY_GURU),
    RECOMMENDATIONS(R.id.menu_recommendations, AppVariant.HOLIDAY_GURU),
    FAVORITES(R.id.menu_favorites, AppVariant.HOLIDAY_GURU),
    FEED(R.id.menu_feed, (AppVariant[]) null),
    LINKED_SITE(R.id.menu_linked_site, (AppVariant[]) null),
    LINKED_APP(R.id.menu_linked_app, AppVariant.CHINA_GADGETS),
    CONSULTING(R.id.menu_consulting, AppVariant.DEAL_DOCTOR),
    COMMUNITY(R.id.menu_community, AppVariant.DEAL_DOCTOR, AppVariant.CHINA_GADGETS, AppVariant.MONSTER_DEALZ),
    PROMOTIONS(R.id.menu_promotions, AppVariant.HOLIDAY_GURU),
    SHAKE(R.id.menu_shake, (AppVariant[]) null),
    ACCOUNT(R.id.menu_account, AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.MONSTER_DEALZ),
    SETTINGS(R.id.menu_settings),
    PUSH_SETTINGS(R.id.menu_push_settings, AppVariant.DEAL_DOCTOR, AppVariant.CHINA_GADGETS, AppVariant.MY_TOP_DEALS, AppVariant.HOLIDAY_GURU, AppVariant.MONSTER_DEALZ),
    FACEBOOK(R.id.menu_facebook),
    RATE(R.id.menu_rate),
    SHARE(R.id.menu_share),
    CONTACT(R.id.menu_contact),
    ABOUT(R.id.menu_about, AppVariant.CHINA_GADGETS, AppVariant.DEAL_DOCTOR, AppVariant.HOLIDAY_GURU, AppVariant.MY_TOP_DEALS),
    IMPRINT(R.id.menu_imprint),
    PRIVACY_POLICY(R.id.menu_privacy_policy),
    PUSH_RESULTS(R.id.menu_push_results, (AppVariant[]) null);

    /**
     * Filled by the static block below, which runs after every constant exists; if two constants
     * shared an id, the later would overwrite the earlier.
     */
    private static final SparseArray<DrawerItem> ITEMS = new SparseArray<>();
    private final boolean[] apps = new boolean[AppVariant.values().length];
    private final int menuItemId;

    static {
        for (DrawerItem item : values()) {
            ITEMS.put(item.getMenuItemId(), item);
        }
    }

    DrawerItem(int menuItemId, AppVariant... apps) {
        this.menuItemId = menuItemId;
        // a null list leaves the item hidden in every app
        if (apps != null) {
            for (AppVariant app : apps) {
                this.apps[app.ordinal()] = true;
            }
        }
    }

    /**
     * Delegating with AppVariant.values() sets every flag, so items such as DEALS and SETTINGS
     * show in all variants.
     */
    DrawerItem(int menuItemId) {
        this(menuItemId, AppVariant.values());
    }

    /**
     * Returns null for an id not in ITEMS.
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

    /**
     * Looks up the Screen of the same name, so renaming either side breaks the match.
     */
    @Override
    public ScreenFactory getScreen() {
        return Screen.valueOf(name());
    }

    /**
     * Stores the ordinal under "drawer_item", so decoding depends on constant order.
     */
    @Override
    public Intent toIntent() {
        return new Intent().putExtra("drawer_item", ordinal());
    }

    /**
     * Beyond the variant flag, FACEBOOK in CHINA_GADGETS also needs a "de" locale language,
     * ignoring case, and RECOMMENDATIONS needs country code exactly "de". For example, FACEBOOK
     * with an English locale in CHINA_GADGETS is hidden. Calling equals on the literal makes a
     * null country code hide the item instead of throwing.
     */
    @Override
    public boolean isDisplayed() {
        return apps[AppVariant.which().ordinal()] && (this != FACEBOOK || !AppVariant.is(AppVariant.CHINA_GADGETS) || "de".equalsIgnoreCase(AppInfo.getLocale().getLanguage())) && (this != RECOMMENDATIONS || "de".equals(CountryDao.getCountryCode()));
    }
}
