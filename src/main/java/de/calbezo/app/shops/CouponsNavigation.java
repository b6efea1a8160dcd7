/*
 * Post list page for coupons: its screen type is PAGE_COUPONS, its page info and detail screen are
 * SHOP_DETAILS, and no view type spans the full row.
 */
package de.calbezo.app.shops;

import de.calbezo.app.base.Screen;
import de.calbezo.app.feed.PostListFragment;
import de.calbezo.core.ui.activity.ScreenFactory;

public class CouponsNavigation extends PostListFragment {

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

    @Override
    public Screen getScreen() {
        return Screen.PAGE_COUPONS;
    }

    @Override
    protected boolean isFullSpan(int viewType) {
        // Every item takes a single grid span, whatever its view type.
        return false;
    }

}
