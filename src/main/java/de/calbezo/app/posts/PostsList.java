/*
 * Shows a paged, sectioned list of posts for one screen, whose screen name and app variant decide
 * what is loaded and how each row looks. loadPage picks a page number and request, and
 * subscribePage runs it on the io scheduler with results on the main thread.
 * PostPaginationCallback then stores the page in PostDao under the screen name, and
 * createDefaultItems reads that store back. getItemType maps each post to a view type, which picks
 * both a layout (getLayoutRes) and a holder (createViewHolder). The holders form a chain in which
 * each bind first calls its parent's bind: CardHolder, PostItemHolder, DealSummaryHolder,
 * DealHolder and then the rating, top-deal and compact holders. One of two item decorations draws
 * a date header above each row for which isSectionStart is true.
 */
package de.calbezo.app.posts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;
import dagger.android.support.AndroidSupportInjection;

import de.calbezo.app.base.HtmlFormatter;
import de.calbezo.app.base.PaginatedListMaster;
import de.calbezo.app.base.PaginationCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.app.details.RatingUi;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.FilterDefaults;
import de.calbezo.core.api.dao.DeviceIds;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Images;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.api.utils.PagingUtils;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.DoubleUtil;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TextFormatter;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;
import de.calbezo.core.ui.util.ImageTintHelper;
import de.calbezo.core.ui.view.DealPopupMenu;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import res.app.R;

/**
 * The DispatchingAndroidInjector filled in by onAttach is what androidInjector hands out to
 * objects hosted by this screen.
 */
public class PostsList extends PaginatedListMaster<Post> implements HasAndroidInjector {

    /**
     * View-type numbers that getItemType returns as literals and that createViewHolder and
     * getLayoutRes switch on; type 0, the plain deal row, has no named constant here.
     */
    private static final int VIEW_TYPE_RATING = 1;
    private static final int VIEW_TYPE_TEXT_IMAGE = 2;
    private static final int VIEW_TYPE_COMPACT = 3;
    private static final int VIEW_TYPE_IMAGE = 4;

    /**
     * Filled in by AndroidSupportInjection.inject in onAttach, as are repository and ratingUi.
     */
    @Inject
    DispatchingAndroidInjector<Object> androidInjector;
    /**
     * Source of page requests in fetchPostsPage and loadPage, and of the category request in
     * refreshCategories.
     */
    @Inject
    Repository repository;
    /**
     * Rebuilt on every getCategoryIds call through loadCategoryIds, so a finished category refresh
     * shows up in the next request without any other step.
     */
    private List<String> categoryIds;
    /**
     * Gives RatingHolder the text and colour for a rating value.
     */
    @Inject
    RatingUi ratingUi;
    /**
     * Snapshot of favourite ids, taken in createDefaultItems and on each refreshing loadPage;
     * DealHolder shows favoriteMark only for ids in it, and while it is null no mark is shown.
     */
    private List<Long> favoriteIds;
    /**
     * Set once in onCreate and returned by isGridLayout, so every layout, span and decoration
     * choice reads it; the "consulting" screen is always a list.
     */
    private boolean cardLayout;
    /**
     * True from the moment a page request is subscribed until it succeeds or fails; subscribePage
     * starts no new request while it is set.
     */
    private boolean loading2;
    /**
     * Set for screen names containing "search_"; CardHolder then highlights the query words in
     * each title.
     */
    private boolean searchMode;
    /**
     * When true, every post that is not an image, pushed or self post gets view type 1 (rating or
     * top-deal row).
     */
    private boolean showDealBadge;
    /**
     * Decides whether DealHolder fills its status badge; when false the badge container stays
     * invisible from the constructor on.
     */
    private boolean showStatusBadges;

    /**
     * Passed as the doOnSubscribe consumer, which is why it takes the Disposable and declares
     * Throwable.
     */
    private void onLoadStarted(Disposable disposable) throws Throwable {
        this.loading2 = true;
    }

    /**
     * Runs through doAfterTerminate after either onSuccess or onError has been delivered, so the
     * next page may then be requested.
     */
    private void onLoadFinished() throws Throwable {
        this.loading2 = false;
    }

    /**
     * Returns true for each of the three menu items and false for any other id. The favourite
     * toggle uses isFavorite as it was when the menu was built, not as it is now. A toast and a
     * REFRESH_FAVORITES event, with the post id under "item", follow only when the PostDao call
     * returns true.
     */
    private boolean onPostMenuItemClicked(Post post, boolean isFavorite, MenuItem item) {
        if (item.getItemId() == R.id.show_details) {
            HtmlFormatter.openDetails(post, getToolbarActivity());
            return true;
        } else if (item.getItemId() == R.id.toggle_favorite) {
            // The click is consumed even when the DAO call returns false; in that case nothing is
            // shown and no event is sent.
            if (isFavorite ? PostDao.removeFavorite(this.repository, post, getScreenName()) : PostDao.addFavorite(this.repository, post, getScreenName())) {
                String title = a0(HtmlFormatter.getTypeNameRes(post));
                if (isFavorite) {
                    showToast(b0(R.string.notify_removed_from_favorites, title));
                } else {
                    showToast(b0(R.string.notify_saved_to_favorites, title));
                }
                sendEventWithIntent(AppEvent.REFRESH_FAVORITES, new Intent().putExtra("item", post.getEntityId()));
            }
            return true;
        } else if (item.getItemId() != R.id.share) {
            return false;
        } else {
            HtmlFormatter.share(post, getToolbarActivity());
            return true;
        }
    }

    /**
     * True only outside full-screen mode and when the font scale is large or the screen is high
     * density. While true, adjustForPromo drops one title line and MONSTER_DEALZ hides the old
     * price.
     */
    private boolean isPromoVisible() {
        return !isFullScreen() && (Preferences.isLargeFontScale() || Preferences.isHighDensity());
    }

    /**
     * Fetches categories only for the "category" and "beratungscat" types, and for "userdealcat"
     * when the app is not CHINA_GADGETS; for any other type it does nothing and never calls the
     * callback. The emitted value is discarded through ignoreElement, and completion is delivered
     * on the main thread.
     */
    private void refreshCategories(RefreshCallback refreshCallback) {
        String categoryId = DeviceIds.getCategoryType(getScreenName());
        // The type is compared without regard to case, so "Category" counts the same as
        // "category".
        if (categoryId.equalsIgnoreCase("category") || (categoryId.equalsIgnoreCase("userdealcat") && App.isNot(App.CHINA_GADGETS)) || categoryId.equalsIgnoreCase("beratungscat")) {
            // doOnComplete sits before subscribeWith, so the callback runs only on success. A
            // failure goes to onError, which logs it and shows error_loading_item without calling
            // the callback. The subscription joins getDisposables, so it is disposed together with
            // the screen's other requests.
            getDisposables().add(this.repository.getCategories(categoryId).ignoreElement().subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(() -> {
                if (refreshCallback != null) {
                    refreshCallback.onRefreshed();
                }
            }).subscribeWith(new io.reactivex.rxjava3.observers.DisposableCompletableObserver() {
                public void onError(Throwable th) {
                    AppLog.logException(th);
                    PostsList.this.showMessage(R.string.error_loading_item);
                }

                public void onComplete() {
                }
            }));
        }
    }

    /**
     * Chooses the category ids sent with page requests: either one id cut out of the screen name
     * or the list DeviceIds keeps for that name.
     */
    private void loadCategoryIds() {
        // screen names ending in digits carry the category id themselves
        if (getScreenName().matches(".*?[0-9]+")) {
            this.categoryIds = new ArrayList<>();
            // Only the first run of non-digits is removed, so "cat42" yields "42", while "a1b2",
            // which also matches because it ends in digits, yields "1b2".
            this.categoryIds.add(getScreenName().replaceFirst("[^0-9]+", ""));
            return;
        }
        this.categoryIds = DeviceIds.getCategoryIds(getScreenName());
    }

    /**
     * For MONSTER_DEALZ and MEIN_BABY_123 the gap for a section header is 32dp in grid and 28dp in
     * list, converted with display density and cut to an int. For example, 28dp at density 2.75 is
     * 77.0, giving 77 px. Other apps use the base spacing.
     */
    @Override
    protected int getDividerSpacing(int itemPosition) {
        if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123)) {
            return (int) (AppInfo.getResources().getDisplayMetrics().density * ((float) (isGridLayout() ? 32 : 28)));
        }
        return super.getDividerSpacing(itemPosition);
    }

    /**
     * List screens "magazine" and "bonus_deals" get the tile background. CHINA_GADGETS,
     * MONSTER_DEALZ and MEIN_BABY_123 draw headers as filled bands through
     * SectionDividerDecoration; all other apps draw text-only headers through
     * SectionHeaderDecoration.
     */
    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        if (!isGridLayout() && (getScreenName().equals("magazine") || getScreenName().equals("bonus_deals"))) {
            view.setBackgroundColor(AppInfo.getColor(R.color.tile_background));
        }
        getRecyclerView().addItemDecoration(App.is(new App[]{App.CHINA_GADGETS, App.MONSTER_DEALZ, App.MEIN_BABY_123}) ? new SectionDividerDecoration() : new SectionHeaderDecoration());
    }

    /**
     * The header text is the date header of the first post in the section, and both decorations
     * draw it. MY_TOP_DEALS upper-cases it with the app locale.
     */
    @Override
    protected String getSectionTitle(int index) {
        if (App.is(App.MY_TOP_DEALS)) {
            return ((Post) getItems().get(index)).getDateHeader().toUpperCase(AppInfo.getLocale());
        }
        return ((Post) getItems().get(index)).getDateHeader();
    }

    /**
     * HOME_CLICKED scrolls the list back to the first row; every other event goes to the base
     * handler.
     */
    protected synchronized void handleEvent(AppEvent appEvent, Intent intent) {
        if (appEvent == AppEvent.HOME_CLICKED) {
            getRecyclerView().smoothScrollToPosition(0);
        } else {
            super.handleEvent(appEvent, intent);
        }
    }

    /**
     * Column count: CHINA_GADGETS uses 2 in full-screen grid and 1 otherwise; other apps use 3 in
     * full-screen grid, 2 in other grid and 1 in list. A count above 1 also changes the subtitle
     * layout and makes addItems clear the span index cache.
     */
    @Override
    protected int getSpanCount() {
        if (App.is(App.CHINA_GADGETS)) {
            return (isGridLayout() && isFullScreen()) ? 2 : 1;
        } else {
            if (isGridLayout() && isFullScreen()) {
                return 3;
            }
            return isGridLayout() ? 2 : 1;
        }
    }

    /**
     * DEAL_DOCTOR's "deals" screen starts flush at the top; every other screen keeps the
     * fab_margin_distance gap.
     */
    @Override
    protected int getTopSpacing() {
        return (App.is(App.DEAL_DOCTOR) && getScreenName().equals("deals")) ? 0 : AppInfo.getResources().getDimensionPixelSize(R.dimen.fab_margin_distance);
    }

    /**
     * Skips the menu when the screen has no context or the index is outside the current items,
     * such as a header or footer row; otherwise it tracks the long click and opens the post menu.
     */
    @Override
    protected void onItemLongClick(View view, int index) {
        if (getContext() != null) {
            if (index >= 0 && getItems().size() > index) {
                Action.LONG_CLICK.track("posts");
                showPostMenu((Post) getItems().get(index), view);
            }
        }
    }

    /**
     * Calls refresh on every resume, not only the first one.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Decides whether a header goes above the post at this data index. Whole screens and app
     * layouts turn headers off, and sticky posts never start a section. Otherwise a section starts
     * at index 0, after a post with no date, or where the local day changes. Example: for [A 5
     * May, S sticky, B 5 May], index 2 looks past the sticky S to A, finds the same day and
     * returns false.
     */
    @Override
    protected boolean isSectionStart(int position) {
        // Default result; the day comparisons below only switch it to false.
        boolean z = true;
        if (App.is(App.CHINA_GADGETS) && isGridLayout()) {
            return false;
        }
        if (App.is(new App[]{App.DEAL_DOCTOR, App.MEIN_BABY_123, App.CHINA_GADGETS}) && getScreenName().contains("magazine")) {
            return false;
        }
        if (getScreenName().equals("feed")) {
            return false;
        }
        // Indexes outside the item list, such as footer rows handed in by the decorations, get no
        // header.
        if (position >= -1 && getItems().size() > position) {
            Post post = (Post) getItems().get(position);
            if (post == null || getScreenName().equals("top_deals") || getScreenName().equals("bonus_deals")) {
                return false;
            }
            if (post.isSticky()) {
                return false;
            }
            if (position == 0) {
                return true;
            }
            Post previousItem = (Post) getItems().get(position - 1);
            if (previousItem.getCreatedAt() == null) {
                return true;
            }
            // Local day number of this post; the posts before it are compared by this value, not
            // by exact time.
            int separatorDate = DateFormatter.toLocalDays(post.getCreatedAt());
            // sticky posts carry no date header, so compare with the last non-sticky post above
            if (previousItem.isSticky()) {
                // Walks up past the run of sticky posts to the nearest non-sticky one. If every
                // post above is sticky, the loop ends on a sticky post, and the check below falls
                // through to compare with the sticky post just above.
                Post favorite = null;
                for (int i = position - 1; i >= 0; i--) {
                    favorite = (Post) getItems().get(i);
                    if (!favorite.isSticky()) {
                        break;
                    }
                }
                if (!(favorite == null || favorite.isSticky())) {
                    if (DateFormatter.toLocalDays(favorite.getCreatedAt()) == separatorDate) {
                        z = false;
                    }
                    return z;
                }
            }
            if (DateFormatter.toLocalDays(previousItem.getCreatedAt()) == separatorDate) {
                z = false;
            }
            return z;
        }
        return false;
    }

    /**
     * Builds the request for one page. MEIN_BABY_123's "free_deals" always asks for one fixed
     * category with the "post" filter defaults, whatever the screen's own categories are. Other
     * screens pass their category ids and the screen's filter defaults, and MONSTER_DEALZ "deals"
     * also adds the "userdeal" type.
     */
    protected Single<PostList> fetchPostsPage(int page) {
        if (App.is(App.MONSTER_DEALZ) && getScreenName().equals("deals")) {
            return this.repository.searchPosts(page, true, false, getCategoryIds(), FilterDefaults.forScreen(getScreenName()), "userdeal");
        } else if (App.is(App.MEIN_BABY_123) && getScreenName().equals("free_deals")) {
            return repository.searchPosts(page, false, false, Collections.singletonList("8151"), FilterDefaults.forScreen("post"));
        } else {
            return this.repository.searchPosts(page, false, !Preferences.isEnabledByDefault(), getCategoryIds(), FilterDefaults.forScreen(getScreenName()));
        }
    }

    /**
     * Runs one page request and hands its result to a new PostPaginationCallback. A null Single,
     * or a call made while loading2 is set, does nothing. Because the Single is never subscribed
     * in that case, no network work starts.
     */
    void subscribePage(boolean isRefresh, Single<PostList> qVar) {
        if (qVar != null && !loading2) {
            PostPaginationCallback nextPageCallback = new PostPaginationCallback(isRefresh);
            CompositeDisposable disposables = getDisposables();
            // subscribeOn moves the fetch to the io scheduler and observeOn brings the result to
            // the main thread. The doOnSubscribe and doAfterTerminate hooks set and clear
            // loading2.
            Single<PostList> o = qVar.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> onLoadStarted(disposable)).doAfterTerminate(() -> onLoadFinished());
            io.reactivex.rxjava3.observers.DisposableSingleObserver<PostList> observer = new io.reactivex.rxjava3.observers.DisposableSingleObserver<PostList>() {
                @Override
                public void onError(Throwable th) {
                    // On failure the error message is shown and logged, and the callback is ended
                    // with onComplete without a result, so nothing is stored for this page.
                    PostsList.this.showMessage(R.string.error_loading_item_message);
                    AppLog.logException(th);
                    nextPageCallback.onComplete();
                }

                @Override
                public void onSuccess(PostList postList) {
                    nextPageCallback.handleResult(postList);
                }
            };
            o.subscribeWith(observer);
            // Adding the observer to the shared composite lets the screen dispose of a request
            // that is still running.
            disposables.add((Disposable) observer);
        }
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return this.androidInjector;
    }

    /**
     * Stores the current time under the new page name; getLastLoadTimeFor reads it back.
     */
    @Override
    protected final void onPageNameChanged(String newPageName) {
        PostDao.getCache().lastPostUpdates.put(newPageName, System.currentTimeMillis());
    }

    /**
     * Recomputes the ids before returning them, so a caller never gets a list left over from
     * before the last category refresh.
     */
    protected final List<String> getCategoryIds() {
        loadCategoryIds();
        return this.categoryIds;
    }

    @Override
    protected boolean isGridLayout() {
        return this.cardLayout;
    }

    @Override
    public Screen getDetailsScreen() {
        return Screen.POST_DETAILS;
    }

    /**
     * Each view type maps to one holder: 0 to DealHolder, 1 to TopDealsHolder for MONSTER_DEALZ
     * and MY_TOP_DEALS and to RatingHolder for other apps, 2 to ImageTextHolder, 3 to
     * CompactHolder and 4 to ImageCardHolder. Any other value gives null. The numbers must stay in
     * step with getLayoutRes and getItemType.
     */
    @Override
    protected ItemHolder createViewHolder(View view, int viewType) {
        if (viewType != 0) {
            if (viewType != 1) {
                if (viewType != 2) {
                    if (viewType != 3) {
                        if (viewType != 4) {
                            return null;
                        }
                        return new ImageCardHolder(view);
                    }
                    return new CompactHolder(view);
                }
                return new ImageTextHolder(view);
            }
            return App.is(App.MONSTER_DEALZ, App.MY_TOP_DEALS) ? new TopDealsHolder(view) : new RatingHolder(view);
        }
        return new DealHolder(view);
    }

    /**
     * Appends posts, then rebinds the row just above the first new post when that post starts a
     * new section. For example, with 20 posts already shown and isSectionStart(20) true, the
     * adapter row for index 19 is marked changed. Nothing is rebound when no posts came, the list
     * was empty before, or there is no adapter yet.
     */
    @Override
    public synchronized void addItems(Collection<Post> items, boolean checkUnique) {
        int itemCount = getItems().size();
        super.addItems(items, checkUnique);
        if (!(items.isEmpty() || itemCount <= 0 || getAdapter() == null)) {
            // RecyclerView does not accept change notifications while it is computing a layout, so
            // the rebind is skipped during that phase.
            if (!getRecyclerView().isComputingLayout()) {
                if (isSectionStart(itemCount)) {
                    getAdapter().notifyItemChanged(toAdapterPosition(itemCount - 1));
                }
            }
        }
        // In a multi-column grid the cached span indexes go stale once rows are added, so they are
        // cleared.
        if (getSpanCount() > 1) {
            getSpanSizeLookup().invalidateSpanIndexCache();
        }
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_DEALS;
    }

    /**
     * May start an asynchronous category refresh as a side effect. A reload is needed when the
     * base class asks for one or when PostDao has no cached posts for this screen.
     */
    @Override
    protected boolean needsReload() {
        if (PostDao.needsCategoryRefresh(DeviceIds.getCategoryType(getScreenName()))) {
            refreshCategories(() -> PostsList.this.loadCategoryIds());
        }
        return super.needsReload() || !PostDao.getCache().posts.containsKey(getScreenName());
    }

    /**
     * Loads the favourite ids first, so the first bind of cached posts can already show favourite
     * marks.
     */
    @Override
    public List<Post> createDefaultItems() {
        loadFavoriteIds();
        return PostDao.getPosts(getScreenName());
    }

    /**
     * A page that was never loaded reports 0.
     */
    @Override
    protected final long getLastLoadTimeFor(String pageName) {
        Long lastLoadTime = PostDao.getCache().lastPostUpdates.get(pageName);
        return lastLoadTime != null ? lastLoadTime : 0;
    }

    /**
     * A refresh shows the refresh state, reloads favourites and asks for the first page; a
     * next-page load shows the footer instead. refreshCategories runs asynchronously, so this
     * request uses the category ids as they are now, and the refresh only rebuilds them later
     * through its callback.
     */
    @Override
    public void loadPage(boolean isRefresh) {
        if (PostDao.needsCategoryRefresh(DeviceIds.getCategoryType(getScreenName()))) {
            refreshCategories(() -> PostsList.this.loadCategoryIds());
        }
        if (isRefresh) {
            refreshNow();
        } else {
            showFooter();
        }
        if (isRefresh) {
            loadFavoriteIds();
        }
        int nextPage;
        if (App.is(App.MONSTER_DEALZ) && getScreenName().equals("deals")) {
            // MONSTER_DEALZ "deals" restarts at page 1 on refresh; otherwise PagingUtils works out
            // the next page from the cached posts and the number 20.
            nextPage = isRefresh ? 1 : PagingUtils.getNextPage(PostDao.getPosts(getScreenName()), 20);
            subscribePage(isRefresh, this.repository.getFilteredPosts(nextPage, false, getCategoryIds(), FilterDefaults.forScreen(getScreenName()), "userdeal"));
        } else {
            // All other screens let PostDao pick the page from the count of cached posts and the
            // refresh flag.
            nextPage = PostDao.getNextPage(PostDao.getPosts(getScreenName()).size(), isRefresh);
            subscribePage(isRefresh, fetchPostsPage(nextPage));
        }
    }

    protected final void loadFavoriteIds() {
        this.favoriteIds = PostDao.getFavoriteIds();
    }

    /**
     * Builds the long-press menu for one post. The details item is shown only when the post has
     * details and is not the post already open. Image posts get no favourite item. The favourite
     * item's title and icon show whether the post is a favourite now, and that same flag is
     * captured for the click handler.
     */
    protected final void showPostMenu(Post post, View anchorView) {
        boolean isFavorite = PostDao.isFavorite(post.getEntityId(), getScreenName());
        PopupMenu popupMenu = new DealPopupMenu(getContext(), anchorView);
        popupMenu.inflate(R.menu.action_post);
        MenuItem findItem = popupMenu.getMenu().findItem(R.id.show_details);
        boolean z = true;
        findItem.setVisible(post.hasDetails() && post.getEntityId() != PostDao.getOpenPostId());
        findItem.setTitle(HtmlFormatter.getDetailsTitle(post));
        MenuItem findItem2 = popupMenu.getMenu().findItem(R.id.toggle_favorite);
        if (post.isImagePost()) {
            z = false;
        }
        findItem2.setVisible(z);
        findItem2.setTitle(isFavorite ? R.string.show_less : R.string.show_more);
        findItem2.setIcon(isFavorite ? R.drawable.vote_collapse : R.drawable.vote_expand);
        ImageTintHelper.tintMenu(popupMenu.getMenu(), R.color.menu_color);
        popupMenu.setOnMenuItemClickListener(item -> onPostMenuItemClicked(post, isFavorite, item));
        HtmlFormatter.onPostMenuShown(post, getContext());
        // Any exception from showing the popup is logged instead of thrown, so a long press never
        // ends the screen.
        try {
            popupMenu.show();
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Returns the corner radius of the row's CardView so the highlight can match it, or 0 when the
     * layout has none. getChildViewHolder throws IllegalArgumentException for a view that is not a
     * child of the list, and that case also returns 0.
     */
    @Override
    protected float getHighlightRadius(View item) {
        try {
            CardView cardView = ((CardHolder) getRecyclerView().getChildViewHolder(item)).cardView;
            return cardView != null ? cardView.getRadius() : 0.0f;
        } catch (IllegalArgumentException e) {
            AppLog.logException(e);
            return 0.0f;
        }
    }

    /**
     * Returns the layout for each view type, 0 for an unknown type. Self posts (2) use the same
     * tile in list and grid. Compact rows (3) use post_tile in CHINA_GADGETS. Types 0, 1, 3 and 4
     * otherwise switch between a card and a list layout on isGridLayout.
     */
    @Override
    protected int getLayoutRes(int viewType) {
        if (viewType != 0) {
            if (viewType != 1) {
                if (viewType != 2) {
                    if (viewType != 3) {
                        if (viewType != 4) {
                            return 0;
                        }
                        return isGridLayout() ? R.layout.post_image_card : R.layout.post_image_vertical;
                    } else if (App.is(App.CHINA_GADGETS)) {
                        return R.layout.post_tile;
                    } else {
                        return isGridLayout() ? R.layout.post_card_compact : R.layout.post_list_compact;
                    }
                }
                return R.layout.post_tile_selfpost;
            }
            return isGridLayout() ? R.layout.post_card_rating : R.layout.post_list_rating;
        }
        return isGridLayout() ? R.layout.post_tile : R.layout.post_list_deal;
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so the injected fields are already set when the
        // base class's attach code runs.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    /**
     * Checks run in a fixed order: image post (4), then pushed post, then self post (2), then the
     * rest. A pushed post gets the compact type 3 on "magazine" and 0 elsewhere. Any other post
     * gets 1 when showDealBadge is set or when it is a MY_TOP_DEALS top deal, otherwise 0. A null
     * slot gets -3.
     */
    @Override
    protected int getItemType(int position) {
        Post post = (Post) getItems().get(position);
        if (post == null) {
            return -3;
        }
        if (post.isImagePost()) {
            return 4;
        } else {
            if (post.isPushed()) {
                return getScreenName().equals("magazine") ? 3 : 0;
            } else if (post.isSelfPost()) {
                return 2;
            } else {
                return (this.showDealBadge || (post.isTopDeal() && App.is(App.MY_TOP_DEALS))) ? 1 : 0;
            }
        }
    }

    /**
     * The four flags are derived once from the screen name and the app variant, after the base
     * onCreate; they do not change during the screen's life.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.cardLayout = Prefs.isGridEnabled() && !getScreenName().equals("consulting");
        this.showDealBadge = App.is(App.DEAL_DOCTOR, App.MONSTER_DEALZ) && !getScreenName().equals("bonus_deals");
        // Example: in DEAL_DOCTOR the "top_deals", "user_deals" and "magazine" screens show no
        // badges, and in MY_TOP_DEALS only "top_deals" hides them. Every other app never shows
        // them.
        this.showStatusBadges = (App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MONSTER_DEALZ) && !getScreenName().equals("top_deals") && !getScreenName().equals("user_deals") && !getScreenName().equals("magazine")) || (App.is(App.MY_TOP_DEALS) && !getScreenName().equals("top_deals"));
        this.searchMode = getScreenName().contains("search_");
    }

    /**
     * Always false here; SectionDividerDecoration checks it to choose how header rows and the
     * first post are offset.
     */
    protected boolean hasHeaderOverride() {
        return false;
    }

    @Override
    protected String getDefaultTitle() {
        return "global_posts";
    }

    @Override
    protected boolean isTwoPane() {
        return true;
    }

    /**
     * Draws each section header as a filled band with text. For MONSTER_DEALZ and MEIN_BABY_123 in
     * list mode, it also draws a thin line under each post. The sizes are converted from dp once
     * at construction, which reads the screen's context.
     */
    private class SectionDividerDecoration extends RecyclerView.ItemDecoration {
        private final float dividerHeight = (PostsList.this.getContext().getResources().getDisplayMetrics().density * 1.0f);
        private final float dividerInset = (PostsList.this.getContext().getResources().getDisplayMetrics().density * 12.0f);
        private final Paint dividerPaint = new Paint();
        private final Paint headerBackgroundPaint = new Paint();
        private final float headerTextInset = (PostsList.this.getContext().getResources().getDisplayMetrics().density * 16.0f);
        private final Paint headerPaint = new Paint();
        /**
         * 15dp value that serves as the header text size and, divided by 3, as the baseline
         * offset; it is not a left margin.
         */
        private final float headerTextLeft = (PostsList.this.getContext().getResources().getDisplayMetrics().density * 15.0f);
        private final boolean showDividers;
        private final float topInset;

        private SectionDividerDecoration() {
            this.topInset = 0.0f;
            App[] appArr = new App[2];
            appArr[0] = App.MONSTER_DEALZ;
            appArr[1] = App.MEIN_BABY_123;
            // Row lines and offset changes apply only to MONSTER_DEALZ and MEIN_BABY_123, so
            // CHINA_GADGETS gets header bands without lines.
            this.showDividers = App.is(appArr);
            this.dividerPaint.setColor(AppInfo.getColor(R.color.divider));
            this.headerBackgroundPaint.setColor(AppInfo.getColor(R.color.header_background));
            this.headerPaint.setColor(AppInfo.getColor(R.color.text_description));
            if (App.is(App.CHINA_GADGETS, App.MONSTER_DEALZ, App.MEIN_BABY_123)) {
                // Style 0 is Typeface.NORMAL, so the light sans-serif family is used without bold
                // or italic.
                this.headerPaint.setTypeface(Typeface.create("sans-serif-light", 0));
            }
            this.headerPaint.setTextSize(this.headerTextLeft);
            this.headerPaint.setAntiAlias(true);
        }

        /**
         * Does nothing unless showDividers is set. Adapter positions below getHeaderCount are
         * header rows. The rest are posts, whose data index comes from toDataPosition; the
         * conditions split list from grid and position 0 from the rest.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (this.showDividers) {
                int position = parent.getChildAdapterPosition(view);
                int dataPosition = PostsList.this.toDataPosition(position);
                if (position < PostsList.this.getHeaderCount() && !PostsList.this.hasHeaderOverride()) {
                    if (!PostsList.this.isGridLayout() && !PostsList.this.hasHeaderOverride() && position == 0) {
                        outRect.top = (int) (((float) outRect.top) - this.topInset);
                    } else if (PostsList.this.isGridLayout() && dataPosition == 0 && PostsList.this.isSectionStart(dataPosition)) {
                        outRect.top = (int) (((float) outRect.top) + 0.0f);
                    }
                } else {
                    if (!PostsList.this.isGridLayout()) {
                        outRect.bottom = (int) (((float) outRect.bottom) + 0.0f);
                    }
                    if (PostsList.this.hasHeaderOverride() && (PostsList.this.isGridLayout() || position == 0) && position == PostsList.this.getHeaderCount() && PostsList.this.isSectionStart(dataPosition)) {
                        outRect.top = (int) (((float) outRect.top) + (this.topInset - 0.0f));
                    }
                }
            }
        }

        /**
         * For each visible post it measures the row top without its top margin and with its
         * translationY, so headers follow rows that are animating. At a section start, a band as
         * tall as getDividerSpacing is drawn directly above that top.
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int dataPosition = PostsList.this.toDataPosition(parent.getChildAdapterPosition(child));
                if (-1 < dataPosition && dataPosition < PostsList.this.getItems().size()) {
                    float top = (((float) child.getTop()) - ((float) ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin)) + child.getTranslationY();
                    if (PostsList.this.isSectionStart(dataPosition)) {
                        float headerHeight = (float) PostsList.this.getDividerSpacing(dataPosition);
                        // Example: with top 300 px and a 56 px spacing, the band covers 244 to
                        // 300. With a 30 px text size the baseline is 244 + 28 + 10 = 282.
                        float topRecordDate = top - headerHeight;
                        if (!PostsList.this.isGridLayout()) {
                            topRecordDate += this.topInset;
                        }
                        c.drawRect(0.0f, topRecordDate, (float) c.getWidth(), (topRecordDate + headerHeight) - 0.0f, this.headerBackgroundPaint);
                        // The three band apps upper-case the title with the German locale rather
                        // than the app locale.
                        c.drawText(App.is(App.CHINA_GADGETS, App.MONSTER_DEALZ, App.MEIN_BABY_123) ? PostsList.this.getSectionTitle(dataPosition).toUpperCase(Locale.GERMANY) : PostsList.this.getSectionTitle(dataPosition), this.headerTextInset, topRecordDate + (headerHeight - 0.0f) / 2.0f + (this.headerTextLeft / 3.0f), this.headerPaint);
                    }
                    if (!PostsList.this.isGridLayout() && this.showDividers) {
                        // The line is dividerHeight tall and ends at the row's bottom edge,
                        // indented by dividerInset on both sides.
                        c.drawRect(this.dividerInset, ((((float) child.getHeight()) + top) + 0.0f) - this.dividerHeight, ((float) c.getWidth()) - this.dividerInset, (top + ((float) child.getHeight())) + 0.0f, this.dividerPaint);
                    }
                }
            }
        }
    }

    /**
     * Draws bold section titles into the gap that getDividerSpacing leaves above each section
     * start. It changes no item offsets and paints no background.
     */
    private class SectionHeaderDecoration extends RecyclerView.ItemDecoration {
        private final float textLeft = (PostsList.this.getContext().getResources().getDisplayMetrics().density * 16.0f);
        private final Paint textPaint = new Paint();
        private final float textSize = (PostsList.this.getContext().getResources().getDisplayMetrics().density * 14.0f);

        private SectionHeaderDecoration() {
            this.textPaint.setColor(AppInfo.getColor(R.color.section_header_text));
            // Style 1 is Typeface.BOLD.
            this.textPaint.setTypeface(Typeface.defaultFromStyle(1));
            this.textPaint.setTextSize(this.textSize);
            this.textPaint.setAntiAlias(true);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int dataPosition = PostsList.this.toDataPosition(parent.getChildAdapterPosition(child));
                if (-1 < dataPosition && dataPosition < PostsList.this.getItems().size()) {
                    float top = (((float) child.getTop()) - ((float) ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin)) + child.getTranslationY();
                    if (PostsList.this.isSectionStart(dataPosition)) {
                        // The text sits centred in the gap. Example: top 300 and spacing 40 give a
                        // centre of 280; with a 28 px text size the baseline is 294.
                        float headerCenter = top - PostsList.this.getDividerSpacing(dataPosition) / 2.0f;
                        c.drawText(PostsList.this.getSectionTitle(dataPosition), this.textLeft, headerCenter + this.textSize / 2.0f, this.textPaint);
                    }
                }
            }
        }
    }

    /**
     * Row for image posts. Returning 0 from getMaxLines makes CardHolder leave the layout's own
     * title line limit alone.
     */
    private class ImageCardHolder extends CardHolder {
        private final ImageView imageView;
        private final View imageContainer;

        @Override
        protected int getMaxLines() {
            return 0;
        }

        private ImageCardHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image);
            this.imageContainer = itemView.findViewById(R.id.image_layout);
        }

        @Override
        public void bind(int position, Post item) {
            super.bind(position, item);
            // Outside MY_TOP_DEALS, grid rows and posts without an image URL load through the post
            // itself, at MEDIUM size in grid and LARGE in list. MY_TOP_DEALS always loads the URL
            // directly with a placeholder, even a null one.
            if (App.isNot(App.MY_TOP_DEALS) && (PostsList.this.isGridLayout() || item.getImageUrl() == null)) {
                item.loadImage(this.imageView, PostsList.this.isGridLayout() ? Images.Size.MEDIUM : Images.Size.LARGE, this.imageContainer, PostsList.this.getRecyclerView());
            } else {
                ImageRequest.load(item.getImageUrl(), this.imageView, this.imageContainer, R.drawable.placeholder_deal_50, PostsList.this.getRecyclerView());
            }
        }
    }

    /**
     * Row for self posts: the card text plus a source line and icon filled by HtmlFormatter. Its
     * title keeps the layout's own line limit.
     */
    private class ImageTextHolder extends PostItemHolder {
        private final ImageView sourceIcon;
        private final TextView sourceView;

        @Override
        protected int getMaxLines() {
            return 0;
        }

        private ImageTextHolder(View itemView) {
            super(itemView);
            this.sourceView = itemView.findViewById(R.id.source_text);
            this.sourceIcon = itemView.findViewById(R.id.thumbnail_small);
        }

        @Override
        public void bind(int position, Post item) {
            super.bind(position, item);
            HtmlFormatter.bindSource(item, this.sourceView, this.sourceIcon);
        }
    }

    /**
     * Deal row with a two-part agree/disagree bar whose halves are sized by LinearLayout weights
     * from the post rating.
     */
    private class RatingHolder extends DealHolder {
        private final View ratingBarLeft;
        private final View ratingBarRight;
        private final View ratingRow;
        private final TextView ratingText;

        private RatingHolder(View itemView) {
            super(itemView);
            this.ratingText = itemView.findViewById(R.id.rating_text);
            this.ratingRow = itemView.findViewById(R.id.rating_row);
            this.ratingBarLeft = itemView.findViewById(R.id.rating_bar_left);
            this.ratingBarRight = itemView.findViewById(R.id.rating_bar_right);
            // Both LayoutParams are kept and changed in bind instead of being looked up again for
            // each post.
            this.leftBarParams = (LinearLayout.LayoutParams) this.ratingBarLeft.getLayoutParams();
            this.rightBarParams = (LinearLayout.LayoutParams) this.ratingBarRight.getLayoutParams();
        }

        @Override
        public void onRecycled() {
            // Clearing the text and the right bar's background keeps a reused row from showing the
            // old rating, even if the next bind leaves the background unset.
            super.onRecycled();
            this.ratingText.setText("");
            this.ratingBarRight.setBackgroundResource(0);
        }

        private final LinearLayout.LayoutParams leftBarParams;
        private final LinearLayout.LayoutParams rightBarParams;

        @Override
        public void bind(int position, Post item) {
            super.bind(position, item);
            int rating;
            // A missing rating counts as 0.
            if (item.getRating() != null) {
                rating = item.getRating();
            } else {
                rating = 0;
            }
            this.ratingText.setText(PostsList.this.ratingUi.formatRating(rating));
            this.ratingText.setTextColor(PostsList.this.ratingUi.ratingColor(rating));
            // the bar weights split 100 between the two halves
            int leftWeight = 0;
            // Examples: 0 or below shows the disagree drawable with weights 0/100, and 37 shows
            // the agree drawable with 37/63. Above 100 gives 100/0 and leaves the right bar's
            // background as it was.
            if (rating <= 0) {
                this.ratingBarRight.setBackgroundResource(R.drawable.post_rating_bar_disagree);
            } else if (rating > 100) {
                leftWeight = 100;
            } else {
                this.ratingBarRight.setBackgroundResource(R.drawable.post_rating_bar_agree);
                leftWeight = rating;
            }
            this.leftBarParams.weight = (float) leftWeight;
            this.rightBarParams.weight = (float) (100 - leftWeight);
            // Changing a weight on existing LayoutParams does not trigger a layout pass, so one is
            // requested on the row.
            this.ratingRow.requestLayout();
        }
    }

    /**
     * Deal row that shows a vote count in the rating_text view. The count view may be absent from
     * the layout, which is why it is null-checked.
     */
    private class TopDealsHolder extends DealHolder {
        private final TextView countView;

        private TopDealsHolder(View itemView) {
            super(itemView);
            this.countView = itemView.findViewById(R.id.rating_text);
        }

        @Override
        public void bind(int position, Post item) {
            super.bind(position, item);
            if (this.countView != null) {
                int count;
                // Null or non-positive ratings show as 0. MY_TOP_DEALS shows the bare number;
                // other apps format it with style_vote_count.
                if (item.getRating() == null || item.getRating().intValue() <= 0) {
                    count = 0;
                } else {
                    count = item.getRating().intValue();
                }
                if (App.is(App.MY_TOP_DEALS)) {
                    this.countView.setText(String.valueOf(count));
                } else {
                    this.countView.setText(AppInfo.getResources().getString(R.string.style_vote_count, new Object[]{Integer.valueOf(count)}));
                }
                if (App.is(App.MONSTER_DEALZ, App.MY_TOP_DEALS)) {
                    this.countView.setVisibility(View.VISIBLE);
                } else {
                    this.countView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Compact row: at most 4 title lines, or 3 while isPromoVisible is true.
     */
    private class CompactHolder extends DealHolder {
        @Override
        protected int getMaxLines() {
            return adjustForPromo(4);
        }

        private CompactHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Deal row with the new badge, favourite mark, expired marker and status badge. Each optional
     * view is looked up only for the screens and apps that use it and is null otherwise, and bind
     * skips any null view.
     */
    private class DealHolder extends DealSummaryHolder {
        private final View badgeBackground;
        private final View badgeContainer;
        private final TextView extraView;
        private final View favoriteIndicator;
        private final TextView statusView;

        private DealHolder(View itemView) {
            super(itemView);
            TextView textView;
            boolean z = false;
            // Screens "push", "favorites" and "consulting", and the whole MEIN_BABY_123 app, get
            // no new badge.
            if (PostsList.this.getScreenName().equals("push") || PostsList.this.getScreenName().equals("favorites") || PostsList.this.getScreenName().equals("consulting") || App.is(App.MEIN_BABY_123)) {
                textView = null;
            } else {
                textView = itemView.findViewById(R.id.new_indicator);
            }
            this.newBadgeView = textView;
            this.statusView = App.is(App.MY_TOP_DEALS) ? null : itemView.findViewById(R.id.status_label);
            this.extraView = itemView.findViewById(R.id.status_extra_label);
            this.badgeContainer = itemView.findViewById(R.id.status_container);
            this.badgeBackground = App.is(App.MY_TOP_DEALS) ? null : itemView.findViewById(R.id.status_background);
            this.favoriteIndicator = itemView.findViewById(R.id.favorite_thumbnail);
            // The expired marker is looked up only when App.isNot for DEAL_DOCTOR and
            // MEIN_BABY_123 is false.
            this.expiredView = App.isNot(App.DEAL_DOCTOR, App.MEIN_BABY_123) ? null : itemView.findViewById(R.id.expired_indicator);
            if (App.isFeedEnabled() && !TextUtils.equals(PostsList.this.getScreenName(), "push")) {
                z = true;
            }
            // The favourite mark exists only when the feed is enabled and the screen is not
            // "push".
            this.favoriteMark = z ? itemView.findViewById(R.id.favorite_mark) : null;
            if (!PostsList.this.showStatusBadges && this.badgeContainer != null) {
                // INVISIBLE rather than GONE, so rows keep the badge space and line up whether or
                // not badges are on.
                this.badgeContainer.setVisibility(View.INVISIBLE);
            }
        }

        private final View expiredView;
        private final View favoriteMark;
        private final TextView newBadgeView;

        /**
         * The status badge is chosen in priority order. MY_TOP_DEALS binds an extra label and
         * shows the container only for top deals. Other apps show pushed, then sticky outside
         * "favorites", then top deal, then top self post; a post with none of these hides the
         * container.
         */
        @Override
        public void bind(int position, final Post item) {
            int i;
            super.bind(position, item);
            // A post without a date is not new. A post newer than the last valid load time
            // counts as new.
            boolean isNew = item.getCreatedAt() != null && item.getCreatedAt().getTime() > PostsList.this.getValidLastLoadTime();
            if (this.newBadgeView != null) {
                this.newBadgeView.setVisibility(isNew ? View.VISIBLE : View.GONE);
            }
            if (this.favoriteMark != null) {
                // The entity id is boxed to Long, so contains compares it by value with the stored
                // ids.
                this.favoriteMark.setVisibility(PostsList.this.favoriteIds != null && PostsList.this.favoriteIds.contains(Long.valueOf(item.getEntityId())) ? View.VISIBLE : View.GONE);
            }
            if (this.expiredView != null) {
                View view = this.expiredView;
                // The values 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE. An expired post
                // always shows the marker, a new one keeps its space, and any other post drops it.
                if (item.isExpired()) {
                    i = 0;
                } else if (isNew) {
                    i = 4;
                } else {
                    i = 8;
                }
                view.setVisibility(i);
            }
            if (this.badgeContainer != null) {
                if (App.is(App.MY_TOP_DEALS)) {
                    HtmlFormatter.bindExtraLabel(item, this.extraView);
                    if (PostsList.this.showStatusBadges) {
                        this.badgeContainer.setVisibility(item.isTopDeal() ? View.VISIBLE : View.GONE);
                    }
                } else if (PostsList.this.showStatusBadges && item.isPushed()) {
                    this.badgeContainer.setVisibility(View.VISIBLE);
                    this.statusView.setText(R.string.notify_filter_push);
                    this.extraView.setText(null);
                    this.badgeBackground.setBackgroundResource(R.drawable.label_post_push);
                } else if (PostsList.this.showStatusBadges && item.isSticky() && !PostsList.this.getScreenName().equals("favorites")) {
                    this.badgeContainer.setVisibility(View.VISIBLE);
                    // Sticky posts show only the background drawable; both texts are blanked so a
                    // reused row shows no old label.
                    this.statusView.setText("");
                    this.extraView.setText("");
                    this.badgeBackground.setBackgroundResource(R.drawable.label_facebook);
                } else if (PostsList.this.showStatusBadges && item.isTopDeal()) {
                    this.badgeContainer.setVisibility(View.VISIBLE);
                    this.statusView.setText(R.string.notify_filter_pick);
                    this.extraView.setText(R.string.notify_filter_top);
                    this.badgeBackground.setBackgroundResource(R.drawable.label_post_push);
                } else if (PostsList.this.showStatusBadges && item.isTopSelfPost()) {
                    this.badgeContainer.setVisibility(View.VISIBLE);
                    this.statusView.setText(R.string.notify_filter_pick);
                    this.extraView.setText(R.string.notify_filter_top_selfpost);
                    this.badgeBackground.setBackgroundResource(R.drawable.label_post_push_self);
                } else if (PostsList.this.showStatusBadges) {
                    this.badgeContainer.setVisibility(View.INVISIBLE);
                }
                if (this.favoriteIndicator != null) {
                    // The favourite indicator is set only inside the badge-container check, so a
                    // layout without a container never touches it.
                    this.favoriteIndicator.setVisibility(item.isSticky() && !PostsList.this.getScreenName().equals("favorites") ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Adds price, old price, meta row and thumbnail binding on top of PostItemHolder. The discount
     * view is never looked up in MEIN_BABY_123.
     */
    private abstract class DealSummaryHolder extends PostItemHolder {
        private final View metaContainer;
        private final TextView oldPriceView;

        @Override
        public void onRecycled() {
            super.onRecycled();
            // Clearing the thumbnail keeps a reused row from showing the previous post's image
            // until the new one has loaded.
            this.thumbnailView.setImageDrawable(null);
        }

        private DealSummaryHolder(View itemView) {
            super(itemView);
            this.metaContainer = itemView.findViewById(R.id.meta_row);
            if (App.is(App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
                TextView textView = itemView.findViewById(R.id.discount_stroked_text);
                this.oldPriceView = textView;
                if (textView != null) {
                    // strike-through for the old price
                    textView.setPaintFlags(textView.getPaintFlags() | 16);
                }
            } else {
                this.oldPriceView = null;
            }
            // The old-price view exists only in MY_TOP_DEALS and MONSTER_DEALZ; for other apps it
            // stays null.
            this.discountView = App.isNot(App.MEIN_BABY_123) ? itemView.findViewById(R.id.discount_text) : null;
            this.thumbnailView = itemView.findViewById(R.id.image);
            this.thumbnailContainer = itemView.findViewById(R.id.image_layout);
        }

        private final TextView discountView;
        private final View thumbnailContainer;
        private final ImageView thumbnailView;

        @Override
        public void bind(int position, Post item) {
            super.bind(position, item);
            // Grid rows use the compact price text except in MY_TOP_DEALS, which always uses the
            // full text.
            String discount = (PostsList.this.isGridLayout() && App.isNot(App.MY_TOP_DEALS)) ? item.getCompactPriceText() : item.getPriceText(true);
            if (this.discountView != null) {
                this.discountView.setText(discount);
                // Shown when there is a price, unless the price is about 0 on "free_deals".
                // Otherwise only MONSTER_DEALZ hides it, and other apps keep whatever visibility
                // the layout or an earlier bind set. Example: a price of 0.0 on "free_deals" is
                // not made visible.
                if (item.getPrice() != null && (!DoubleUtil.nearlyEquals(item.getPrice(), 0.0) || !PostsList.this.getScreenName().equals("free_deals"))) {
                    this.discountView.setVisibility(View.VISIBLE);
                } else if (App.is(App.MONSTER_DEALZ)) {
                    this.discountView.setVisibility(View.GONE);
                }
            }
            boolean z = true;
            if (this.oldPriceView != null) {
                this.oldPriceView.setText(item.getOldPriceText(true));
                // MONSTER_DEALZ hides a missing or zero old price, and also hides it whenever
                // isPromoVisible is true.
                if (App.is(App.MONSTER_DEALZ) && (item.getOldPrice() == null || item.getOldPrice() != null && item.getOldPrice().doubleValue() == 0.0d)) {
                    this.oldPriceView.setVisibility(View.GONE);
                } else if (App.is(App.MONSTER_DEALZ) && PostsList.this.isPromoVisible()) {
                    this.oldPriceView.setVisibility(View.GONE);
                } else {
                    this.oldPriceView.setVisibility(View.VISIBLE);
                }
            }
            if (this.metaContainer != null) {
                View view = this.metaContainer;
                // The meta row shows only when there is a price and the discount view exists and
                // is visible.
                if (this.discountView == null || this.discountView.getVisibility() != View.VISIBLE) {
                    z = false;
                }
                if (item.getPrice() != null && z) {
                    view.setVisibility(View.VISIBLE);
                    if (App.is(App.MY_TOP_DEALS)) {
                        // CardHolder.bind has already applied getMaxLines, so in MY_TOP_DEALS a
                        // hidden meta row gives the title one extra line, and a visible one fixes
                        // it at getMaxLines.
                        this.titleView.setLines(getMaxLines());
                    }
                } else {
                    view.setVisibility(View.GONE);
                    if (App.is(App.MY_TOP_DEALS)) {
                        this.titleView.setMaxLines(this.titleView.getMaxLines() + 1);
                    }
                }
            }
            DisplayMetrics metrics = AppInfo.getResources().getDisplayMetrics();
            // Size order: FIT for pushed posts in grid, MEDIUM for other pushed posts, SMALL for
            // list rows on screens whose longer side is at most 1280 px, and MEDIUM otherwise.
            // Example: a 720x1280 list gets SMALL, a 1080x1920 list MEDIUM.
            item.loadImage(this.thumbnailView, PostsList.this.isGridLayout() && item.isPushed() ? Images.Size.FIT : item.isPushed() ? Images.Size.MEDIUM : !PostsList.this.isGridLayout() && Math.max(metrics.widthPixels, metrics.heightPixels) <= 1280 ? Images.Size.SMALL : Images.Size.MEDIUM, this.thumbnailContainer, PostsList.this.getRecyclerView());
        }
    }

    /**
     * Adds subtitle, price and, in CHINA_GADGETS only, label, description and shop logo to the
     * card base.
     */
    private abstract class PostItemHolder extends CardHolder {
        private final TextView descriptionView;
        private final ImageView labelImageView;
        private final TextView labelView;
        private final TextView priceView;
        private final ImageView priceIconView;
        private final TextView subtitleView;

        /**
         * Example: 4 lines become 3 while isPromoVisible is true.
         */
        int adjustForPromo(int lines) {
            return PostsList.this.isPromoVisible() ? lines - 1 : lines;
        }

        /**
         * List rows, large fonts and high-density screens use the description limit minus any
         * promo line. Only a grid at normal scale uses the separate deal-card limit.
         */
        @Override
        protected int getMaxLines() {
            if (!PostsList.this.isGridLayout() || Preferences.isLargeFontScale() || Preferences.isHighDensity()) {
                return adjustForPromo(AppInfo.getResources().getInteger(R.integer.max_lines_description));
            }
            return AppInfo.getResources().getInteger(R.integer.max_lines_deal_card);
        }

        /**
         * Label, description and logo views are looked up only for CHINA_GADGETS; other apps keep
         * them null, and bind skips them.
         */
        private PostItemHolder(View itemView) {
            super(itemView);
            this.subtitleView = itemView.findViewById(R.id.subtitle_text);
            this.priceView = itemView.findViewById(R.id.price_text);
            this.priceIconView = itemView.findViewById(R.id.thumbnail_price);
            if (App.is(App.CHINA_GADGETS)) {
                this.labelView = itemView.findViewById(R.id.label_text);
                this.descriptionView = itemView.findViewById(R.id.description_text);
                this.labelImageView = itemView.findViewById(R.id.label_image);
                return;
            }
            this.labelView = null;
            this.descriptionView = null;
            this.labelImageView = null;
        }

        @Override
        public void bind(int position, Post item) {
            super.bind(position, item);
            // A date is shown only outside MY_TOP_DEALS, only for posts that have one, and only in
            // list mode unless the app is CHINA_GADGETS.
            String timestamp = (App.isNot(App.MY_TOP_DEALS) && item.getCreatedAt() != null && (App.is(App.CHINA_GADGETS) || !PostsList.this.isGridLayout())) ? DateFormatter.formatSmart(item.getCreatedAt(), DateFormatter.Format.DATE) : null;
            String shopName = item.getShopName();
            // An empty shop name counts as no shop; any other name is wrapped in the tooltip_shop
            // string.
            if (shopName.isEmpty()) {
                shopName = null;
            } else {
                shopName = AppInfo.getResources().getString(R.string.tooltip_shop, new Object[]{shopName});
            }
            if (this.labelView != null) {
                // An explicit label wins. A pushed post outside "magazine" gets the push label;
                // otherwise the label is removed.
                if (item.getLabel() != null) {
                    this.labelView.setText(item.getLabel().getName());
                    this.labelView.setVisibility(View.VISIBLE);
                } else if (item.isPushed() && !PostsList.this.getScreenName().equals("magazine")) {
                    this.labelView.setText(PostsList.this.getString(R.string.label_push));
                    this.labelView.setVisibility(View.VISIBLE);
                } else {
                    this.labelView.setVisibility(View.GONE);
                }
            }
            if (this.descriptionView != null) {
                this.descriptionView.setText(item.getDescription());
            }
            if (this.labelImageView != null) {
                ImageRequest.load(item.getShopLogoUrl(), this.labelImageView, null, R.drawable.placeholder_deal_50, PostsList.this.getRecyclerView());
            }
            if (this.subtitleView != null) {
                this.subtitleView.setVisibility(View.VISIBLE);
                this.subtitleView.setSingleLine(PostsList.this.getSpanCount() <= 1);
                this.subtitleView.setMaxLines(PostsList.this.getSpanCount() > 1 ? 2 : 1);
                this.subtitleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                if (timestamp != null && shopName != null) {
                    // With more than one column, the shop goes on a second line. With one column
                    // the view is single-line and ellipsized in the middle, so long text keeps both ends.
                    this.subtitleView.setText(new StringBuilder().append(timestamp).append(PostsList.this.getSpanCount() > 1 ? "\n" : " ").append(shopName).toString());
                } else if (timestamp != null) {
                    this.subtitleView.setText(timestamp);
                } else if (shopName != null) {
                    this.subtitleView.setText(shopName);
                } else {
                    // INVISIBLE keeps the row height the same when there is neither a date nor a
                    // shop.
                    this.subtitleView.setVisibility(View.INVISIBLE);
                }
            }
            if (this.priceView != null) {
                // A post with no price and a price value of 0 hides price and icon. MONSTER_DEALZ,
                // MEIN_BABY_123 and pushed MY_TOP_DEALS posts also hide the parent row, keeping
                // its space.
                if (!item.hasPrice() && item.getPriceValue() == 0) {
                    this.priceIconView.setVisibility(View.INVISIBLE);
                    this.priceView.setVisibility(View.INVISIBLE);
                    if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123) || App.is(App.MY_TOP_DEALS) && item.isPushed()) {
                        ((View) this.priceView.getParent()).setVisibility(View.INVISIBLE);
                    }
                } else if (!App.is(App.MEIN_BABY_123, App.MONSTER_DEALZ) && (!App.is(App.MY_TOP_DEALS) || !item.isPushed()) || item.getPriceCount() >= 1) {
                    this.priceIconView.setVisibility(View.VISIBLE);
                    this.priceView.setVisibility(View.VISIBLE);
                    this.priceView.setText(HtmlFormatter.formatPrice(item));
                    if (App.is(App.MEIN_BABY_123)) {
                        if (item.isPushed()) {
                            // MEIN_BABY_123 puts a rounded background only behind pushed posts'
                            // prices, and clears it for others so reused rows do not keep it.
                            Drawable background = ResourcesCompat.getDrawable(PostsList.this.getResources(), R.drawable.label_rounded_background, PostsList.this.requireContext().getTheme());
                            ((View) this.priceView.getParent()).setBackground(background);
                        } else {
                            ((View) this.priceView.getParent()).setBackground(null);
                        }
                        // 5dp is rounded to whole pixels by adding 0.5 before the cast: at density
                        // 3, 15.5 becomes 15; at density 1.5, 8.0 becomes 8.
                        int paddingSize = (int) ((PostsList.this.getResources().getDisplayMetrics().density * 5.0f) + 0.5f);
                        ((View) this.priceView.getParent()).setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
                    }
                    if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123) || App.is(App.MY_TOP_DEALS) && item.isPushed()) {
                        ((View) this.priceView.getParent()).setVisibility(View.VISIBLE);
                    }
                } else {
                    this.priceIconView.setVisibility(View.INVISIBLE);
                    this.priceView.setVisibility(View.INVISIBLE);
                    ((View) this.priceView.getParent()).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Base of every row holder: it sets the optional weight of a full-screen list row, the title
     * and the summary. Subclasses choose the title line limit through getMaxLines, where 0 leaves
     * the layout's limit in place.
     */
    private abstract class CardHolder extends ItemHolder {
        private final CardView cardView;
        private final LinearLayout.LayoutParams secondWeightParams;
        private final TextView summaryView;
        protected final TextView titleView;
        private final LinearLayout.LayoutParams weightParams;
        private final View weightRow;

        protected abstract int getMaxLines();

        private CardHolder(View itemView) {
            super(itemView);
            this.cardView = itemView.findViewById(R.id.card_view);
            this.titleView = itemView.findViewById(R.id.title_text);
            this.summaryView = itemView.findViewById(R.id.summary_text);
            this.weightRow = itemView.findViewById(R.id.weight_row);
            // The weight row is adjusted only in full-screen list mode; in every other case
            // weightParams is null and bind skips that step.
            this.weightParams = (!PostsList.this.isFullScreen() || PostsList.this.isGridLayout() || this.weightRow == null) ? null : (LinearLayout.LayoutParams) this.weightRow.getLayoutParams();
            View secondWeight = itemView.findViewById(R.id.weight);
            if (this.weightParams == null || secondWeight == null) {
                this.secondWeightParams = null;
            } else {
                this.secondWeightParams = (LinearLayout.LayoutParams) secondWeight.getLayoutParams();
            }
        }

        protected int getDescriptionMaxLines() {
            // A grid at large font scale on a high-density screen keeps the layout's own summary
            // limit; everything else uses max_lines_description.
            if (PostsList.this.isGridLayout() && Preferences.isLargeFontScale() && Preferences.isHighDensity()) {
                return 0;
            }
            return AppInfo.getResources().getInteger(R.integer.max_lines_description);
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            // Clears the title so a reused row shows no stale text before the next bind.
            this.titleView.setText("");
        }

        @Override
        public void bind(int position, Post item) {
            String title;
            if (this.weightParams != null) {
                // Portrait gets one more weight than the resource value. The params are written,
                // and a layout requested, only when the value actually changes, so most binds cost
                // no extra layout pass.
                int weight = AppInfo.getResources().getInteger(R.integer.weight);
                if (!PostsList.this.isLandscape()) {
                    weight++;
                }
                if (this.weightParams.weight != ((float) weight)) {
                    this.weightParams.weight = (float) weight;
                    if (this.secondWeightParams != null) {
                        this.secondWeightParams.weight = (float) weight;
                    }
                    this.weightRow.getParent().requestLayout();
                }
            }
            // In search mode the title starts from the raw title formatted for the seen state. The
            // else branch below replaces it with getTitle.
            title = Post.formatTitle(item.getRawTitle(), item.isSeen());
            int maxLines;
            if (PostsList.this.searchMode) {
                // highlight every word of the query that follows the "search_" prefix
                for (String query : PostsList.this.getScreenName().substring(7).split(" ")) {
                    title = Post.highlight(query, title);
                }
            } else {
                title = item.getTitle();
                // MEIN_BABY_123 adds a "new" label to unseen posts created after the last valid
                // load time. This branch reads the creation time without a null check.
                if (App.is(App.MEIN_BABY_123) && item.getCreatedAt().getTime() > PostsList.this.getValidLastLoadTime() && !item.isSeen()) {
                    title = Post.appendLabel(title, AppInfo.getResources().getString(R.string.label_new));
                }
            }
            this.titleView.setText(TextFormatter.format(title));
            // A limit of 0 from the subclass means the title keeps the line limit of its layout.
            maxLines = getMaxLines();
            if (maxLines > 0) {
                this.titleView.setMaxLines(maxLines);
            }
            if (this.summaryView != null) {
                this.summaryView.setText(item.getSummary());
                maxLines = getDescriptionMaxLines();
                if (maxLines > 0) {
                    this.summaryView.setMaxLines(maxLines);
                }
            }
        }
    }

    /**
     * Ties one page request to this screen. processList stores the received page in PostDao under
     * the current screen name.
     */
    protected class PostPaginationCallback extends PaginationCallback<Post, PostList> {
        private PostPaginationCallback(boolean isRefresh) {
            super(PostsList.this, isRefresh);
        }

        @Override
        protected void processList(PostList list) {
            // On a refresh the screen's stored posts are cleared before the new page is saved; a
            // next-page load saves without clearing.
            if (isRefresh()) {
                PostDao.clearPosts(PostsList.this.getScreenName());
            }
            PostDao.savePosts(PostsList.this.getScreenName(), list);
        }
    }
}
