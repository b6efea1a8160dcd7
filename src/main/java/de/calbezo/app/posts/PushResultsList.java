/*
 * A list screen showing the posts whose ids PostDao hands over for push results. onCreate reads
 * those ids once and then marks the screen and clears pending state; every page request asks the
 * repository for posts matching that same id list. onResume titles the toolbar with the result
 * count and jumps to the deals screen when the list is empty. One header row and one footer row,
 * view types -2 and -3, both render a button that opens the deals screen.
 */
package de.calbezo.app.posts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import shared.resources.IdRes;
import shared.resources.LayoutRes;
import shared.resources.PluralsRes;
import shared.resources.StringRes;

public class PushResultsList extends PostsList {

    /**
     * Set in onCreate, which runs before onResume and before any page is requested.
     */
    private List<Long> pushIds;

    @Override protected void setupRecycler() {
        super.setupRecycler();
        prepareListView(getListView());
    }

    @Override public void onResume() {
        super.onResume();
        // The count is passed twice: once to choose the plural form and once as the format
        // argument. For example, 3 ids select the plural text and fill in 3.
        getToolbar().setTitle(AppInfo.getResources().getQuantityString(PluralsRes.RESULTS_COUNT, pushIds.size(), pushIds.size()));

        // With no ids there is nothing to list, so the user is redirected to deals. The toolbar
        // has already been set to the zero-count title at this point.
        if (pushIds.isEmpty()) {
            sendEventWithIntent(AppEvent.SHOW_SCREEN, Screen.DEALS.toIntent());
        }
    }

    @Override protected Single<PostList> createPageObservable(int page) {
        // Every page is requested from the same fixed id list; only the page number changes
        // between calls.
        return repository.getPostsByIds(page, pushIds, null);
    }

    @Override protected RecyclerScreenFragment<Post>.ItemHolder createViewHolder(View view, int type) {
        switch (type) {
            // Types -3 and -2 share one holder. getItemLayout maps the same two types to the deals
            // button layout, so the two switches must stay in step.
            case -3:
            case -2:
                return new DealsButtonHolder(view);
            default:
                return super.createViewHolder(view, type);
        }
    }

    @Override public Screen getScreen() {
        return Screen.PUSH_RESULTS;
    }

    @Override protected int getItemLayout(int type) {
        switch (type) {
            case -3:
            case -2:
                return LayoutRes.DEALS_BUTTON;
            default:
                return super.getItemLayout(type);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushIds = PostDao.getPushIds();
        // The ids are read before markScreen and clearPending run.
        PostDao.markScreen(getScreenName());

        PostDao.clearPending();
    }

    @Override public String getDefaultTitle() {
        return "push";
    }

    @Override public String getTitle() {
        return "Push Results";
    }

    /**
     * Together with the single header, this places one deals button row on each side of the posts.
     */
    @Override protected int getFooterItemCount() { return 1; }

    @Override protected int getHeaderCount() { return 1; }

    private class DealsButtonHolder extends RecyclerScreenFragment<Post>.SpacerHolder {

        private DealsButtonHolder(View itemView) {
            super(itemView);
            TextView button = itemView.findViewById(IdRes.deals_button);
            button.setText(StringRes.deals_button_label);
            // The holder is its own click listener; onClick below opens the deals screen.
            button.setOnClickListener(this);
        }

        @Override public void onClick(View view) {
            sendEventWithIntent(AppEvent.SHOW_SCREEN, Screen.DEALS.toIntent());
        }
    }

}
