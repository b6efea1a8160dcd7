/*
 * Lists posts matching a trimmed text query, fetched 15 at a time from the given offset. The query
 * comes from the fragment's text argument on creation and can be replaced by a SEARCH_SUBMIT
 * event, which retitles the toolbar and reloads. Each fetch clears the current items first, and
 * while the list is empty no detail screen is offered.
 */
package de.calbezo.app.feed;

import android.content.Intent;
import android.os.Bundle;

import com.octo.android.robospice.request.SpiceRequest;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.api.request2.SearchPostsRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ScreenFactory;

import java.util.List;

public class SearchResultsFragment extends PostListFragment {
    private String searchQuery;

    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    @Override
    public ScreenFactory getPageInfo() {
        return getDetailScreen();
    }

    @Override
    public Screen getDetailScreen(){
        // The detail screen is null while there are no results, so getPageInfo offers none.
        return getItems().isEmpty() ? null : super.getDetailScreen();
    }

    @Override
    public Screen getScreen() {
        return Screen.SEARCH_RESULTS;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.no_results;
    }

    @Override
    public String getCacheKey() {
        return "search_" + searchQuery;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The query is set before super.onCreate, so getCacheKey and createRequest already see it
        // if the superclass calls them.
        searchQuery = getTextArgument();
        if (searchQuery != null) {
            searchQuery = searchQuery.trim();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    @Override
    protected synchronized void handleNavigation(ActivityEvent event, Intent intent) {
        if (event == ActivityEvent.SEARCH_SUBMIT) {
            String query = intent.getStringExtra("text").trim();
            // The comparison ignores case, so submitting "Hotel" after "hotel" neither retitles
            // nor reloads.
            if (!query.equalsIgnoreCase(searchQuery)) {
                searchQuery = query;
                updateTitle();
                loadDataIfActive();
            }
        } else {
            super.handleNavigation(event, intent);
        }
    }

    @Override
    protected void fetchData() {
        // Clearing the items first stops old results from showing next to new ones.
        setItems((List) null);
        super.fetchData();
    }

    @Override
    protected SpiceRequest<DealList> createRequest(int currentOffset) {
        return new SearchPostsRequest(currentOffset, 15, false, searchQuery);
    }

    private void updateTitle() {
        // The title shows the query the results belong to.
        getToolbar().setTitle(AppInfo.getResources().getString(R.string.results_for, searchQuery));
    }

    @Override
    public String getScreenName() {
        return "Search Results";
    }
}
