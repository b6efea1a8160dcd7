/*
 * Hosts the details screen for the user's bonus deals inside a DetailActivity that has a comments
 * controller. The controller is created in onCreate after super, and later callbacks use it.
 * Configuration changes re-prepare its sheet, the back key first tries to collapse comments, and
 * every action event reaches it before the base handling. When a detail is selected, the offer is
 * looked up first among the user's bonus deals and then among all bonus deals, bound to the
 * controller, and its title is shown in the collapsing toolbar.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.CommentsController;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.BonusOffer;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.DetailActivity;
import de.calbezo.core.ui.activity.ScreenFactory;

public class MyBonusDealDetailActivity extends DetailActivity {
    private CommentsController communityHelper;

    @Override
    protected ScreenFactory createFragment(String kind) {
        // The kind argument is ignored; this activity always creates MY_BONUS_DEAL_DETAILS.
        return getPageType(kind);
    }

    protected Screen getPageType(String kind) {
        return Screen.MY_BONUS_DEAL_DETAILS;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_detail;
    }

    @Override
    protected int getBackIconRes() {
        return super.getBackIconRes();
    }

    @Override
    public int getToolbarColor() {
        return super.getToolbarColor();
    }

    @Override
    protected void initialize() {
        // A window feature can only be requested before content is added, so this hook has to run
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.communityHelper = new CommentsController(this);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.communityHelper.prepareSheet();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded comment sheet, and only falls through to the default
        // back behaviour when nothing was collapsed.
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
        // The user's own bonus deals are searched first, and the general bonus deal list is the
        // fallback.
        BonusOffer item = DealRepository.findMyBonusDeal(id);
        if (item == null) {
            item = DealRepository.findBonusDeal(id);
        }
        if (item != null) {
            this.communityHelper.bindBonusDeal(page, item);
        }
        if (getCollapsingToolbar() != null) {
            // An offer that is found in neither list leaves the toolbar title empty.
            getCollapsingToolbar().setTitle(item != null ? item.getTitle() : "");
        }
    }
}
