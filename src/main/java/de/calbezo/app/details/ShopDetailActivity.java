/*
 * Hosts the shop detail screen, which works from either a shop category or a deal. When the page
 * is "shops", the id selects a category directly. Otherwise the id selects a deal, and the
 * category is that deal's shop term. The comments controller receives the deal when one was found,
 * or else the shop category, and the collapsing toolbar shows the category title. The activity
 * finishes in landscape, and the MY_TOP_DEALS variant recolors the toolbar and scrims.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.CommentsController;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.DetailActivity;
import de.calbezo.core.ui.activity.ScreenFactory;

public class ShopDetailActivity extends DetailActivity {
    private CommentsController communityHelper;
    @Override
    protected ScreenFactory createFragment(String kind) {
        return getPageType(kind);
    }

    protected Screen getPageType(String kind) {
        return Screen.SHOP_DETAILS;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_detail;
    }

    @Override
    protected int getBackIconRes() {
        // MY_TOP_DEALS uses a white back arrow and white toolbar color; the other variants keep
        // the base values.
        return AppVariant.is(AppVariant.MY_TOP_DEALS) ? R.drawable.ic_arrow_back_white_24dp : super.getBackIconRes();
    }

    @Override
    public int getToolbarColor() {
        return AppVariant.is(AppVariant.MY_TOP_DEALS) ? android.R.color.white : super.getToolbarColor();
    }

    @Override
    protected void initialize() {
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.communityHelper = new CommentsController(this);
        if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
            // In MY_TOP_DEALS the collapsing toolbar is used without a null check, so that
            // variant's layout must provide one. Its status bar scrim becomes transparent and its
            // content scrim uses the input background color.
            getCollapsingToolbar().setStatusBarScrimColor(AppInfo.getColor(android.R.color.transparent));
            getCollapsingToolbar().setContentScrimColor(AppInfo.getColor(R.color.inputBackground));
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Landscape is not supported here; the activity finishes on resume or after a rotation.
        if (isLandscape()) {
            finish();
        }
    }
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The sheet is re-prepared before the landscape check that may finish the activity.
        this.communityHelper.prepareSheet();
        if (isLandscape()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!this.communityHelper.collapseComments()) {
            super.onBackPressed();
        }
    }

    @Override
    protected synchronized void onAction(ActivityEvent event, Intent data) {
        this.communityHelper.handleEvent(event, data);
        super.onAction(event, data);
    }

    @Override
    protected void onDetailSelected(String page, long id) {
        // page must not be null, because equals is called on it.
        boolean isShopsDetailRequest = page.equals("shops");
        Category category = null;
        Deal deal;
        if (isShopsDetailRequest) {
            // In the shops branch the id is a category key for that page, and no deal is involved.
            category = DealRepository.getCategoryMap(page).get(id);
            deal = null;
        } else {
            deal = DealRepository.findPostIn(page, id);
            if (deal == null) {
                deal = DealRepository.findPost(id);
            }
            if (deal != null) {
                // For a deal, the shop term becomes the category used for the title.
                category = deal.getShopTerm();
            }
        }
        // A found deal gets deal comments. Otherwise the shop item is set with the category, which
        // may be null.
        if (deal != null) {
            this.communityHelper.setCommentsItem(page, deal);
        } else {
            this.communityHelper.setShopItem(page, category);
        }
        if (getCollapsingToolbar() != null) {
            // The title falls back to empty when there is no category.
            getCollapsingToolbar().setTitle(category != null ? category.getTitle() : "");
            if (AppVariant.is(AppVariant.MY_TOP_DEALS)) {
                // MY_TOP_DEALS schedules a height update after the title changes.
                scheduleHeightUpdate();
            }
        }
    }
}
