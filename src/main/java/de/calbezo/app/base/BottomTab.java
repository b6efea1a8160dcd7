/*
 * Describes each bottom navigation tab: its title, icon and color resource ids, the Screen it
 * opens first, and the AppVariants in which it appears. The constructor fills a per-constant flag
 * array indexed by AppVariant ordinal, and isDisplayed reads it for the running variant.
 */
package de.calbezo.app.base;

import de.calbezo.app.R;
import de.calbezo.core.api.AppVariant;

public enum BottomTab {
    DEALS(
            R.string.menu_deals,
            R.drawable.ic_loyalty_24dp,
            R.color.tab_deals,
            Screen.PAGE_DEALS
    ),
    BONUS_DEALS(
            R.string.menu_bonus_deals,
            R.drawable.ic_bonus_deals_24dp,
            R.color.tab_deals,
            Screen.PAGE_BONUS_DEALS,
            AppVariant.MY_TOP_DEALS
    ),
    MAGAZINE(
            R.string.menu_magazine,
            R.drawable.ic_import_contacts_24dp,
            R.color.tab_magazine,
            Screen.PAGE_MAGAZINE,
            AppVariant.DEAL_DOCTOR
    ),
    /**
     * The cast makes null the whole varargs array; an uncast null would become a one-element array
     * and throw at app.ordinal().
     */
    SHOPS(
            R.string.menu_shops,
            R.drawable.ic_redeem_24dp,
            R.color.tab_coupons,
            Screen.PAGE_COUPONS,
            (AppVariant[]) null
    ),
    /**
     * initialPage is null here, so getInitialPage returns null for this tab.
     */
    ACCOUNT(
            R.string.menu_account,
            R.drawable.ic_account_circle_24dp,
            R.color.tab_community,
            null,
            AppVariant.MY_TOP_DEALS
    ),
    COMMUNITY(
            R.string.menu_chat,
            R.drawable.ic_question_answer_24dp,
            R.color.tab_community,
            Screen.PAGE_CHAT,
            AppVariant.DEAL_DOCTOR,
            AppVariant.CHINA_GADGETS
    ),
    FEED(
            R.string.menu_feed,
            R.drawable.ic_favorite_24dp,
            R.color.tab_feed,
            Screen.PAGE_FEED,
            AppVariant.DEAL_DOCTOR
    );

    /**
     * One flag per AppVariant ordinal, sized from AppVariant.values(), so every AppVariant has a slot.
     */
    private final boolean[] apps = new boolean[AppVariant.values().length];
    private final int titleId;
    private final int iconId;
    private final int colorId;
    private final Screen initialPage;

    BottomTab(int titleId, int iconId, int colorId, Screen initialPage, AppVariant... apps) {
        this.titleId = titleId;
        this.iconId = iconId;
        this.colorId = colorId;
        this.initialPage = initialPage;
        // a null list leaves the tab hidden in every app
        if (apps != null) {
            for (AppVariant app : apps) {
                this.apps[app.ordinal()] = true;
            }
        }
    }

    /**
     * Used by DEALS: passing every AppVariant sets every flag, so the tab shows in all variants.
     */
    BottomTab(int titleId, int iconId, int colorId, Screen initialPage) {
        this(titleId, iconId, colorId, initialPage, AppVariant.values());
    }

    /**
     * Resolves by constant name, so each tab needs a DrawerItem of the same name or valueOf throws
     * IllegalArgumentException.
     */
    public DrawerItem getDrawerItem() {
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

    /**
     * Only the deals page is swapped: DEALS opens PAGE_CATEGORIZED_DEALS when AppVariant.is
     * reports DEAL_DOCTOR or CHINA_GADGETS, and every other case returns the stored page.
     */
    public Screen getInitialPage() {
        return initialPage == Screen.PAGE_DEALS && AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.CHINA_GADGETS) ? Screen.PAGE_CATEGORIZED_DEALS : initialPage;
    }

    /**
     * COMMUNITY, for example, set two flags, so this is true only when AppVariant.which() is
     * DEAL_DOCTOR or CHINA_GADGETS.
     */
    public boolean isDisplayed() {
        return apps[AppVariant.which().ordinal()];
    }
}
