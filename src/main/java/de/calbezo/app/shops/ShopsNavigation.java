/*
 * Two-page shops screen with a shops page and a coupons page, each registered with its cache key
 * and tracking event. Details go to SHOP_DETAILS and load next to the list only in landscape.
 */
package de.calbezo.app.shops;

import de.calbezo.app.base.Screen;
import de.calbezo.app.feed.PostListFragment2;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ScreenFactory;

public class ShopsNavigation extends PostListFragment2 {


    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    @Override
    public ScreenFactory getPageInfo() {
        return getDetailScreen();
    }

    @Override
    public Screen getDetailScreen() {
        return Screen.SHOP_DETAILS;
    }

    public Screen getScreen() {
        return Screen.SHOPS;
    }

    @Override
    protected void addPages() {
        // The strings passed here become the cache keys of the two pages.
        addPage(Screen.PAGE_SHOPS, "shops", TrackingEvent.LIST_SHOPS);
        addPage(Screen.PAGE_COUPONS, "coupons", TrackingEvent.LIST_COUPONS);
    }

    @Override
    protected boolean shouldLoadDetails() {
        // In portrait, details are not loaded together with the list.
        return isLandscape();
    }

    @Override
    public String getScreenName() {
        return "Shops";
    }
}
