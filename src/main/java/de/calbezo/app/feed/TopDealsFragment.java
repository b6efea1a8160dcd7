/*
 * Extends the favorites list with a trailing block of editorial top deals kept in the same item
 * list: favorites come first, then the entries of topDeals, so getItemCount() counts only
 * favorites. Every add, bind, remove and setItems keeps favorites ahead of the block. fetchData
 * loads the favorites, first syncing ids with the server for logged-in MY_TOP_DEALS users. It also
 * starts a thread that waits until the list is cacheable, then loads the top deals on the main
 * thread. replaceTopDeals swaps the whole block and sends the adapter range-by-range change
 * notices.
 */
package de.calbezo.app.feed;

import android.content.Intent;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.app.R;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.PostTypes;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.request2.PostListRequest;
import de.calbezo.core.api.request2.SyncFavoritesRequest;
import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.api.lists.LongList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.activity.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import static de.calbezo.core.ui.activity.ActivityEvent.REFRESH_DETAILS;

public class TopDealsFragment extends FavoritesListFragment {
    /**
     * The block currently appended after the favorites; its size is subtracted from
     * getItems().size() to get the favorite count.
     */
    private List<Deal> topDeals = new ArrayList<>();

    @Override
    protected Deal removeItem(int position) {
        // Every removal goes through removeItemAt, which treats removing the last favorite
        // specially.
        return removeItemAt(position);
    }

    @Override
    protected int getItemLayoutResId(int viewType) {
        // View type -3 uses the empty layout when there are no favorites and a blank row once any
        // exist.
        if (viewType == -3) {
            return getItemCount() > 0 ? R.layout.item_blank : R.layout.item_empty;
        }
        return super.getItemLayoutResId(viewType);
    }

    @Override
    protected ItemViewHolder createItemHolder(View view, int viewType) {
        if (viewType == -3) {
            return getItemCount() > 0 ? new BlankViewHolder(view) : new EmptyViewHolder(view);
        }
        return super.createItemHolder(view, viewType);
    }

    @Override
    protected boolean isFullSpan(int position) {
        // Only the position equal to the favorite count, just past the last favorite, spans the
        // full width.
        return position == getItemCount();
    }

    @Override
    protected String getSectionTitle(int position) {
        return AppInfo.getResources().getString(R.string.editorial_favorites);
    }

    @Override
    protected boolean isCacheExpired() {
        // The list also counts as expired until top deals have been stored under "top_deals".
        return super.isCacheExpired() || !DealRepository.getStore().posts.containsKey("top_deals");
    }

    @Override
    protected void fetchData() {
        if (AppVariant.is(AppVariant.MY_TOP_DEALS) && UserSession.isLoggedIn()) {
            // A logged-in session without a user id first auto-logs in. On success it reruns
            // fetchData; on failure it shows the default items. Returning here skips the top deals
            // thread, which only the successful rerun starts.
            if (UserSession.getUserId() <= 0) {
                UserSession.autoLogin(getContext(), false, new UserSession.AuthCallback() {
                    @Override
                    public boolean onSuccess() {
                        fetchData();
                        return true;
                    }

                    @Override
                    public boolean onFailure() {
                        setItems(getDefaultItems());
                        return true;
                    }
                });
                return;
            } else {
                // Favorite ids are synced with the server first. The server's ids are stored only
                // on success, and the base fetchData runs whether the sync succeeds or fails.
                Api.execute(new SyncFavoritesRequest(DealRepository.getFavoriteIds(getCacheKey())), new ApiRequestListener<LongList>(getContext(), -1) {
                    @Override
                    public void onRequestSuccess(LongList favoriteIds) {
                        DealRepository.setFavoriteIds(favoriteIds, TopDealsFragment.this.getCacheKey());
                        TopDealsFragment.super.fetchData();
                    }

                    @Override
                    protected void onBeforeError(SpiceException exception) {
                        TopDealsFragment.super.fetchData();
                    }
                });
            }
        } else {
            super.fetchData();
        }
        new Thread(this::awaitThenLoadTopDeals).start();
    }

    private void awaitThenLoadTopDeals() {
        // Keeps checking until isCacheable() turns true, leaving early if the fragment stops being
        // interactive. Only an interactive fragment then posts the load to the main handler.
        while (isInteractive() && !isCacheable()) {
            // wait
        }
        if (isInteractive()) {
            getMainHandler().post(this::loadTopDeals);
        }
    }

    @Override
    public List<Deal> getDefaultItems() {
        // Each rebuild of the default favorites also schedules a top deals check 200 ms later, so
        // the block can be attached again behind the rebuilt list.
        getMainHandler().postDelayed(this::refreshTopDeals, 200L);
        return super.getDefaultItems();
    }

    private void refreshTopDeals() {
        if (isInteractive() && isCacheable()) {
            if (isExpired("top_deals")) {
                loadTopDeals();
            } else if (getItemCount() == getItems().size()) {
                replaceTopDeals(DealRepository.getPosts("top_deals"));
            }
        }
    }

    @Override
    protected boolean isLastItem(int position) {
        // Only the last favorite counts as last, never a top deal after it; with no favorites no
        // position does.
        return getItemCount() > 0 && getItemCount() - 1 <= position;
    }

    @Override
    protected int getHeaderCount() {
        // One header row exists only while there are no favorites.
        return getItemCount() > 0 ? 0 : 1;
    }

    @Override
    protected int getItemCount() {
        return getItems().size() - topDeals.size();
    }

    private void loadTopDeals() {
        // Fetches page 1 of the top deals, up to the max_top_deals resource count, with the
        // filters and post type for "top_deals". On error, whatever is already stored is shown.
        Api.execute(new PostListRequest(1, AppInfo.getResources().getInteger(R.integer.max_top_deals), false, FilterDao.buildFilterIds("top_deals"), PostTypes.resolvePostType("top_deals")), new ApiRequestListener<DealList>() {
            @Override
            public void onRequestSuccess(DealList topDeals) {
                DealRepository.storePosts("top_deals", topDeals);
                replaceTopDeals(topDeals);
                clearCacheEntry("top_deals");
            }

            @Override
            protected void onBeforeError(SpiceException exception) {
                replaceTopDeals(DealRepository.getPosts("top_deals"));
            }
        });
    }

    private void replaceTopDeals(List<Deal> topDeals) {
        synchronized (this) {
            int size = getItems().size();
            int topSize = this.topDeals.size();
            int itemCount = getItemCount();
            // Everything from the first non-favorite index to the end is the old block, so it is
            // removed before the new list is appended.
            for (ListIterator<Deal> iter = getItems().listIterator(itemCount); iter.hasNext(); ) {
                iter.next();
                iter.remove();
            }
            this.topDeals = topDeals;
            getItems().addAll(this.topDeals);
            // A list that was empty gets a full adapter refresh. Otherwise only the affected
            // ranges are reported, and only while the RecyclerView is not computing layout.
            if (size == 0) {
                refreshAdapter();
            } else if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                // In a grid, the last row of favorites is redrawn too: with 5 favorites and 2
                // spans, positions 3 and 4 change.
                if (isGridLayout() && itemCount > 0) {
                    int posAbove = itemCount - getSpanCount();
                    if (posAbove < 0) posAbove = 0;
                    getAdapter().notifyItemRangeChanged(posAbove, itemCount - posAbove);
                }
                // Overlapping rows change in place, and the difference is inserted or removed at
                // the end. For example, replacing 4 top deals with 6 behind 5 favorites changes
                // items 5 to 8 and inserts 2 at item 9, each mapped through toAdapterPosition.
                getAdapter().notifyItemRangeChanged(toAdapterPosition(itemCount), Math.min(topSize, this.topDeals.size()));
                if (topSize < this.topDeals.size()) {
                    getAdapter().notifyItemRangeInserted(toAdapterPosition(itemCount + topSize), this.topDeals.size() - topSize);
                } else if (topSize > this.topDeals.size()) {
                    getAdapter().notifyItemRangeRemoved(toAdapterPosition(itemCount + this.topDeals.size()), topSize - this.topDeals.size());
                }
            }
            if (size == 0) selectFirst();
            if (isCurrentPage()) navigate(REFRESH_DETAILS);
            hideRefreshIfActive();
        }
    }

    @Override
    public synchronized void setItems(List<Deal> items) {
        // The current block is appended to the caller's list, which is modified in place, so a
        // fresh favorites list keeps the top deals after it.
        items.addAll(topDeals);
        super.setItems(items);
    }

    @Override
    public synchronized void addItems(List<Deal> items, boolean showNew) {
        // New favorites go in before the block, and the previous last favorite is redrawn because
        // it is no longer last. With no favorites, the list is rebuilt and the first item is
        // selected.
        int itemCount = getItemCount();
        if (itemCount > 0) {
            getItems().addAll(itemCount, items);
            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                getAdapter().notifyItemRangeInserted(toAdapterPosition(itemCount), items.size());
                getAdapter().notifyItemChanged(toAdapterPosition(itemCount - 1));
            }
            if (isGridLayout()) getSpanSizeLookup().invalidateSpanIndexCache();
            if (isCurrentPage()) navigate(REFRESH_DETAILS);
        } else {
            clearCache();
            setItems(items);
            if (isCurrentPage()) navigate(REFRESH_DETAILS);
            selectFirst();
        }
    }

    @Override
    protected void bindItem(int position, Deal item) {
        // The first favorite takes index 0 while getHeaderCount() drops from 1 to 0, so adapter
        // slot 0 is reported as changed rather than inserted.
        if (getItemCount() == 0) {
            getItems().add(0, item);
            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                getAdapter().notifyItemChanged(toAdapterPosition(0));
            }
        } else {
            super.bindItem(position, item);
        }
    }

    protected Deal removeItemAt(int position) {
        Deal removed;
        // Removing the only favorite mirrors bindItem: the header returns as the item leaves, so
        // slot 0 is reported as changed.
        if (getItemCount() == 1) {
            removed = getItems().remove(0);
            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                getAdapter().notifyItemChanged(toAdapterPosition(0));
            }
        } else {
            removed = super.removeItem(position);
        }
        return removed;
    }

    @Override
    protected List<Deal> getFavorites() {
        // Returns a subList view of the favorite part. It returns a new empty list when there are
        // no favorites or the view cannot be taken, and logs the exception in the latter case.
        if (!getItems().isEmpty()) {
            int itemCount = getItemCount();
            if (itemCount > 0) {
                try {
                    return getItems().subList(0, itemCount);
                } catch (Exception ex) {
                    AppLog.logException(ex);
                }
            }
        }
        return new ArrayList<>();
    }

    @Override
    protected synchronized void handleNavigation(ActivityEvent action, Intent extras) {
        switch (action) {
            // After login, a fragment that is not interactive resets to the default items; an
            // interactive one refreshes only if its list is cacheable.
            case LOGIN:
                if (!isInteractive()) {
                    setItems(getDefaultItems());
                } else if (isCacheable()) {
                    onRefresh();
                }
                break;
            default:
                super.handleNavigation(action, extras);
        }
    }

    @Override
    protected boolean shouldShowEmptyItem() {
        // No separate empty item is added, because the view type -3 row already switches to the
        // empty layout when there are no favorites.
        return false;
    }
}
