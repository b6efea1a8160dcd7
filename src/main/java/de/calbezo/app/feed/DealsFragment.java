/*
 * Builds the tabbed deals screen: addPages chooses which list pages exist for the running
 * AppVariant, and the page at the cached index decides the detail screen, the action button and
 * the category filter dialog. On each page change, onPageSelected checks the matching drawer item.
 * In the MONSTER_DEALZ variant it also rewires the activity's floating button through the
 * ClickableTarget captured in onAttach. Favorite refresh events are routed to page 0, which
 * addPages always fills with the favorites list, and the pager opens on page 1, the first deals
 * page.
 */
package de.calbezo.app.feed;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import de.calbezo.app.R;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.main.CategoryPickerDialog;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.view.ClickableTarget;

import static de.calbezo.core.base.TrackingEvent.NAVIGATETO_BONUSDEALS_VIA_TAB;
import static de.calbezo.core.ui.activity.ActivityEvent.CHECK_DRAWER_ITEM;
import static de.calbezo.core.ui.activity.ActivityEvent.SHOW_SCREEN;

public class DealsFragment extends PostListFragment2 {
    /**
     * Set only when the hosting activity implements ClickableTarget; it stays null otherwise, and
     * onPageSelected then leaves the button untouched.
     */
    private ClickableTarget listener;

    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    @Override
    public ScreenFactory getPageInfo() {
        return getDetailScreen();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof ClickableTarget) this.listener = (ClickableTarget) activity;
    }

    @Override
    public Screen getDetailScreen() {
        // Details open as MY_BONUS_DEAL_DETAILS only from the my-bonus-deals page; every other
        // page, including a null page item, yields POST_DETAILS.
        return getPageItem(getCachedIndex()) == Screen.PAGE_MY_BONUS_DEALS ? Screen.MY_BONUS_DEAL_DETAILS : Screen.POST_DETAILS;
    }

    public Screen getScreen() {
        return Screen.DEALS;
    }

    @Override
    public boolean hasActionButton() {
        // The MEIN_BABY_123 variant never shows the button. Otherwise only the favorites, bonus
        // and top deals pages defer to the base class; all other pages, and a null page, show it.
        if (AppVariant.is(AppVariant.MEIN_BABY_123)) return false;
        Screen pageType = (Screen) getPageItem(getCachedIndex());
        if (pageType != null)
            switch (pageType) {
                case PAGE_FAVORITES:
                case PAGE_BONUS_DEALS:
                case PAGE_TOP_DEALS:
                    return super.hasActionButton();
            }
        return true;
    }

    @Override
    protected void addPages() {
        addPage(Screen.PAGE_FAVORITES, "favorites", TrackingEvent.LIST_FAVORITES);
        // Variants with category support get the categorized list in this second slot, which
        // getInitialPage selects. The favorites page must stay first because handleNavigation
        // sends REFRESH_FAVORITES to index 0.
        addPage(AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.CHINA_GADGETS, AppVariant.MONSTER_DEALZ) ? Screen.PAGE_CATEGORIZED_DEALS : Screen.PAGE_DEALS, "deals", TrackingEvent.LIST_DEALS);
        if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.CHINA_GADGETS, AppVariant.MONSTER_DEALZ, AppVariant.MY_TOP_DEALS))
            addPage(Screen.PAGE_USER_DEALS, "user_deals", TrackingEvent.LIST_USER_DEALS);
        if (AppVariant.is(AppVariant.DEAL_DOCTOR)) {
            addPage(Screen.PAGE_FREE_DEALS, "free_deals", TrackingEvent.LIST_FREE_DEALS);
            addPage(Screen.PAGE_BONUS_DEALS, "bonus_deals", TrackingEvent.LIST_BONUS_DEALS);
        } else if (AppVariant.is(AppVariant.CHINA_GADGETS)) {
            addPage(Screen.PAGE_TOP_DEALS, "top_deals", TrackingEvent.LIST_TOP_DEALS);
        } else if (AppVariant.is(AppVariant.MONSTER_DEALZ)) {
            addPage(Screen.PAGE_MY_BONUS_DEALS, "my_bonus_deals", TrackingEvent.LIST_BONUS_DEALS);
        } else if (AppVariant.is(AppVariant.MEIN_BABY_123)) {
            addPage(Screen.PAGE_DEALS, "free_deals", TrackingEvent.LIST_FREE_DEALS);
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        Screen pageType = (Screen) getPageItem(position);
        // An unknown position falls back to the plain deals page, so the default case checks the
        // general deals drawer item.
        if (pageType == null) pageType = Screen.PAGE_DEALS;
        // In MONSTER_DEALZ the button defaults to opening the community chat. The switch below
        // replaces that click target and icon on the my-bonus-deals and user-deals pages.
        boolean hasListener = AppVariant.is(AppVariant.MONSTER_DEALZ) && listener != null;
        if (hasListener) {
            listener.setClickListener(this::onChatClicked);
            listener.setStyle(R.drawable.ic_chat_bubble_outline_30dp);
        }
        switch (pageType) {
            case PAGE_BONUS_DEALS:
                NAVIGATETO_BONUSDEALS_VIA_TAB.track();
                navigateIfActive(CHECK_DRAWER_ITEM, DrawerItem.BONUS_DEALS.toIntent());
                break;
            case PAGE_TOP_DEALS:
                navigateIfActive(CHECK_DRAWER_ITEM, DrawerItem.TOP_DEALS.toIntent());
                break;
            case PAGE_MY_BONUS_DEALS:
                NAVIGATETO_BONUSDEALS_VIA_TAB.track();
                if (hasListener) {
                    listener.setClickListener(this::onHelpClicked);
                    listener.setStyle(R.drawable.ic_question_mark_24dp);
                }
                navigateIfActive(CHECK_DRAWER_ITEM, DrawerItem.MY_BONUS_DEALS.toIntent());
                break;
            case PAGE_USER_DEALS:
                if (hasListener) {
                    listener.setClickListener(this::onSubmitClicked);
                    listener.setStyle(R.drawable.ic_add_24dp);
                }
                // If the user-deals drawer item is hidden, there is nothing to check for it, so
                // control falls into the default case.
                if (DrawerItem.USER_DEALS.isDisplayed()) {
                    navigateIfActive(CHECK_DRAWER_ITEM, DrawerItem.USER_DEALS.toIntent());
                    break;
                }
                // falls through to the general deals drawer item
            default:
                navigateIfActive(CHECK_DRAWER_ITEM, DrawerItem.DEALS.toIntent());
                break;
        }
    }

    private void onChatClicked(View view) {
        // Unlike the other two handlers, chat is posted to active activities through the screen
        // host instead of going through navigateIfActive.
        SHOW_SCREEN.postToActiveActivities(getScreenHost(), Screen.COMMUNITY.toIntent());
    }

    private void onHelpClicked(View view) {
        navigateIfActive(SHOW_SCREEN, Screen.BONUS_DEALS_HELP.toIntent());
    }

    private void onSubmitClicked(View view) {
        navigateIfActive(SHOW_SCREEN, Screen.SUBMIT_DEAL.toIntent());
    }

    @Override
    protected synchronized void handleNavigation(ActivityEvent action, Intent extras) {
        switch (action) {
            case REFRESH_FAVORITES:
                // Favorite changes go to the page at index 0, the favorites list added first in
                // addPages; every other event keeps the base handling.
                sendEvent(0, action, extras);
                break;
            default:
                super.handleNavigation(action, extras);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter_categories) {
            // The filter item opens a category picker keyed by the current page: user deals use
            // "userdealcat" and categorized deals use "category". On any other page, the item is
            // passed on to the base class.
            Screen page = (Screen) getPageItem(getCachedIndex());
            if (page == Screen.PAGE_USER_DEALS) {
                getScreenHost().showDialog(CategoryPickerDialog.newInstance("userdealcat"));
                return true;
            } else if (page == Screen.PAGE_CATEGORIZED_DEALS) {
                getScreenHost().showDialog(CategoryPickerDialog.newInstance("category"));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getInitialPage() {
        // Index 1 is the deals page that addPages adds second.
        return 1;
    }

    @Override
    public String getScreenName() {
        return "Deals";
    }
}
