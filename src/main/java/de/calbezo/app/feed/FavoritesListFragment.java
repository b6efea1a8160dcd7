/*
 * Shows the user's favorite posts as a paged list keyed by getCacheKey, loaded with requests built
 * from the stored favorite ids. Favorite changes arrive as REFRESH_FAVORITES events carrying the
 * post id in the "item" extra. handleNavigation adds or removes that one entry in both the
 * on-screen list and the DealRepository store instead of reloading, then moves the highlight to
 * match. getFavorites and getItemCount are overridable so a subclass can keep extra rows after the
 * favorites.
 */
package de.calbezo.app.feed;

import android.content.Intent;
import android.os.Bundle;

import com.octo.android.robospice.request.SpiceRequest;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.request2.GetPostsRequest;
import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ScreenFactory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static de.calbezo.core.ui.activity.ActivityEvent.REFRESH_DETAILS;
import static de.calbezo.core.ui.activity.ActivityEvent.REFRESH_FAVORITES;

public class FavoritesListFragment extends PostListFragment {
    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_FAVORITES;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.no_favorites;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When favorite events are pending at creation, this list's last-update record is removed
        // from the store before any load.
        Iterator<Intent> extras = REFRESH_FAVORITES.handlePending();
        if (extras.hasNext()) DealRepository.getStore().lastPostUpdates.remove(getCacheKey());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events queued while the fragment was paused are applied one at a time, each through the
        // same path as a live event.
        Iterator<Intent> extras = REFRESH_FAVORITES.handlePending();
        while (extras.hasNext()) handleNavigation(REFRESH_FAVORITES, extras.next());
    }

    @Override
    public void loadPage(boolean refresh) {
        if (refresh) loadFavoritePostIds();
        // With no favorite ids there is nothing to request, so an empty list is stored for this
        // key and the cache and refresh indicator are cleared instead.
        if (DealRepository.getFavoriteIds(getCacheKey()).isEmpty()) {
            DealRepository.storePosts(getCacheKey(), new DealList());
            clearCache();
            hideRefreshIfActive();
        } else {
            executeRequest(refresh, createRequest(DealRepository.getPageCount(getItemCount(), refresh)));
        }
    }

    @Override
    protected SpiceRequest<DealList> createRequest(int pageCount) {
        // Requests pages of 15 posts, limited to the stored favorite ids and the current category
        // names.
        return new GetPostsRequest(pageCount, 15, DealRepository.getFavoriteIds(getCacheKey()), getCategoryNames());
    }

    @Override
    protected boolean isFullSpan(int position) {
        return false;
    }

    @Override
    protected void handleNavigation(ActivityEvent action, Intent extras) {
        synchronized (this) {
            switch (action) {
                case REFRESH_FAVORITES:
                    // A missing intent or extra yields 0, and any id of 0 or below is ignored.
                    long selectId = extras != null ? extras.getLongExtra("item", 0L) : 0L;
                    if (selectId > 0) {
                        // The repository's favorite state for the id picks the branch: still a
                        // favorite means add, otherwise remove.
                        if (DealRepository.isFavorite(selectId, getCacheKey())) {
                            boolean itemExists = false;
                            // Entries are matched by comparing getTimestamp() with the id, so a
                            // repeated add event finds the entry and returns unchanged.
                            for (Deal item : getFavorites()) {
                                if (item.getTimestamp() == selectId) {
                                    itemExists = true;
                                    break;
                                }
                            }
                            if (itemExists) return;
                            Deal addedPost = DealRepository.findPost(selectId);
                            // The per-key post map is created on first use so the new post can be
                            // stored under its id.
                            if (!DealRepository.getStore().posts.containsKey(getCacheKey()))
                                DealRepository.getStore().posts.put(getCacheKey(), new LinkedHashMap<>());
                            DealRepository.getStore().posts.get(getCacheKey()).put(selectId, addedPost);
                            // The position comes from getDefaultItems(). The highlight waits one
                            // short animation time so the bind can settle first.
                            int addedPosition = getDefaultItems().indexOf(addedPost);
                            bindItem(addedPosition, addedPost);
                            if (isCurrentPage()) navigate(REFRESH_DETAILS);
                            getMainHandler().postDelayed(() -> highlightItem(addedPosition), AppInfo.getResources().getInteger(android.R.integer.config_shortAnimTime));
                        } else {
                            Deal removePost = null;
                            for (Deal item : getFavorites()) {
                                if (item.getTimestamp() == selectId) {
                                    removePost = item;
                                    break;
                                }
                            }
                            // A removal for a post that is not on screen changes nothing.
                            if (removePost == null) break;
                            // Both positions are read before removeItem shifts the list.
                            int removedPosition = getItems().indexOf(removePost);
                            int selectedIndex = getSelectedPosition();
                            removeItem(getItems().indexOf(removePost));
                            Map<Long, Deal> posts = DealRepository.getStore().posts.get(getCacheKey());
                            if (posts != null) posts.remove(selectId);
                            if (isCurrentPage()) navigate(REFRESH_DETAILS);
                            // If the removed row was at or above the selection, the selection
                            // moves up one: removing position 1 while 4 is selected highlights 3.
                            // A selection at 0 stays at 0.
                            if (removedPosition <= selectedIndex) {
                                getMainHandler().postDelayed(() -> highlightItemDelayed(selectedIndex > 0 ? selectedIndex - 1 : 0), AppInfo.getResources().getInteger(android.R.integer.config_shortAnimTime));
                            }
                        }
                    }
                    break;
                default:
                    super.handleNavigation(action, extras);
            }
        }
    }

    /**
     * Both highlight helpers mark the position as selected and notify listeners of it.
     */
    private void highlightItem(int position) {
        updateSelection(position, false);
        notifySelected(position);
    }

    private void highlightItemDelayed(int position) {
        updateSelection(position, false);
        notifySelected(position);
    }

    /**
     * Subclasses that append non-favorite rows override this and getItemCount, so only the
     * favorite part is searched and counted.
     */
    protected List<Deal> getFavorites() {
        return getItems();
    }

    protected int getItemCount() {
        return getItems().size();
    }
}
