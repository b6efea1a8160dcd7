/*
 * Container screen for bonus deals that registers one page, the bonus deals list keyed
 * "bonus_deals" with its tracking event, and does not keep its tab bar always visible.
 */
package de.calbezo.app.feed;

import de.calbezo.app.base.Screen;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ScreenFactory;

public class BonusDealsListFragment extends PostListFragment2 {
    @Override
    public ScreenFactory getScreenType() {
        return getBonusPageType();
    }

    public Screen getBonusPageType() {
        return Screen.BONUS_DEALS;
    }

    @Override
    protected void addPages() {
        addPage(Screen.PAGE_BONUS_DEALS, "bonus_deals", TrackingEvent.LIST_BONUS_DEALS);
    }

    @Override
    public String getScreenName() {
        return "Bonus Deals";
    }

    @Override
    public boolean isTabBarAlwaysVisible() {
        return false;
    }
}
