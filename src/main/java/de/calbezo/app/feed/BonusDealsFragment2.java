/*
 * Shows the user's bonus offers as a selectable list or grid, loaded from the API for the current
 * app variant. loadPage shows the refresh indicator and sends the request. BonusDealsCallback
 * sorts the returned records newest first, hands them to the base list, and replaces the cached
 * copy in DealRepository. getDefaultItems reads that cached copy to fill the list before a load
 * finishes. BonusDealViewHolder binds the image, title and subtitle; on tablets in list mode it
 * also sets the content weight by orientation.
 */
package de.calbezo.app.feed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.app.base.BaseListFragment;
import de.calbezo.app.base.FragmentLoadCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.BonusOffer;
import de.calbezo.core.api.request2.GetBonusDealsRequest;
import de.calbezo.core.api.lists.RecordList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.ui.fragment.PagedListFragment;
import de.calbezo.core.ui.activity.ScreenFactory;

import java.util.Collections;
import java.util.List;

public class BonusDealsFragment2 extends BaseListFragment<BonusOffer> {

    @Override
    public ScreenFactory getPageInfo() {
        return Screen.MY_BONUS_DEAL_DETAILS;
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        // Grid mode picks the grid item layout; the holder below checks the same flag to decide
        // whether to touch layout weights.
        return isGridLayout() ? R.layout.item_bonus_deal_grid : R.layout.item_bonus_deal;
    }

    @Override
    protected PagedListFragment<BonusOffer>.ItemViewHolder createItemHolder(View view, int viewType) {
        return new BonusDealViewHolder(view);
    }

    @Override
    protected void loadPage(boolean reload) {
        showRefresh();
        // createBonusDealsRequest builds the bonus deals request for the current app variant. Its
        // result goes to BonusDealsCallback.
        executeRequest(createBonusDealsRequest());
    }

    /**
     * Protected so a subclass can send the request another way; the callback is always a new
     * BonusDealsCallback bound to this fragment.
     */
    protected void executeRequest(com.octo.android.robospice.request.SpiceRequest<RecordList> bonusDealsRequest) {
        Api.execute(bonusDealsRequest, new BonusDealsCallback(this));
    }

    protected com.octo.android.robospice.request.SpiceRequest<RecordList> createBonusDealsRequest() {
        return new GetBonusDealsRequest(AppVariant.which());
    }

    @Override
    public List<BonusOffer> getDefaultItems() {
        return DealRepository.getMyBonusDeals();
    }

    @Override
    protected boolean isSelectable() {
        return true;
    }

    @Override
    protected boolean isInitialLoading() {
        return true;
    }

    private class BonusDealViewHolder extends PagedListFragment<BonusOffer>.ItemViewHolder {

        private final ImageView imageView;
        private final View progressView;
        private final TextView titleView;
        private final TextView subtitleView;
        private final View contentView;
        private final LinearLayout.LayoutParams contentParams;
        private final LinearLayout.LayoutParams dividerParams;

        private BonusDealViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.ivImage);
            this.progressView = view.findViewById(R.id.progress);
            this.titleView = view.findViewById(R.id.tvTitle);
            this.subtitleView = view.findViewById(R.id.tvSubtitle);
            this.contentView = view.findViewById(R.id.rlContent);
            // Content weights are only adjusted for the tablet list layout
            this.contentParams = BonusDealsFragment2.this.isTablet() && !BonusDealsFragment2.this.isGridLayout() && this.contentView != null
                    ? (LinearLayout.LayoutParams) this.contentView.getLayoutParams()
                    : null;
            View divider = view.findViewById(R.id.vDivider);
            // The divider weight is only tracked when content weights are, so dividerParams is
            // null whenever contentParams is null.
            this.dividerParams = (this.contentParams != null && divider != null)
                    ? (LinearLayout.LayoutParams) divider.getLayoutParams()
                    : null;
        }

        @Override
        public void bindItem(int position, BonusOffer offer) {
            ImageRequest.load(offer.getBestImageUrl(), this.imageView, this.progressView, 0, BonusDealsFragment2.this.getRecyclerView());
            if (this.contentParams != null) {
                // Landscape uses the resource weight as is and portrait uses one more: with a
                // weight of 2, the content gets 2 in landscape and 3 in portrait. The parent is
                // asked for a new layout only when the weight actually changes, so rebinding a
                // recycled row with the same weight causes no relayout.
                int w = AppInfo.getResources().getInteger(R.integer.list_item_content_weight);
                int weight = BonusDealsFragment2.this.isLandscape() ? w : w + 1;
                if (this.contentParams.weight != weight) {
                    this.contentParams.weight = weight;
                    if (this.dividerParams != null) {
                        this.dividerParams.weight = weight;
                    }
                    this.contentView.getParent().requestLayout();
                }
            }
            this.titleView.setText(offer.getTitle());
            this.subtitleView.setText(offer.getSubTitle());
            // The subtitle row collapses when the subtitle is null or empty, so rows without one
            // take no space.
            this.subtitleView.setVisibility(TextUtils.isEmpty(offer.getSubTitle()) ? View.GONE : View.VISIBLE);
        }
    }

    private class BonusDealsCallback extends FragmentLoadCallback<BonusOffer, RecordList> {

        public BonusDealsCallback(PagedListFragment<BonusOffer> fragment) {
            super(fragment);
        }

        @Override
        public void onRequestSuccess(RecordList result) {
            // A null result is treated as an empty list, so the sort, the base callback and the
            // cache all get a list.
            if (null == result) {
                result = new RecordList();
            }
            // Sorts by descending timestamp: records stamped 100, 300 and 200 come out as 300,
            // 200, 100.
            Collections.sort(result, (first, second) -> Long.compare(second.getTimestamp(), first.getTimestamp()));
            super.onRequestSuccess(result);
            // The cache is cleared before storing, so it holds exactly this response; this runs
            // after the base callback, so the list shows the new data first.
            DealRepository.clearBonusDeals();
            DealRepository.storeBonusDeals("my_bonus_deals", result);
        }
    }
}
