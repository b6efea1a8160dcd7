/*
 * Lists the posts named by the last push notification, fetched by id in pages of 15, with a
 * back-to-deals button in the header and footer view types. onCreate takes the pending push ids
 * once and clears the push caches, so afterwards the ids live only in pushIds. With no ids,
 * onResume sends the user straight to the deals screen. The toolbar title shows how many new deals
 * there are.
 */
package de.calbezo.app.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.request2.GetPostsRequest;
import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.fragment.PagedListFragment;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ScreenFactory;

import java.util.List;

public class PushResultsFragment extends PostListFragment {

    private class BackToDealsViewHolder extends PagedListFragment<Deal>.BlankViewHolder {

        private BackToDealsViewHolder(View view) {
            super(view);
            TextView actionButton = view.findViewById(R.id.bAction);
            actionButton.setText(R.string.back_to_deals);
            actionButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Leaves for the main deals screen, the same target onResume uses when there are no
            // ids.
            PushResultsFragment.this.navigateIfActive(ActivityEvent.SHOW_SCREEN, Screen.DEALS.toIntent());
        }
    }

    private List<Long> pushIds;

    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    @Override
    public Screen getScreen() {
        return Screen.PUSH_RESULTS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.pushIds = DealRepository.getPushNewPostIds();
        // The ids are read into pushIds before the pending push list is cleared, and the posts
        // cached under getCacheKey are dropped before any load.
        DealRepository.clearPosts(getCacheKey());
        DealRepository.clearPushNewPosts();
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        switch (viewType) {
            // The header and footer view types both render the "back to deals" action button.
            case VIEW_TYPE_HEADER:
            case VIEW_TYPE_FOOTER:
                return R.layout.item_action_button;
            default:
                return super.getItemLayoutResId(viewType);
        }
    }

    @Override
    protected PagedListFragment<Deal>.ItemViewHolder createItemHolder(View view, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_HEADER:
            case VIEW_TYPE_FOOTER:
                return new BackToDealsViewHolder(view);
            default:
                return super.createItemHolder(view, viewType);
        }
    }

    @Override
    protected void onItemClick(View view, int position) {
        // Tracks the clicked item's string form with the push view event before the base click
        // handling runs.
        TrackingEvent.PUSH_VIEW.track(getItems().get(position).toString());
        super.onItemClick(view, position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The plural form follows the id count: one id picks the singular form, and 4 ids pick the
        // plural with 4 inserted.
        getToolbar().setTitle(AppInfo.getResources().getQuantityString(R.plurals.new_deals, this.pushIds.size(), Integer.valueOf(this.pushIds.size())));
        if (this.pushIds.isEmpty()) {
            navigateIfActive(ActivityEvent.SHOW_SCREEN, Screen.DEALS.toIntent());
        }
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // After the base fetch, the layout manager is rebuilt for the current orientation.
        recreateLayoutManager(isLandscape());
    }

    @Override
    protected com.octo.android.robospice.request.SpiceRequest<DealList> createRequest(int page) {
        // Each request is for the given page, with up to 15 posts, limited to the stored push ids.
        return new GetPostsRequest(page, 15, this.pushIds, null);
    }

    @Override
    protected int getExtraItemCount() {
        return 1;
    }

    @Override
    protected int getHeaderCount() {
        return 1;
    }

    @Override
    public String getDefaultCacheKey() {
        return "push";
    }

    @Override
    public String getScreenName() {
        return "Push Results";
    }
}
