/*
 * Each constant carries a title, icon and color resource, the page it opens, and one flag per
 * AppVariant ordinal for the variants that show it. The four-argument constructor enables every
 * variant, listed variants enable only those, and a null array enables none. isDisplayed looks up
 * the running variant. getDrawerItem pairs the constant with the DrawerItem of the same name.
 */
package de.calbezo.app.base;

import de.calbezo.app.R;
import de.calbezo.core.api.AppVariant;

/**
 * A dedicated main menu item. Associates menu {@link DrawerItem}s with pages from the {@link Screen} enum.
 */
public enum MainMenuItem {
    DEALS(R.string.menu_deals, R.drawable.ic_loyalty_24dp, R.color.tab_deals, Screen.PAGE_DEALS),
    BONUS_DEALS(R.string.menu_bonus_deals, R.drawable.ic_bonus_deals_24dp, R.color.tab_deals, Screen.PAGE_BONUS_DEALS, AppVariant.MY_TOP_DEALS),
    MAGAZINE(R.string.menu_magazine, R.drawable.ic_import_contacts_24dp, R.color.tab_magazine, Screen.PAGE_MAGAZINE, AppVariant.DEAL_DOCTOR, AppVariant.MEIN_BABY_123),
    // no apps given: not displayed in any app
    SHOPS(R.string.menu_shops, R.drawable.ic_redeem_24dp, R.color.tab_coupons, Screen.PAGE_COUPONS, (AppVariant[]) null),
    /**
     * ACCOUNT has no initial page, so getInitialPage returns null for it.
     */
    ACCOUNT(R.string.menu_account, R.drawable.ic_account_circle_24dp, R.color.tab_community, null, AppVariant.MY_TOP_DEALS, AppVariant.MEIN_BABY_123),
    COMMUNITY(R.string.menu_chat, R.drawable.ic_question_answer_24dp, R.color.tab_community, Screen.PAGE_CHAT, AppVariant.DEAL_DOCTOR, AppVariant.CHINA_GADGETS),
    FEED(R.string.menu_feed, R.drawable.ic_favorite_24dp, R.color.tab_feed, Screen.PAGE_FEED, AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS);

    private final int titleId;
    private final int iconId;
    private final int colorId;
    private final Screen initialPage;
    /**
     * Indexed by AppVariant.ordinal(), and every entry starts false until the constructor sets it.
     */
    private final boolean[] apps = new boolean[AppVariant.values().length];

    private MainMenuItem(final int titleId, final int iconId, final int colorId, final Screen initialPage) {
        this(titleId, iconId, colorId, initialPage, AppVariant.values());
    }

    private MainMenuItem(final int titleId, final int iconId, final int colorId, final Screen initialPage,
            final AppVariant... apps) {
        this.titleId = titleId;
        this.iconId = iconId;
        this.colorId = colorId;
        this.initialPage = initialPage;
        if (apps != null) {
            for (AppVariant app : apps) {
                // Listing the same variant twice just sets the same flag again.
                this.apps[app.ordinal()] = true;
            }
        }
    }

    public DrawerItem getDrawerItem() {
        // valueOf throws IllegalArgumentException if DrawerItem has no constant with exactly this
        // name, so the two enums must keep matching names.
        return DrawerItem.valueOf(name());
    }

    public int getTitleId() {
        return titleId;
    }

    public int getIconId() {
        return iconId;
    }

    public int getColorId() {
        return colorId;
    }

    public Screen getInitialPage() {
        // When AppVariant.is reports DEAL_DOCTOR or CHINA_GADGETS, DEALS opens
        // PAGE_CATEGORIZED_DEALS instead of PAGE_DEALS.
        if (initialPage == Screen.PAGE_DEALS && AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.CHINA_GADGETS)) {
            return Screen.PAGE_CATEGORIZED_DEALS;
        }
        return initialPage;
    }

    public boolean isDisplayed() {
        // The result depends on the variant reported at call time, not on the one present when the
        // enum was built.
        return apps[AppVariant.which().ordinal()];
    }
}
