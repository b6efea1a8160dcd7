/*
 * Hosts the post detail screen in a DetailActivity and wires a comments controller into it. The
 * controller is created in onCreate and then receives configuration changes, back presses and
 * every action event before the base class. Toolbar styling depends on the app variant.
 * onDetailSelected looks the post up, first in the page's list and then globally, and then sets
 * the scrims, title and background, marks the push as viewed, and hands the post to the comments
 * controller. Hiding the fragment finishes the activity.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.CommentsController;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.DetailActivity;
import de.calbezo.core.ui.activity.ScreenFactory;

public class PostDetailActivity extends DetailActivity {
    private CommentsController communityHelper;

    @Override
    protected ScreenFactory createFragment(String kind) {
        return getPageType(kind);
    }

    protected Screen getPageType(String kind) {
        return Screen.POST_DETAILS;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_detail;
    }

    @Override
    protected int getBackIconRes() {
        // HOLIDAY_GURU uses a white back arrow and a white toolbar color; the other variants keep
        // the base values.
        return AppVariant.is(AppVariant.HOLIDAY_GURU) ? R.drawable.ic_arrow_back_white_24dp : super.getBackIconRes();
    }

    @Override
    public int getToolbarColor() {
        return AppVariant.is(AppVariant.HOLIDAY_GURU) ? android.R.color.white : super.getToolbarColor();
    }

    @Override
    protected void initialize() {
        // HOLIDAY_GURU and MY_TOP_DEALS do not request the action bar overlay.
        if (AppVariant.isNot(AppVariant.HOLIDAY_GURU, AppVariant.MY_TOP_DEALS)) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.communityHelper = new CommentsController(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.communityHelper.prepareSheet();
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
        switch (event) {
            // REFRESH_FAVORITES is marked pending with its data before the base handling. All
            // other events pass through unchanged.
            case REFRESH_FAVORITES:
                event.setPending(data);
                break;
            default:
                break;
        }
        super.onAction(event, data);
    }

    @Override
    protected boolean isShakeEnabled() {
        return AppVariant.is(AppVariant.CHINA_GADGETS);
    }

    @Override
    protected void onShake() {
        PostHelper.loadPostById(-1L, this);
    }

    @Override
    protected int getImageMinHeight() {
        // When the text extra is "bonus_deals", the bonus-specific minimum image height from
        // resources is used.
        return TextUtils.equals(getTextExtra(), "bonus_deals") ? AppInfo.getResources().getDimensionPixelSize(R.dimen.detail_image_min_height_bonus) : super.getImageMinHeight();
    }

    @Override
    public void onFragmentHidden() {
        // Hiding the fragment closes this activity. The portrait subclass overrides this and does
        // nothing.
        finish();
    }

    @Override
    protected void onDetailSelected(String page, long id) {
        // The page's own list is searched first, then the global post lookup.
        Deal deal = DealRepository.findPostIn(page, id);
        if (deal == null) {
            deal = DealRepository.findPost(id);
        }
        // isBonus is false when no deal was found.
        boolean isBonus = deal != null && deal.isBonus();
        if (getCollapsingToolbar() != null) {
            boolean hasNoImage = deal != null && deal.hasNoImage();
            // Without an image both scrims go. Bonus deals also drop the bottom scrim.
            getScrimTop().setVisibility(hasNoImage ? View.GONE : View.VISIBLE);
            getScrimBottom().setVisibility((isBonus || hasNoImage) ? View.GONE : View.VISIBLE);
            if (!isBonus) {
                // Newlines become spaces, so "Deal\nToday" shows as "Deal Today". The background
                // is primary for imageless posts and transparent otherwise. Bonus deals leave the
                // title and background untouched.
                getCollapsingToolbar().setTitle(deal == null ? "" : deal.getTitle().replace('\n', ' '));
                getCollapsingToolbar().setBackgroundColor(AppInfo.getColor(hasNoImage ? R.color.primary : android.R.color.transparent));
            }
        } else if (getToolbar() != null && AppVariant.is(AppVariant.MY_TOP_DEALS)) {
            getToolbar().setTitle(deal == null ? "" : deal.getTitle().replace('\n', ' '));
            getToolbar().setBackgroundColor(AppInfo.getColor(R.color.primary));
            getToolbar().setTitleTextColor(AppInfo.getColor(R.color.title));
        }
        if (deal != null) {
            // Only a post that was found is marked as push-viewed.
            DealRepository.onPushViewed(deal);
        }
        // The deal passed here may be null when the lookups failed.
        this.communityHelper.setCommentsItem(page, deal);
    }

    protected final boolean isCommentsExpanded() {
        // Read by the portrait subclass in finish to report the state of the comment sheet.
        return this.communityHelper.isExpanded();
    }
}
