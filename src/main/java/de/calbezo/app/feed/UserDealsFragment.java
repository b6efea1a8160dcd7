/*
 * Variant of the category deals list for user deals, built on its own "userdealcat" category set.
 * In the CHINA_GADGETS variant the spinner header and the saved selection are turned off.
 */
package de.calbezo.app.feed;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.ui.activity.ScreenFactory;

public class UserDealsFragment extends DealsFragment2 {
    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_USER_DEALS;
    }

    @Override
    protected int getTitleResourceId() {
        // Returning 0 in CHINA_GADGETS means restoreSelectedCategory and onItemSelected never read
        // or store a preference.
        return AppVariant.is(AppVariant.CHINA_GADGETS) ? 0 : R.string.key_user_deals_category;
    }

    @Override
    protected int getItemLayoutResId(int itemType) {
        switch (itemType) {
            // Spinner header
            case VIEW_TYPE_HEADER:
                // Other variants and item types fall through to the call below.
                if (AppVariant.is(AppVariant.CHINA_GADGETS)) {
                    return R.layout.item_action_button;
                }
        }
        return super.getItemLayoutResId(itemType);
    }

    @Override
    protected int getAllTitleResourceId() {
        return R.string.all_user_deals;
    }

    @Override
    protected int getHeaderCount() {
        // With no header row, no spinner is created in CHINA_GADGETS.
        return AppVariant.is(AppVariant.CHINA_GADGETS) ? 0 : super.getHeaderCount();
    }

    @Override
    protected String getCategoryKey() {
        // Spinner categories, the 'All' title lookup and tracking labels all use this key.
        return "userdealcat";
    }
}
