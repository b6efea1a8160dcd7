/*
 * Shows the user's favorite posts followed by the top deals in one item list. The boundary between
 * them is derived as item count minus the size of the topDeals field, so every item change must
 * keep the top deals at the tail. loadData syncs favorites, fetching the profile first if no sync
 * has happened, then defers to the parent loader. loadData also starts a thread that waits until
 * swiping is allowed and then fetches top deals on the main thread. Top deals are cached under
 * "top_deals", and updateItems swaps the tail and notifies the adapter with changed, inserted and
 * removed ranges.
 */
package de.calbezo.app.posts;

import android.content.Intent;
import android.view.View;

import de.calbezo.app.R;
import de.calbezo.core.api.App;
import de.calbezo.core.api.FilterDefaults;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.DeviceIds;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.lists.LongList;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;
import de.calbezo.core.ui.fragment.ScreenFragment;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Favorite and top deals posts screen
 */
public class FavoriteAndTopDealsList extends SectionedPostsList {

    /**
     * This holds the tail of getItems(), and its size defines getFavoriteCount(), so it must
     * always match the top deals at the end of the items.
     */
    private List<Post> topDeals = new ArrayList<>();

    /**
     * Updates list items with given top deals
     * @param topDeals Top deals
     */
    private synchronized void updateItems(List<Post> topDeals) {
        // These counts are taken before the tail is replaced. An itemCount of 0 marks the first
        // fill, and topCount is the old tail size used to compute the adapter ranges.
        int itemCount = getItems().size();
        int topCount = this.topDeals.size();
        int favoriteCount = getFavoriteCount();
        // Removes every item from favoriteCount onward, which is the old top deals.
        Iterator<Post> i = getItems().listIterator(favoriteCount);
        while (i.hasNext()) {
            i.next();
            i.remove();
        }
        this.topDeals = topDeals;
        getItems().addAll(this.topDeals);

        if (itemCount == 0) {
            // Notify changes to list for 1st time
            notifyChanged();
        } else if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {

            // Refresh the last row of favorites in grid layout
            if (isGridLayout() && favoriteCount > 0) {
                // The start is clamped at 0. For example, 5 favorites with 2 columns refresh
                // positions 3 and 4, and 1 favorite with 2 columns refreshes position 0 only.
                int start = favoriteCount - getSpanCount();
                if (start < 0) {
                    start = 0;
                }
                getAdapter().notifyItemRangeChanged(start, favoriteCount - start);
            }

            // Update changed parts of the list
            getAdapter().notifyItemRangeChanged(toAdapterPosition(favoriteCount), Math.min(topCount, topDeals.size()));
            // With 4 old and 6 new deals, 4 rows are marked changed and 2 are inserted after
            // favoriteCount+4. With 6 old and 4 new, 4 are changed and 2 are removed from
            // favoriteCount+4.
            if (topCount < topDeals.size()) {
                getAdapter().notifyItemRangeInserted(toAdapterPosition(favoriteCount + topCount), topDeals.size() - topCount);
            } else if (topCount > topDeals.size()) {
                getAdapter().notifyItemRangeRemoved(toAdapterPosition(favoriteCount + topDeals.size()), topCount - topDeals.size());
            }
        }

        // Select 1st post
        if (itemCount == 0) {
            selectInitial();
        }
        if (isTopOfTab()) {
            sendEvent(AppEvent.REFRESH_DETAILS);
        }

        stopRefreshing();
    }

    /**
     * Loads top deals from cache, or fetches them when the cache has expired
     */
    private void loadTopDeals() {
        // The cached list is applied only while the items hold no top deals, that is, when the
        // favorite count equals the item count.
        if (isSafeToUse() && allowsSwipe()) {
            if (isCacheExpired("top_deals")) {
                fetchTopDeals();
            } else if (getFavoriteCount() == getItems().size()) {
                updateItems(PostDao.getList("top_deals"));
            }
        }
    }

    /**
     * Handles profile loading error
     * @param throwable Throwable thrown by API call
     */
    private void onLoadError(Throwable throwable) throws Throwable {
        AppLog.logException(throwable);
        // The default items also schedule loadTopDeals through createDefaultItems.
        setItems(createDefaultItems());
        showMessage(R.string.error_loading);
    }

    /**
     * Loads top deals when ready
     */
    private void loadWhenReady() {
        // Wait until swiping is allowed or the screen is gone
        while (isSafeToUse() && !allowsSwipe()) {
        }
        // The loop runs on the thread started by loadData, so the fetch is posted back to the main
        // handler.
        if (isSafeToUse()) {
            ScreenFragment.mainHandler().post(this::fetchTopDeals);
        }
    }

    /**
     * Fetches top deals via Posts API
     */
    private void fetchTopDeals() {
        CompositeDisposable disposables = getDisposables();
        // Requests page 1 with the device ids and filter defaults stored under "top_deals".
        Single<PostList> request = repository.getPosts(
                        1,
                        false,
                        false,
                        DeviceIds.getIds("top_deals"),
                        FilterDefaults.get("top_deals")
                )
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
        io.reactivex.rxjava3.observers.DisposableSingleObserver<PostList> observer = new io.reactivex.rxjava3.observers.DisposableSingleObserver<PostList>() {

            @Override
            public void onError(Throwable e) {
                // On failure the list falls back to whatever is cached under "top_deals".
                updateItems(PostDao.getList("top_deals"));
            }

            @Override
            public void onSuccess(PostList value) {
                PostDao.putList("top_deals", value);
                updateItems(value);
                onPageNameChanged("top_deals");
            }
        };
        request.subscribeWith(observer);
        disposables.add(observer);
    }

    @Override
    protected Post removeItem(int position) {
        // With getHeaderCount going from 0 to 1, the lone favorite's row becomes the empty header
        // row. The adapter count stays the same, so the slot is notified as changed rather than
        // removed.
        if (getFavoriteCount() == 1) {
            Post result = getItems().remove(0);
            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                getAdapter().notifyItemChanged(toAdapterPosition(0));
            }
            return result;
        }
        return super.removeItem(position);
    }

    @Override
    protected void addItem(int position, Post post) {
        // This mirrors removeItem: the empty header row turns into the first favorite row, so the
        // slot is notified as changed.
        if (getFavoriteCount() == 0) {
            getItems().add(0, post);
            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                getAdapter().notifyItemChanged(toAdapterPosition(0));
            }
        } else {
            super.addItem(position, post);
        }
    }

    @Override
    protected int getLayoutRes(int viewType) {
        switch (viewType) {
            case -3:
                // The -3 header shows a spacer when favorites exist and the empty message when
                // there are none.
                return getFavoriteCount() > 0 ? R.layout.list_item_spacer : R.layout.list_item_empty;
        }
        return super.getLayoutRes(viewType);
    }

    @Override
    protected RecyclerScreenFragment<Post>.ItemHolder createViewHolder(View view, int viewType) {
        switch (viewType) {
            case -3:
                return getFavoriteCount() > 0 ? new SpacerHolder(view) : new EmptyHolder(view);
        }
        return super.createViewHolder(view, viewType);
    }

    @Override
    protected int getHeaderCount() {
        return getFavoriteCount() > 0 ? 0 : 1;
    }

    @Override
    protected boolean isSectionStart(int position) {
        // The top deals section starts at the first index after the favorites.
        return position == getFavoriteCount();
    }

    @Override
    protected boolean hasEmptyView() {
        return false;
    }

    @Override
    protected String getEmptyText(int viewType) {
        return AppInfo.getResources().getString(R.string.favorites_empty);
    }

    @Override
    protected boolean isInTopSection(int position) {
        // This is true from the last favorite onward; for example, 3 favorites make positions 2
        // and up count.
        return getFavoriteCount() > 0 && getFavoriteCount() - 1 <= position;
    }

    @Override
    protected List<Post> getTopDeals() {
        // Returns the favorites prefix, positions 0 to favoriteCount-1, as a subList view backed
        // by getItems(). Any exception is logged, and an empty list is returned instead.
        if (!getItems().isEmpty()) {
            int count = getFavoriteCount();
            if (count > 0) {
                try {
                    return getItems().subList(0, count);
                } catch (Exception e) {
                    AppLog.logException(e);
                }
            }
        }
        return new ArrayList<>();
    }

    @Override
    protected int getFavoriteCount() {
        return getItems().size() - topDeals.size();
    }

    @Override
    protected void loadData() {
        // When no sync has happened yet (lastSync <= 0), the profile is fetched and loadData runs
        // again. Errors from that fetch go to onLoadError.
        if (App.is(App.MY_TOP_DEALS) && AccountManager.isLoggedIn()) {
            if (AccountManager.getLastSync() <= 0) {
                getDisposables().add(repository.getProfile()
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::loadData, this::onLoadError));
                return;
            }
            CompositeDisposable disposables = getDisposables();
            Single<LongList> request = repository.getFavorites(
                            AccountManager.getLastSync(),
                            PostDao.getFavoriteIds(getScreenName()))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
            io.reactivex.rxjava3.observers.DisposableSingleObserver<LongList> observer = new io.reactivex.rxjava3.observers.DisposableSingleObserver<LongList>() {

                @Override
                public void onError(Throwable error) {
                    AppLog.logException(error);
                    // Both outcomes continue with the parent's loading; success saves the
                    // favorites first.
                    FavoriteAndTopDealsList.super.loadData();
                }

                @Override
                public void onSuccess(LongList value) {
                    PostDao.saveFavorites(value, getScreenName());
                    FavoriteAndTopDealsList.super.loadData();
                }
            };
            request.subscribeWith(observer);
            disposables.add(observer);
        } else {
            super.loadData();
        }
        // This line is not reached on the profile branch; there the thread starts when loadData
        // runs again after the profile arrives.
        new Thread(this::loadWhenReady).start();
    }

    @Override
    public synchronized void setItems(Collection<Post> items) {
        // The current top deals are appended to the incoming collection so the favorite count
        // stays correct. The collection must therefore accept additions.
        items.addAll(topDeals);
        super.setItems(items);
    }

    @Override
    protected boolean needsReload() {
        // A reload is also needed when the cache has no "top_deals" entry.
        return super.needsReload() || !PostDao.getCache().posts.containsKey("top_deals");
    }

    @Override
    public List<Post> createDefaultItems() {
        // Top deals are loaded 200 ms after the default items are created.
        ScreenFragment.mainHandler().postDelayed(this::loadTopDeals, 200);
        return super.createDefaultItems();
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent data) {
        // On login, an unusable screen is reset to default items, while a usable one refreshes
        // only when swiping is allowed.
        if (event == AppEvent.LOGIN) {
            if (!isSafeToUse()) {
                setItems(createDefaultItems());
            } else if (allowsSwipe()) {
                onRefresh();
            }
        } else {
            super.handleEvent(event, data);
        }
    }

    @Override
    public synchronized void addItems(Collection<Post> items, boolean replaceFilter) {
        int count = getFavoriteCount();
        // New items are inserted at the boundary before the top deals. The old last favorite is
        // also notified, since isInTopSection depends on the favorite count.
        if (count > 0) {
            getItems().addAll(count, items);
            if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                getAdapter().notifyItemRangeInserted(toAdapterPosition(count), items.size());
                getAdapter().notifyItemChanged(toAdapterPosition(count - 1));
            }
            if (isGridLayout()) {
                getSectionAdapter().invalidateSpanIndexCache();
            }
            if (isTopOfTab()) {
                sendEvent(AppEvent.REFRESH_DETAILS);
            }
        } else {
            // With no favorites, the items are replaced through setItems, which re-appends the top
            // deals.
            refreshPageName();
            setItems(items);
            if (isTopOfTab()) {
                sendEvent(AppEvent.REFRESH_DETAILS);
            }
            selectInitial();
        }
    }
}
