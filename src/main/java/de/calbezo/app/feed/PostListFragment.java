/*
 * Shows a paged, cached list of posts in a RecyclerView and decides, per app variant and cache
 * key, which request loads a page, which row layout and view holder bind each post, and how day
 * sections are drawn between rows. A page load starts in loadPage, runs either an RxJava fetch or
 * a RoboSpice request, and ends in PostsRequestListener, which writes the posts into
 * DealRepository under getCacheKey(); getDefaultItems reads them back from there. onCreate derives
 * the layout flags once, and the view holders and item decorations read them while binding and
 * drawing. isFullSpan marks the rows that start a new day, and both decorations draw a section
 * title above just those rows. The holders form a chain whose bindItem calls its parent's first,
 * from BaseViewHolder through CommentViewHolder and PriceViewHolder down to PostViewHolder and its
 * subclasses.
 */
package de.calbezo.app.feed;

import static de.calbezo.core.api.AppVariant.CHINA_GADGETS;
import static de.calbezo.core.api.AppVariant.DEAL_DOCTOR;
import static de.calbezo.core.api.AppVariant.HOLIDAY_GURU;
import static de.calbezo.core.api.AppVariant.MEIN_BABY_123;
import static de.calbezo.core.api.AppVariant.MONSTER_DEALZ;
import static de.calbezo.core.api.AppVariant.MY_TOP_DEALS;
import static de.calbezo.core.api.AppVariant.is;
import static de.calbezo.core.api.AppVariant.isFeedEnabled;
import static de.calbezo.core.api.AppVariant.isNot;
import static de.calbezo.core.base.AppLog.logException;
import static de.calbezo.core.base.AppLog.logWarning;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import de.calbezo.app.R;
import de.calbezo.app.base.BaseListFragment;
import de.calbezo.app.base.ListLoadCallback;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.app.details.VoteHelper;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiClient;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppBootstrap;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.PostTypes;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.feed.FeedMerger;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.model.ImageUrls;
import de.calbezo.core.api.request2.GetCategoriesRequest;
import de.calbezo.core.api.request2.PostListRequest;
import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.api.lists.SectionList;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.DoubleUtil;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.NumberFormatStyle;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.RelativeTime;
import de.calbezo.core.base.RelativeTime.DateStyle;
import de.calbezo.core.base.ToastHelper;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.fragment.PagedListFragment;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.util.FontManager;
import de.calbezo.core.ui.util.MenuIcons;
import de.calbezo.core.ui.view.ActionPopupMenu;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PostListFragment extends BaseListFragment<Deal> {
	/**
	 * These view types are used next to VIEW_TYPE_HEADER and VIEW_TYPE_ITEM in getItemViewType;
	 * each one selects a layout in getItemLayoutResId and a holder class in createItemHolder.
	 */
	private static final int VIEW_TYPE_RATED = 1;
	private static final int VIEW_TYPE_CONSULTATION = 2;
	private static final int VIEW_TYPE_ARTICLE = 3;
	private static final int VIEW_TYPE_BONUS_DEAL = 4;
	private static final int VIEW_TYPE_COUPON = 5;
	/**
	 * Holds the RxJava subscriptions made by loadPosts; onDestroy disposes them so a late response
	 * is not delivered to a destroyed fragment.
	 */
	private CompositeDisposable disposables = new CompositeDisposable();

	/**
	 * Ids from DealRepository.getPushNewPostIds(), reloaded by getDefaultItems and by each
	 * refreshing loadPage; PostViewHolder shows the push flag for posts whose timestamp is in this
	 * list. It is null until the first load, and the binder checks for that.
	 */
	private List<Long> favoritePostIds;
	/**
	 * Recomputed by loadCategoryNames on every getCategoryNames() call, so it follows the current
	 * cache key and category store.
	 */
	private List<String> categoryNames;
	/**
	 * The five flags below are set once in onCreate from the variant and the cache key; the
	 * holders and decorations read them on every bind or draw.
	 */
	private boolean gridMode;
	private boolean showCategoryTitles;
	private boolean showFlags;
	private boolean isSearch;
	private boolean ratedLayout;


	@Override
	public ScreenFactory getScreenType() {
		return getScreen();
	}

	@Override
	public ScreenFactory getPageInfo() {
		return getDetailScreen();
	}

	/**
	 * getPageInfo() returns this value, so overriding it changes the screen that a tapped post
	 * opens.
	 */
	public Screen getDetailScreen() {
		return Screen.POST_DETAILS;
	}

	/**
	 * getScreenType() returns this value.
	 */
	public Screen getScreen() {
		return Screen.PAGE_DEALS;
	}

	/**
	 * The checks run in a fixed order, so the first match wins: a null entry is a header row, a
	 * bonus post stays a bonus row even when it is also a guide, and a coupon gets
	 * VIEW_TYPE_COUPON even when ratedLayout is on.
	 */
	@Override
	protected int getItemViewType(int position) {
		Deal post = getItems().get(position);
		if (null == post) {
			return VIEW_TYPE_HEADER;
		} else if (post.isBonus()) {
			return VIEW_TYPE_BONUS_DEAL;
		} else if (post.isGuide()) {
			// A guide post becomes an article row only in HOLIDAY_GURU or under the "magazine"
			// key; elsewhere it is bound as a plain item.
			return AppVariant.is(HOLIDAY_GURU) || getCacheKey().equals("magazine") ? VIEW_TYPE_ARTICLE : VIEW_TYPE_ITEM;
		} else if (post.isConsulting()) {
			return VIEW_TYPE_CONSULTATION;
		} else if (post.isCoupon()) {
			return VIEW_TYPE_COUPON;
		} else if (ratedLayout || (post.isUserDeal() && AppVariant.is(MY_TOP_DEALS))) {
			return VIEW_TYPE_RATED;
		}
		return VIEW_TYPE_ITEM;
	}

	/**
	 * Every type except VIEW_TYPE_CONSULTATION has a separate grid layout chosen through
	 * isGridLayout(). A type with no case here returns 0, and createItemHolder returns null for
	 * it.
	 */
	@Override
	protected int getItemLayoutResId(int viewType) {
		switch (viewType) {
			default:
				return 0;
			case VIEW_TYPE_ITEM:
				return isGridLayout() ? R.layout.item_deal_grid : R.layout.item_deal;
			case VIEW_TYPE_RATED:
				return isGridLayout() ? R.layout.item_deal_rated_grid : R.layout.item_deal_rated;
			case VIEW_TYPE_CONSULTATION:
				return R.layout.item_consultation;
			case VIEW_TYPE_ARTICLE:
				return isGridLayout() ? R.layout.item_article_grid : R.layout.item_article;
			case VIEW_TYPE_BONUS_DEAL:
				return isGridLayout() ? R.layout.item_bonus_deal_grid : R.layout.item_bonus_deal;
			case VIEW_TYPE_COUPON:
				return isGridLayout() ? R.layout.item_coupon_grid : R.layout.item_coupon;
		}
	}

	/**
	 * Holders are paired with view types as follows: consultation rows get StatusViewHolder for
	 * the status line, article rows get ConsultationViewHolder for its shorter title, bonus rows
	 * get ImageViewHolder and coupon rows get DealViewHolder.
	 */
	@Override
	protected PagedListFragment<Deal>.ItemViewHolder createItemHolder(View view, int viewType) {
		switch (viewType) {
			default:
				return null;
			case VIEW_TYPE_ITEM:
				return new PostViewHolder(view);
			case VIEW_TYPE_RATED:
				// The three listed variants show the rating as plain text; all others get
				// RatingViewHolder, which draws a weighted bar.
				return is(MONSTER_DEALZ, MEIN_BABY_123, MY_TOP_DEALS) ? new SimpleRatingViewHolder(view) : new RatingViewHolder(view);
			case VIEW_TYPE_CONSULTATION:
				return new StatusViewHolder(view);
			case VIEW_TYPE_ARTICLE:
				return new ConsultationViewHolder(view);
			case VIEW_TYPE_BONUS_DEAL:
				return new ImageViewHolder(view);
			case VIEW_TYPE_COUPON:
				return new DealViewHolder(view);
		}
	}

	/**
	 * && binds tighter than ||, so showCategoryTitles is true for all of HOLIDAY_GURU, or for
	 * MEIN_BABY_123 only under "magazine". Likewise showFlags is true either for the first three
	 * variants outside the three listed keys, or for MY_TOP_DEALS outside "top_deals".
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The grid preference is ignored for the "consulting" key, which always uses the
		// single-column list.
		gridMode = Prefs.isGridEnabled() && !getCacheKey().equals("consulting");
		ratedLayout = is(DEAL_DOCTOR, MONSTER_DEALZ, MEIN_BABY_123) && !getCacheKey().equals("bonus_deals");
		showCategoryTitles = is(HOLIDAY_GURU) || is(MEIN_BABY_123) && getCacheKey().equals("magazine");
		showFlags = is(DEAL_DOCTOR, CHINA_GADGETS, MONSTER_DEALZ) && !getCacheKey().equals("top_deals") && !getCacheKey().equals("user_deals") && !getCacheKey().equals("magazine")
				|| is(MY_TOP_DEALS) && !getCacheKey().equals("top_deals");
		// contains() rather than startsWith(), so any key that holds "search_" anywhere turns on
		// search highlighting in BaseViewHolder.
		isSearch = getCacheKey().contains("search_");
	}

	/**
	 * super.bindViews runs first so the RecyclerView exists before the decoration is added.
	 */
	@Override
	protected void bindViews(View view) {
		super.bindViews(view);
		// In list mode outside HOLIDAY_GURU, the "magazine" and "bonus_deals" lists get a gray
		// background behind their cards.
		if (!isGridLayout() && isNot(HOLIDAY_GURU) && (getCacheKey().equals("magazine") || getCacheKey().equals("bonus_deals"))) {
			view.setBackgroundColor(AppInfo.getColor(R.color.slight_gray));
		}
		// Four variants get SectionDecoration, which fills a band behind each day title; all
		// others get HeaderDecoration, which draws only the title text.
		getRecyclerView().addItemDecoration(is(HOLIDAY_GURU, CHINA_GADGETS, MONSTER_DEALZ, MEIN_BABY_123) ? new SectionDecoration() : new HeaderDecoration());
	}

	@Override
	public void onDestroy() {
		// Disposing before super.onDestroy stops pending loadPosts callbacks before the fragment
		// is torn down.
		disposables.dispose();
		super.onDestroy();
	}

	/**
	 * Returns the corner radius of the row's card so the press highlight fits its shape, or 0 when
	 * the layout has no card. Every holder that createItemHolder builds extends BaseViewHolder,
	 * which the cast needs.
	 */
	@Override
	protected float getHighlightRadius(View view) {
		try {
			CardView cardView = ((BaseViewHolder) getRecyclerView().getChildViewHolder(view)).cardView;
			return cardView != null ? cardView.getRadius() : 0;
		} catch (IllegalArgumentException e1) {
			logException(e1);
			return 0;
		}
	}

	@Override
	protected boolean isCacheExpired() {
		// As a side effect, a stale category store for this key starts a background category
		// reload; its listener rebuilds categoryNames when it is done.
		if (DealRepository.isCategoryStale(FilterDao.toCategoryKey(getCacheKey()))) {
			loadCategories(this::loadCategoryNames);
		}
		// The cache also counts as expired when the store holds no posts for this key at all, so
		// the first visit always loads.
		return super.isCacheExpired() || !DealRepository.getStore().posts.containsKey(getCacheKey());
	}

	@Override
	public List<Deal> getDefaultItems() {
		// The push ids are reloaded before the cached posts come back so the push flags bind
		// against current data.
		loadFavoritePostIds();
		return DealRepository.getPosts(getCacheKey());
	}

	/**
	 * After the new page is appended, a check looks at whether its first item, at index
	 * existingCount, starts a new day section. If it does, the last old row is rebound. Example:
	 * 20 shown items and 20 new ones whose first falls on a new day cause notifyItemChanged for
	 * data index 19. The check is skipped while RecyclerView is computing a layout, because
	 * RecyclerView rejects adapter notifications during that step.
	 */
	@Override
	public synchronized void addItems(List<Deal> newItems, boolean refresh) {
		int existingCount = getItems().size();
		super.addItems(newItems, refresh);
		if (!newItems.isEmpty() && existingCount > 0 && getAdapter() != null) {
			if (!getRecyclerView().isComputingLayout()) {
				if (isFullSpan(existingCount)) {
					getAdapter().notifyItemChanged(toAdapterPosition(existingCount - 1));
				}
			}
		}
		// Full-span section rows shift which column later items land in, so the cached span
		// indexes are rebuilt whenever there is more than one column.
		if (getSpanCount() > 1) {
			getSpanSizeLookup().invalidateSpanIndexCache();
		}
	}

	@Override
	protected final long getStoredTime(String cacheKey) {
		// Returns 0 for a key that was never stored.
		Long timestamp = DealRepository.getStore().lastPostUpdates.get(cacheKey);
		return timestamp != null ? timestamp.longValue() : 0;
	}

	@Override
	protected final void clearCacheEntry(String cacheKey) {
		// Stores the current time for the key rather than removing it, so getStoredTime() then
		// reports this moment.
		DealRepository.getStore().lastPostUpdates.put(cacheKey, System.currentTimeMillis());
	}

	@Override
	public void loadPage(boolean refresh) {
		// Same stale-category check as in isCacheExpired, so a load started without that check
		// still refreshes the categories.
		if (DealRepository.isCategoryStale(FilterDao.toCategoryKey(getCacheKey()))) {
			loadCategories(this::loadCategoryNames);
		}
		// A refresh shows the pull-to-refresh indicator and reloads the push ids; a next-page load
		// shows the footer spinner instead.
		if (refresh) {
			showRefresh();
		} else {
			showLoadingFooter();
		}
		if (refresh) {
			loadFavoritePostIds();
		}
		// For the "deals" key, three variants load through RxJava: a refresh asks for page 1, and
		// a next-page load asks for the page that FeedMerger.countPages computes from the posts
		// already stored. Every other case builds a RoboSpice request for the page from
		// DealRepository.getPageCount.
		if (is(DEAL_DOCTOR, MONSTER_DEALZ, MY_TOP_DEALS) && getCacheKey().equals("deals")) {
			loadPosts(refresh, !refresh ? FeedMerger.countPages(DealRepository.getPosts(getCacheKey()), DealRepository.PAGE_SIZE) : 1);
		} else {
			executeRequest(refresh, createRequest(DealRepository.getPageCount(DealRepository.getPosts(getCacheKey()).size(), refresh)));
		}
	}

	/**
	 * loadPage calls this only for the three variants handled below, so one branch always sets
	 * request. The trailing strings are passed as given to fetchPosts.
	 */
	private void loadPosts(boolean refresh, int page) {
		PostsRequestListener listener = new PostsRequestListener(refresh);
		ApiClient apiClient = ApiClient.getInstance(getActivity());
		Single<DealList> request = null;
		if (is(DEAL_DOCTOR)) {
			request = apiClient.fetchPosts(page, false, getCategoryNames(), PostTypes.resolvePostType(getCacheKey()), "userdeal", "magazin");
		} else if (is(MY_TOP_DEALS)) {
			// MY_TOP_DEALS passes !Prefs.showExpired() as the second argument where the other two
			// variants pass false.
			request = apiClient.fetchPosts(page, !Prefs.showExpired(), getCategoryNames(), PostTypes.resolvePostType(getCacheKey()), "userdeal", "magazin");
		} else if (is(MONSTER_DEALZ)) {
			request = apiClient.fetchPosts(page, false, getCategoryNames(), PostTypes.resolvePostType(getCacheKey()), "userdeal");
		}
		// The fetch runs on the io scheduler and the result is delivered on the main thread, where
		// the listener updates the list.
		disposables.add(request
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(new DisposableSingleObserver<DealList>() {
					@Override
					public void onSuccess(DealList posts) {
						listener.onRequestSuccess(posts);
					}

					@Override
					public void onError(Throwable e1) {
						// The error path receives null instead of a SpiceException; the Throwable
						// itself is not passed on.
						listener.onBeforeError((SpiceException) null);
					}
				}));
	}

	@Override
	protected void onItemLongClick(View view, int position) {
		// The position can be stale or negative when the list changed under the touch; such clicks
		// are dropped before any tracking.
		if (getContext() == null || position < 0 || getItems().size() <= position) {
			return;
		}
		TrackingEvent.LONG_CLICK.track("posts");
		showPostPopup(getItems().get(position), view);
	}

	@Override
	protected boolean isGridLayout() {
		return gridMode;
	}

	@Override
	protected int getSpanCount() {
		// HOLIDAY_GURU always uses a single column, even in grid mode; other variants use 3
		// columns on tablets and 2 on phones in grid mode.
		if (is(HOLIDAY_GURU)) {
			return 1;
		}
		if (isGridLayout()) {
			return isTablet() ? 3 : 2;
		}
		return 1;
	}

	/**
	 * Fetches categories only for the key "category" (case-insensitive), or for "userdealcat" and
	 * "beratungscat" in DEAL_DOCTOR; for any other key nothing happens and the listener is not
	 * called.
	 */
	private void loadCategories(final OnUpdatedListener listener) {
		// The start time is captured before the request, so the stored update time marks when the
		// fetch began rather than when it ended.
		final long startTime = System.currentTimeMillis();
		final String categoryKey = FilterDao.toCategoryKey(getCacheKey());
		if (categoryKey.equalsIgnoreCase("category") || is(DEAL_DOCTOR) && (categoryKey.equalsIgnoreCase("userdealcat") || categoryKey.equalsIgnoreCase("beratungscat"))) {
			Api.execute(new GetCategoriesRequest(categoryKey), new ApiRequestListener<SectionList>(getContext(), R.string.app_error_categories) {
				@Override
				public void onRequestSuccess(SectionList categories) {
					// The store is cleared and rebuilt from this response, with each category
					// keyed by getTimestamp(); if two categories share that key, the later one
					// replaces the earlier one in the map.
					Map<Long, Category> store = DealRepository.getCategoryMap(categoryKey);
					store.clear();
					for (Category category : categories) {
						store.put(category.getTimestamp(), category);
					}
					// link each category to its parent, if the parent was loaded too
					for (Category category : categories) {
						Long parentKey = category.getParentId();
						if (store.containsKey(parentKey)) {
							Category parent = store.get(parentKey);
							parent.addChild(category);
							category.setParentNode(parent);
						}
					}
					// The update time is saved only on success, so after a failure the store stays
					// stale and the next load tries again.
					DealRepository.setLastCategoryUpdate(categoryKey, startTime);
					if (listener != null) {
						listener.onUpdated();
					}
				}

				@Override
				protected void onBeforeError(SpiceException spiceException) {
					// The listener also runs after an error, so categoryNames is still rebuilt
					// from whatever the store holds.
					logException(spiceException);
					if (listener != null) {
						listener.onUpdated();
					}
				}
			});
		}
	}

	/**
	 * Example: "category_123" matches the pattern, and replaceFirst removes the first run of
	 * non-digits, giving the single id "123". Any other key is expanded by
	 * FilterDao.buildFilterIds.
	 */
	private void loadCategoryNames() {
		// a cache key ending in digits names a single category id
		if (super.getCacheKey().matches(".*?[0-9]+")) {
			this.categoryNames = new ArrayList();
			this.categoryNames.add(super.getCacheKey().replaceFirst("[^0-9]+", ""));
			return;
		}
		this.categoryNames = FilterDao.buildFilterIds(super.getCacheKey());
	}

	/**
	 * Recomputes the list on every call, so each request uses ids that match the current cache key
	 * and category store.
	 */
	protected final List<String> getCategoryNames() {
		loadCategoryNames();
		return this.categoryNames;
	}

	protected final void showPostPopup(final Deal post, View anchorView) {
		// The favorite state is read once, when the popup opens, and passed to the click handler,
		// so the toggle acts on that snapshot.
		final boolean favoritesContains = DealRepository.isFavorite(post.getTimestamp(), getCacheKey());
		ActionPopupMenu menu = new ActionPopupMenu(getContext(), anchorView);
		menu.inflate(R.menu.post_popup);
		MenuItem item = menu.getMenu().findItem(R.id.action_go);
		// The open-link item is hidden for posts without a link and for the post whose timestamp
		// equals DealRepository.getFlavorId().
		item.setVisible(post.hasLink() && post.getTimestamp() != DealRepository.getFlavorId());
		item.setTitle(PostHelper.getOpenLabel(post));
		item = menu.getMenu().findItem(R.id.action_favorite);
		// Coupons and bonus posts cannot be favorited, so that item is hidden for them.
		item.setVisible(!post.isCoupon() && !post.isBonus());
		item.setTitle(favoritesContains ? R.string.menu_action_unfavorite : R.string.menu_action_favorite);
		item.setIcon(favoritesContains ? R.drawable.ic_star_24dp : R.drawable.ic_star_outline_24dp);
		MenuIcons.tintMenu(menu.getMenu(), R.color.accent);
		menu.setOnMenuItemClickListener(clicked -> onPostMenuItemSelected(post, favoritesContains, clicked));
		PostHelper.openInBrowser(post, this.getContext());
		// If the popup cannot be shown, the exception is logged and no menu appears.
		try {
			menu.show();
		} catch (Exception e1) {
			logException(e1);
		}
	}

	/**
	 * Returns true for every id it handles, so the popup then closes; any other item id returns
	 * false.
	 */
	private boolean onPostMenuItemSelected(Deal post, boolean favorite, MenuItem item) {
		if (item.getItemId() == R.id.action_go) {
			PostHelper.openPostLink(post, this.getScreenHost());
			return true;
		}
		if (item.getItemId() == R.id.action_favorite) {
			// The toast and the REFRESH_FAVORITES event are sent only when the repository reports
			// that the favorite list actually changed.
			if (favorite ? DealRepository.removeFavorite(post, getCacheKey()) : DealRepository.addFavorite(post, getCacheKey())) {
				String type = getString(PostHelper.getPostTypeName(post));
				showToast(getString(favorite ? R.string.favorites_removed_var : R.string.favorites_added_var, new Object[]{type}));
				navigateIfActive(ActivityEvent.REFRESH_FAVORITES, new Intent().putExtra("item", post.getTimestamp()));
			}
			return true;
		}
		if (item.getItemId() != R.id.action_share) {
			return false;
		}
		PostHelper.sharePost(post, this.getScreenHost());
		return true;
	}

	/**
	 * True on phones that use a large font or high density; such screens drop one title line and
	 * hide some price fields.
	 */
	private boolean isSmallScreen() {
		return (!isTablet() && (Prefs.isLargeFont() || Prefs.isHighDensity()));
	}

	/**
	 * For the "deals" key each variant gets its own request; CHINA_GADGETS gets one only when the
	 * country code is "de", and otherwise falls through to the generic request at the end.
	 */
	protected SpiceRequest<DealList> createRequest(int page) {
		if (getCacheKey().equals("deals")) {
			switch (AppVariant.which()) {
				case DEAL_DOCTOR:
					return new PostListRequest(page, DealRepository.PAGE_SIZE, false, true, getCategoryNames(), PostTypes.resolvePostType(getCacheKey()), "userdeal", "magazin");
				case MONSTER_DEALZ:
					return new PostListRequest(page, DealRepository.PAGE_SIZE, false, true, getCategoryNames(), PostTypes.resolvePostType(getCacheKey()), "userdeal");
				case MY_TOP_DEALS:
					return new PostListRequest(page, DealRepository.PAGE_SIZE, !Prefs.showExpired(), true, getCategoryNames(), PostTypes.resolvePostType(getCacheKey()), "userdeal", "magazin");
				case CHINA_GADGETS:
					if ("de".equalsIgnoreCase(CountryDao.getCountryCode())) {
						return new PostListRequest(page, DealRepository.PAGE_SIZE, false, getCategoryNames(), PostTypes.resolvePostType(getCacheKey()), "ratgeber");
					}
					break;
				default:
					break;
			}
		}
		// In MEIN_BABY_123 the "free_deals" list ignores the cache key and asks for one fixed
		// category id with the post type resolved from "post".
		if (is(MEIN_BABY_123) && getCacheKey().equals("free_deals")) {
			return new PostListRequest(page, DealRepository.PAGE_SIZE, false, Collections.singletonList("8151"), PostTypes.resolvePostType("post"));
		}
		return new PostListRequest(page, DealRepository.PAGE_SIZE, false, getCategoryNames(), PostTypes.resolvePostType(getCacheKey()));
	}

	/**
	 * Uses the same listener type as the RxJava path, so both paths store posts and report errors
	 * the same way.
	 */
	protected void executeRequest(boolean refresh, SpiceRequest<DealList> request) {
		Api.execute(request, new PostsRequestListener(refresh));
	}

	/**
	 * Shared result handler for both load paths: onListLoaded casts the list to DealList and
	 * passes it to onPostsLoaded, which writes it to the repository.
	 */
	protected class PostsRequestListener extends ListLoadCallback {
		@Override
		protected void onListLoaded(List list) {
			onPostsLoaded((DealList) list);
		}

		/**
		 * Uses the generic post-loading error message.
		 */
		private PostsRequestListener(boolean refresh) {
			this(refresh, R.string.app_error_posts);
		}

		private PostsRequestListener(boolean refresh, int errorResId) {
			super(PostListFragment.this, refresh, errorResId);
		}

		protected void onPostsLoaded(DealList posts) {
			// A refresh first clears the posts kept for this key, so pages from an older load do
			// not stay behind the new first page.
			if (this.isRefresh()) {
				DealRepository.clearPosts(PostListFragment.this.getCacheKey());
			}
			DealRepository.storePosts(PostListFragment.this.getCacheKey(), posts);
		}
	}

	/**
	 * True when the row starts a new day section and so spans all columns and gets a title above
	 * it. CHINA_GADGETS grids, the "magazine" list of three variants, the "feed", "top_deals" and
	 * "bonus_deals" keys, positions past the end, header entries and pinned top deals all return
	 * false. The first item and an item after an undated one return true. All other items compare
	 * their day number with the previous item's.
	 */
	@Override
	protected boolean isFullSpan(int position) {
		if (is(CHINA_GADGETS) && isGridLayout()) {
			return false;
		} else if (is(DEAL_DOCTOR, MEIN_BABY_123, CHINA_GADGETS) && getCacheKey().equals("magazine")) {
			return false;
		} else if (getCacheKey().equals("feed")) {
			return false;
		} else if (position < -1 || getItems().size() <= position) {
			return false;
		} else {
			Deal post = getItems().get(position);
			if (post == null || getCacheKey().equals("top_deals") || getCacheKey().equals("bonus_deals")) {
				return false;
			} else if (post.isTopDeal()) {
				return false;
			} else if (position == 0) {
				return true;
			} else {
				List<Deal> posts = getItems();
				int previousPosition = position - 1;
				Deal dateSource = posts.get(previousPosition);
				if (dateSource.getCreatedAt() == null) {
					return true;
				}
				int date = RelativeTime.toDays(post.getCreatedAt());
				// Example: for [A on day 10, pinned P, B on day 10], B's neighbour P is pinned, so
				// the loop steps back to A and finds the same day, and B gets no header. When
				// every earlier item is pinned, the pinned neighbour itself is used for the
				// comparison below.
				if (dateSource.isTopDeal()) {
					// skip pinned posts and compare with the last regular one before them
					Deal pinned = null;
					while (previousPosition >= 0) {
						pinned = getItems().get(previousPosition);
						if (!pinned.isTopDeal()) {
							break;
						}
						previousPosition--;
					}
					if (pinned != null && !pinned.isTopDeal()) {
						return RelativeTime.toDays(pinned.getCreatedAt()) != date;
					}
				}
				return RelativeTime.toDays(dateSource.getCreatedAt()) != date;
			}
		}
	}

	@Override
	protected int getFirstItemSpacing() {
		// The DEAL_DOCTOR "deals" list starts with no gap above its first row.
		if (AppVariant.is(DEAL_DOCTOR) && getCacheKey().equals("deals")) {
			return 0;
		}
		// HOLIDAY_GURU grids use 12dp, for example 24 px at density 2.0; all other cases use the
		// top_no_section_offset dimension.
		return isGridLayout() && is(HOLIDAY_GURU) ? (int) (12.0f * AppInfo.getResources().getDisplayMetrics().density) : AppInfo.getResources().getDimensionPixelSize(R.dimen.top_no_section_offset);
	}

	/**
	 * The decorations also use this height as the section title band. Example: a HOLIDAY_GURU grid
	 * at density 3.0 gives 40 * 3 = 120 px, and a MONSTER_DEALZ list at density 2.0 gives 28 * 2 =
	 * 56 px.
	 */
	@Override
	protected int getItemMinHeight(int position) {
		if (is(HOLIDAY_GURU)) {
			return (int) ((float) (isGridLayout() ? 40 : 36) * AppInfo.getResources().getDisplayMetrics().density);
		} else if (is(MONSTER_DEALZ, MEIN_BABY_123)) {
			return (int) ((float) (isGridLayout() ? 32 : 28) * AppInfo.getResources().getDisplayMetrics().density);
		} else {
			return super.getItemMinHeight(position);
		}
	}

	@Override
	protected String getSectionTitle(int position) {
		// The decorations call this only for full-span rows; MY_TOP_DEALS shows the relative date
		// in upper case using the app's locale.
		if (is(MY_TOP_DEALS)) {
			return getItems().get(position).getRelativeDate().toUpperCase(AppInfo.getLocale());
		}
		return getItems().get(position).getRelativeDate();
	}

	@Override
	protected synchronized void handleNavigation(ActivityEvent event, Intent data) {
		switch (event) {
			default:
				super.handleNavigation(event, data);
				break;
			// A tap on home scrolls smoothly to the top; once the icon font has loaded, the
			// adapter is refreshed so the category icons are bound again with it.
			case HOME_CLICKED:
				getRecyclerView().smoothScrollToPosition(0);
				break;
			case ICON_FONT_LOADED:
				refreshAdapter();
				break;
		}
	}

	/**
	 * Stores the ids from DealRepository.getPushNewPostIds(), which PostViewHolder checks for its
	 * push flag.
	 */
	protected final void loadFavoritePostIds() {
		this.favoritePostIds = DealRepository.getPushNewPostIds();
	}

	/**
	 * SectionDecoration reads this to choose its offset rules.
	 */
	protected boolean isGuruMode() {
		return is(HOLIDAY_GURU);
	}

	@Override
	protected boolean isSelectable() {
		return true;
	}

	@Override
	protected String getDefaultCacheKey() {
		return "global_posts";
	}

	/**
	 * Every optional flag view is null when the variant or cache key does not show it, and
	 * bindItem checks each one for null before use. The new flag is left out for the "push",
	 * "favorites" and "consulting" keys and in MEIN_BABY_123, which marks new posts in the title
	 * instead.
	 */
	private class PostViewHolder extends PriceViewHolder {
		private final View flagView;
		private final TextView flagTagView;
		private final TextView flagTypeView;
		private final TextView newFlagView;
		private final View pushFlagView;
		private final View hotDealFlagView;
		private final View pinView;
		private final View flagBackgroundView;

		private PostViewHolder(View view) {
			super(view);
			this.newFlagView = !PostListFragment.this.getCacheKey().equals("push") && !PostListFragment.this.getCacheKey().equals("favorites") && !PostListFragment.this.getCacheKey().equals("consulting") && isNot(MEIN_BABY_123)
					? (TextView) view.findViewById(R.id.tvNewFlag)
					: null;
			this.flagView = view.findViewById(R.id.vFlag);
			this.pinView = view.findViewById(R.id.ivPin);
			this.flagTagView = is(HOLIDAY_GURU, MY_TOP_DEALS) ? null : (TextView) view.findViewById(R.id.tvFlagTag);
			this.flagTypeView = is(HOLIDAY_GURU) ? null : (TextView) view.findViewById(R.id.tvFlagType);
			this.flagBackgroundView = is(HOLIDAY_GURU, MY_TOP_DEALS) ? null : view.findViewById(R.id.vFlagBackground);
			this.hotDealFlagView = isNot(DEAL_DOCTOR, MEIN_BABY_123) ? null : view.findViewById(R.id.ivHotDealFlag);
			// The push flag exists only when the feed is enabled, and never in the "push" list
			// itself, where every row would carry it.
			this.pushFlagView = isFeedEnabled() && (!TextUtils.equals(PostListFragment.this.getCacheKey(), "push")) ? view.findViewById(R.id.ivPushFlag) : null;
			// With flags off, most variants hide the flag view; HOLIDAY_GURU instead turns it into
			// a button that opens the post popup and shows a tooltip.
			if (!PostListFragment.this.showFlags && this.flagView != null) {
				if (isNot(HOLIDAY_GURU)) {
					// Invisible, not gone, so the flag keeps its space while hidden.
					this.flagView.setVisibility(View.INVISIBLE);
				} else {
					this.flagView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PostViewHolder.this.onFlagClicked(v);
						}
					});
					ToastHelper.enableTooltip(this.flagView);
				}
			}
		}

		private void onFlagClicked(View anchor) {
			// getDataPosition() turns the holder's adapter position into an index into getItems().
			PostListFragment.this.showPostPopup(PostListFragment.this.getItems().get(this.getDataPosition()), anchor);
		}

		@Override
		public void bindItem(int position, Deal item) {
			super.bindItem(position, item);
			// A post without a date never counts as new. Otherwise it counts as new when its date
			// is later than getRefreshInterval().
			boolean markNew = item.getCreatedAt() != null && item.getCreatedAt().getTime() > PostListFragment.this.getRefreshInterval();
			// MEIN_BABY_123 never reaches this line with a view, because the constructor leaves
			// newFlagView null there.
			if (this.newFlagView != null) {
				this.newFlagView.setVisibility(markNew ? View.VISIBLE : View.GONE);
			}
			if (this.pushFlagView != null) {
				this.pushFlagView.setVisibility(PostListFragment.this.favoritePostIds != null && PostListFragment.this.favoritePostIds.contains(item.getTimestamp()) ? View.VISIBLE : View.GONE);
			}
			if (this.hotDealFlagView != null) {
				// Example: a hot deal shows the flag; a post that is new but not hot keeps the
				// flag's space empty so the row lines up with hot rows; any other post removes the
				// space.
				this.hotDealFlagView.setVisibility(item.isDealHot() ? View.VISIBLE : markNew ? View.INVISIBLE : View.GONE);
			}
			// The labelled branches all need showFlags, which onCreate never sets for
			// HOLIDAY_GURU, so the null tag and background views there are never touched;
			// MY_TOP_DEALS, whose tag view is also null, takes its own branch. Order matters:
			// outside "favorites" a top deal gets the unlabelled pinned triangle, while inside
			// "favorites" it reaches the later branch and gets the labelled top triangle.
			if (this.flagView != null) {
				if (AppVariant.is(MY_TOP_DEALS)) {
					// MY_TOP_DEALS always writes the discount text, but changes the flag's
					// visibility only when showFlags is true.
					PostHelper.bindDiscountText(item, this.flagTypeView);
					if (PostListFragment.this.showFlags) {
						this.flagView.setVisibility(item.isUserDeal() ? View.VISIBLE : View.GONE);
					}
				} else if (PostListFragment.this.showFlags && item.isGuide()) {
					this.flagView.setVisibility(View.VISIBLE);
					this.flagTagView.setText(R.string.flag_magazine);
					this.flagTypeView.setText(null);
					this.flagBackgroundView.setBackgroundResource(R.drawable.user_deal_triangle);
				} else if (PostListFragment.this.showFlags && item.isTopDeal() && !PostListFragment.this.getCacheKey().equals("favorites")) {
					this.flagView.setVisibility(View.VISIBLE);
					this.flagTagView.setText("");
					this.flagTypeView.setText("");
					this.flagBackgroundView.setBackgroundResource(R.drawable.fixed_post_triangle);
				} else if (PostListFragment.this.showFlags && item.isUserDeal()) {
					this.flagView.setVisibility(View.VISIBLE);
					this.flagTagView.setText(R.string.flag_deal);
					this.flagTypeView.setText(R.string.flag_user);
					this.flagBackgroundView.setBackgroundResource(R.drawable.user_deal_triangle);
				} else if (PostListFragment.this.showFlags && item.isTopDeal()) {
					this.flagView.setVisibility(View.VISIBLE);
					this.flagTagView.setText(R.string.flag_deal);
					this.flagTypeView.setText(R.string.flag_top);
					this.flagBackgroundView.setBackgroundResource(R.drawable.top_deal_triangle);
				} else if (PostListFragment.this.showFlags) {
					this.flagView.setVisibility(View.INVISIBLE);
				}
				// The pin marks top deals in every list except "favorites"; other rows keep its
				// space with INVISIBLE.
				if (!(this.pinView == null || PostListFragment.this.getCacheKey().equals("favorites"))) {
					this.pinView.setVisibility(item.isTopDeal() ? View.VISIBLE : View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Binds price, comparison price, thumbnail and category title and icon on top of
	 * CommentViewHolder. priceFormatted records that the icon font typeface was set on
	 * categoryIconView, so it is loaded at most once per holder after a success.
	 */
	private abstract class PriceViewHolder extends CommentViewHolder {
		private final TextView dealForView;
		private final TextView priceView;
		private final View priceLayoutView;
		private final ImageView priceImageView;
		private final View priceProgressView;
		private final TextView comparisonView;
		private final TextView categoryTitleView;
		private final TextView categoryIconView;
		private boolean priceFormatted;

		private PriceViewHolder(View view) {
			super(view);
			this.priceLayoutView = view.findViewById(R.id.llPrice);
			this.dealForView = view.findViewById(R.id.tvDealFor);
			this.priceView = view.findViewById(R.id.tvPrice);
			// Only three variants have a struck-through comparison price; elsewhere the view is
			// null and skipped when binding.
			this.comparisonView = is(MY_TOP_DEALS, MONSTER_DEALZ, MEIN_BABY_123) ? (TextView) view.findViewById(R.id.tvPriceComparison) : null;
			this.priceImageView = view.findViewById(R.id.ivImage);
			this.priceProgressView = view.findViewById(R.id.progress);
			this.categoryTitleView = PostListFragment.this.showCategoryTitles ? (TextView) view.findViewById(R.id.tvCategoryTitle) : null;
			// The category icon exists only in HOLIDAY_GURU, and only when category titles are
			// shown.
			this.categoryIconView = !PostListFragment.this.showCategoryTitles || !is(HOLIDAY_GURU) ? null : (TextView) view.findViewById(R.id.tvCategoryIcon);
			if (this.comparisonView != null) {
				// strike through the comparison price
				this.comparisonView.setPaintFlags(this.comparisonView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
		}

		@Override
		public void bindItem(int position, Deal item) {
			String price;
			super.bindItem(position, item);
			// Grid rows use the short price except in MY_TOP_DEALS and HOLIDAY_GURU, which always
			// use the full formatted price.
			if (PostListFragment.this.isGridLayout() && isNot(MY_TOP_DEALS, HOLIDAY_GURU)) {
				price = item.getShortPrice();
			} else {
				price = item.formatPrice(true);
			}
			// HOLIDAY_GURU splits the price at its first space. Example: "ab 299 €" puts "ab" into
			// dealForView and "299 €" into the price. Without a space, dealForView is cleared and
			// the price stays whole.
			if (price != null && is(HOLIDAY_GURU)) {
				int offset = price.indexOf(' ');
				if (this.dealForView != null) {
					this.dealForView.setText(offset < 0 ? null : price.substring(0, offset));
				}
				if (offset >= 0) {
					price = price.substring(offset + 1);
				}
			}
			if (this.priceView != null) {
				this.priceView.setText(price);
				// The checks run in order and later ones override earlier ones: MONSTER_DEALZ
				// hides a missing price, MEIN_BABY_123 also hides it in "free_deals" on small
				// screens, and a missing or zero price in HOLIDAY_GURU or the MEIN_BABY_123
				// "free_deals" list hides both the price and its prefix.
				this.priceView.setVisibility(is(MONSTER_DEALZ) && item.getPrice() == null ? View.GONE : View.VISIBLE);
				if (is(MEIN_BABY_123) && (item.getPrice() == null || PostListFragment.this.getCacheKey().equals("free_deals") && PostListFragment.this.isSmallScreen())) {
					this.priceView.setVisibility(View.GONE);
				}
				if ((item.getPrice() == null || DoubleUtil.nearlyEquals(item.getPrice(), 0.0)) && (is(HOLIDAY_GURU) || is(MEIN_BABY_123) && PostListFragment.this.getCacheKey().equals("free_deals"))) {
					if (this.dealForView != null) {
						this.dealForView.setVisibility(View.GONE);
					}
					this.priceView.setVisibility(View.GONE);
				}
			}
			if (this.comparisonView != null) {
				this.comparisonView.setText(item.formatOriginalPrice(true));
				// The comparison is hidden in MONSTER_DEALZ and MEIN_BABY_123 when the original
				// price is missing or zero, or on small screens; MY_TOP_DEALS always shows it.
				if (is(MONSTER_DEALZ, MEIN_BABY_123) && (item.getOriginalPrice() == null || (item.getOriginalPrice() != null && item.getOriginalPrice().doubleValue() == 0))) {
					this.comparisonView.setVisibility(View.GONE);
				} else if (is(MONSTER_DEALZ, MEIN_BABY_123) && PostListFragment.this.isSmallScreen()) {
					this.comparisonView.setVisibility(View.GONE);
				} else {
					this.comparisonView.setVisibility(View.VISIBLE);
				}
			}
			if (this.priceLayoutView != null) {
				// BaseViewHolder.bindItem, which runs first through super, sets the title's max
				// lines when getTitleMaxLines() is positive. Without a price, MY_TOP_DEALS lets
				// the title use one more line in the freed space; with a price it resets the title
				// to the normal count.
				if (item.getPrice() == null) {
					this.priceLayoutView.setVisibility(View.GONE);
					if (is(MY_TOP_DEALS)) {
						this.titleTextView.setMaxLines(this.titleTextView.getMaxLines() + 1);
					}
				} else {
					this.priceLayoutView.setVisibility(View.VISIBLE);
					if (is(MY_TOP_DEALS)) {
						this.titleTextView.setLines(this.getTitleMaxLines());
					}
				}
			}
			DisplayMetrics displayMetrics = AppInfo.getResources().getDisplayMetrics();
			// In order: grid guides get FIT, HOLIDAY_GURU grids get LARGE, list guides outside
			// HOLIDAY_GURU get MEDIUM, list rows on screens whose longer side is at most 1280 px
			// get SMALL, and everything else gets MEDIUM. Example: a plain list post gets SMALL on
			// 720x1280 and MEDIUM on 1080x1920.
			ImageUrls.ImageSize imageSize = PostListFragment.this.isGridLayout() && item.isGuide() ? ImageUrls.ImageSize.FIT : is(HOLIDAY_GURU) && PostListFragment.this.isGridLayout() ? ImageUrls.ImageSize.LARGE : isNot(HOLIDAY_GURU) && item.isGuide() ? ImageUrls.ImageSize.MEDIUM : !PostListFragment.this.isGridLayout() && Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) <= 1280 ? ImageUrls.ImageSize.SMALL : ImageUrls.ImageSize.MEDIUM;
			item.bindThumbnail(this.priceImageView, imageSize, this.priceProgressView, PostListFragment.this.getRecyclerView());
			// categoryTitleView is looked up only when showCategoryTitles is true, which is also
			// the condition here.
			if (PostListFragment.this.showCategoryTitles) {
				Category category = item.getPrimaryTerm();
				this.categoryTitleView.setText(PostHelper.getSourceLabel(item, category));
				if (this.categoryIconView != null) {
					if (!this.priceFormatted) {
						// A failed font load is logged and tried again on the next bind, because
						// priceFormatted stays false.
						try {
							this.categoryIconView.setTypeface(Typeface.createFromFile(AppBootstrap.getIconFontPath()));
							this.priceFormatted = true;
						} catch (Exception e1) {
							logWarning(e1);
						}
					}
					// The icon text is shown only for a category whose icon has a code; otherwise
					// the icon is removed.
					if (category != null && category.getIcon() != null && category.getIcon().hasCode()) {
						this.categoryIconView.setText(String.valueOf(category.getIcon().getColorChar()));
						this.categoryIconView.setVisibility(View.VISIBLE);
					} else {
						this.categoryIconView.setVisibility(View.GONE);
					}
				}
			}
		}

		@Override
		public void onRecycled() {
			super.onRecycled();
			// Clears the thumbnail so a reused row does not show the previous post's image while
			// the next one loads.
			this.priceImageView.setImageDrawable(null);
		}
	}

	/**
	 * Draws the rating as a bar made of two weighted views in a LinearLayout, with weights that
	 * always add up to 100.
	 */
	private class RatingViewHolder extends PostViewHolder {
		private final TextView ratingTextView;
		private final View ratingBoundsView;
		private final View ratingFillerView;
		private final View ratingLayoutView;
		private final LinearLayout.LayoutParams boundsParams;
		private final LinearLayout.LayoutParams fillerParams;

		private RatingViewHolder(View view) {
			super(view);
			this.ratingTextView = view.findViewById(R.id.tvRating);
			this.ratingLayoutView = view.findViewById(R.id.llRating);
			this.ratingBoundsView = view.findViewById(R.id.vRatingBounds);
			this.ratingFillerView = view.findViewById(R.id.vRatingFiller);
			this.boundsParams = (LinearLayout.LayoutParams) this.ratingBoundsView.getLayoutParams();
			this.fillerParams = (LinearLayout.LayoutParams) this.ratingFillerView.getLayoutParams();
		}

		@Override
		public void bindItem(int position, Deal item) {
			int rating;
			super.bindItem(position, item);
			if (item.getRating() != null) {
				rating = item.getRating().intValue();
			} else {
				rating = 0;
			}
			// The text and color use the raw rating; only the bar weights below use the value
			// limited to 0..100.
			this.ratingTextView.setText(VoteHelper.formatRating(rating));
			this.ratingTextView.setTextColor(VoteHelper.ratingColor(rating));
			// Example: a rating of 73 gives weights 73 and 27. A rating of 0 or less becomes 0
			// with a fully rounded filler. Above 100 the value becomes 100 and the filler keeps
			// its current background, which onRecycled resets to none.
			if (rating <= 0) {
				this.ratingFillerView.setBackgroundResource(R.drawable.rating_background_rounded);
				rating = 0;
			} else if (rating <= 100) {
				this.ratingFillerView.setBackgroundResource(R.drawable.rating_background_rounded_right);
			} else {
				rating = 100;
			}
			this.boundsParams.weight = (float) rating;
			this.fillerParams.weight = (float) (100 - rating);
			// Changing the weights alone does not trigger a new layout pass, so the bar is laid
			// out again here.
			this.ratingLayoutView.requestLayout();
		}

		@Override
		public void onRecycled() {
			super.onRecycled();
			this.ratingTextView.setText("");
			this.ratingFillerView.setBackgroundResource(0);
		}
	}

	/**
	 * createItemHolder builds this holder only for the three variants it checks, so the rating
	 * view is always made visible here.
	 */
	private class SimpleRatingViewHolder extends PostViewHolder {
		private final TextView simpleRatingView;

		private SimpleRatingViewHolder(View view) {
			super(view);
			this.simpleRatingView = view.findViewById(R.id.tvRating);
		}

		@Override
		public void bindItem(int position, Deal item) {
			super.bindItem(position, item);
			if (this.simpleRatingView != null) {
				// Missing, zero and negative ratings all show as 0; MY_TOP_DEALS shows the bare
				// number, and the others use the prefixed string resource.
				int rating = item.getRating() != null && item.getRating().intValue() > 0 ? item.getRating().intValue() : 0;
				this.simpleRatingView.setText(is(MY_TOP_DEALS) ? String.valueOf(rating) : AppInfo.getResources().getString(R.string.deals_list_rating_with_prefix, Integer.valueOf(rating)));
				this.simpleRatingView.setVisibility(is(MONSTER_DEALZ, MEIN_BABY_123, MY_TOP_DEALS) ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Bound to article rows; its title is limited to 2 lines, or 1 on small screens, except in
	 * HOLIDAY_GURU, which keeps the parent's rule.
	 */
	private class ConsultationViewHolder extends PostViewHolder {
		private ConsultationViewHolder(View view) {
			super(view);
		}

		@Override
		protected int getTitleMaxLines() {
			return is(HOLIDAY_GURU) ? super.getTitleMaxLines() : adjustMaxLines(2);
		}
	}

	/**
	 * Adds a date and author line and a comment count to BaseViewHolder, and decides the title
	 * line limit for all holders below it.
	 */
	private abstract class CommentViewHolder extends BaseViewHolder {
		private final ImageView commentsIconView;
		private final TextView commentsView;
		private final TextView miscTextView;

		private CommentViewHolder(View view) {
			super(view);
			this.miscTextView = view.findViewById(R.id.tvMisc);
			this.commentsView = view.findViewById(R.id.tvComments);
			this.commentsIconView = view.findViewById(R.id.ivCommentsIcon);
		}

		@Override
		protected int getTitleMaxLines() {
			// A return value of 0 means no limit, since BaseViewHolder applies only positive
			// values. The grid limit applies only without large font or high density; those grids
			// fall through to the list rule.
			if (PostListFragment.this.isGridLayout() && !Prefs.isLargeFont() && !Prefs.isHighDensity()) {
				return AppInfo.getResources().getInteger(R.integer.grid_item_max_title_lines);
			} else if (is(HOLIDAY_GURU)) {
				return 0;
			} else {
				return adjustMaxLines(AppInfo.getResources().getInteger(R.integer.list_item_max_title_lines));
			}
		}

		@Override
		public void bindItem(int position, Deal item) {
			super.bindItem(position, item);
			// No date for MY_TOP_DEALS or undated posts. HOLIDAY_GURU shows date and time in grid
			// mode and only the time in list mode. CHINA_GADGETS and all list rows show a relative
			// date. Other variants show no date in grid mode.
			String date = isNot(MY_TOP_DEALS) && item.getCreatedAt() != null ? is(HOLIDAY_GURU) ? (PostListFragment.this.isGridLayout() ? DateStyle.DATE_TIME : DateStyle.TIME).format(item.getCreatedAt()) : is(CHINA_GADGETS) || !PostListFragment.this.isGridLayout() ? RelativeTime.formatRelative(item.getCreatedAt(), DateStyle.DATE) : null : null;
			String author = item.getAuthorName();
			// getAuthorName() must not return null here.
			if (!author.isEmpty()) {
				author = AppInfo.getResources().getString(R.string.author_list, author);
			} else {
				author = null;
			}
			// Date and author are joined by a newline when there is more than one column and by a
			// space otherwise; with neither, the line stays INVISIBLE so the row keeps its height.
			if (this.miscTextView != null) {
				this.miscTextView.setVisibility(View.VISIBLE);
				this.miscTextView.setSingleLine();
				this.miscTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				if (date != null && author != null) {
					this.miscTextView.setText(date + (PostListFragment.this.getSpanCount() > 1 ? "\n" : " ") + author);
				} else if (date != null) {
					this.miscTextView.setText(date);
				} else if (author != null) {
					this.miscTextView.setText(author);
				} else {
					this.miscTextView.setVisibility(View.INVISIBLE);
				}
			}
			if (this.commentsView != null) {
				// Only MEIN_BABY_123, MONSTER_DEALZ and MY_TOP_DEALS guides hide a zero count
				// along with its parent container; all other rows always show the count. Only
				// these cases ever hide the parent, so only they need to show it again when a
				// recycled row is rebound.
				if (!(is(MEIN_BABY_123, MONSTER_DEALZ) || (is(MY_TOP_DEALS) && item.isGuide())) || item.getCommentCount() >= 1) {
					this.commentsIconView.setVisibility(View.VISIBLE);
					this.commentsView.setVisibility(View.VISIBLE);
					this.commentsView.setText(PostHelper.formatCount(item));
					if (is(MONSTER_DEALZ, MEIN_BABY_123) || (is(MY_TOP_DEALS) && item.isGuide())) {
						((View) this.commentsView.getParent()).setVisibility(View.VISIBLE);
					}
				} else {
					this.commentsIconView.setVisibility(View.GONE);
					this.commentsView.setVisibility(View.GONE);
					((View) this.commentsView.getParent()).setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Example: a limit of 3 becomes 2 on small screens.
		 */
		int adjustMaxLines(int maxLines) {
			return PostListFragment.this.isSmallScreen() ? maxLines - 1 : maxLines;
		}
	}

	/**
	 * Base of every row holder: sets the title, with search highlighting or the new label, and the
	 * subtitle, and on tablets in list mode adjusts the width weight of the content.
	 */
	private abstract class BaseViewHolder extends PagedListFragment<Deal>.ItemViewHolder {
		protected final TextView titleTextView;
		private final View contentView;
		private final CardView cardView;
		private final LinearLayout.LayoutParams contentParams;
		private final LinearLayout.LayoutParams dividerParams;
		private final TextView subtitleView;

		private BaseViewHolder(View view) {
			super(view);
			this.cardView = view.findViewById(R.id.cvPost);
			this.titleTextView = view.findViewById(R.id.tvTitle);
			this.subtitleView = view.findViewById(R.id.tvSubtitle);
			this.contentView = view.findViewById(R.id.rlContent);
			// contentParams exists only on tablets in list mode with a content view, and
			// dividerParams only when contentParams exists; bindItem skips the weight step when
			// they are null.
			this.contentParams = !PostListFragment.this.isTablet() || PostListFragment.this.isGridLayout() || this.contentView == null ? null : (LinearLayout.LayoutParams) this.contentView.getLayoutParams();
			View dividerView = view.findViewById(R.id.vDivider);
			this.dividerParams = !(this.contentParams == null || dividerView == null) ? (LinearLayout.LayoutParams) dividerView.getLayoutParams() : null;
		}

		@Override
		public void bindItem(int position, Deal item) {
			if (this.contentParams != null) {
				// Example: an integer of 3 gives weight 4 in portrait and 3 in landscape. A new
				// layout is requested only when the weight really changes, not on every bind.
				int contentWeight = AppInfo.getResources().getInteger(R.integer.list_item_content_weight);
				if (!PostListFragment.this.isLandscape()) {
					contentWeight += 1;
				}
				if (this.contentParams.weight != ((float) contentWeight)) {
					this.contentParams.weight = (float) contentWeight;
					if (this.dividerParams != null) {
						this.dividerParams.weight = (float) contentWeight;
					}
					this.contentView.getParent().requestLayout();
				}
			}
			// The expired prefix is used only in search mode; outside search the title comes from
			// getDisplayTitle().
			String title = Deal.prefixExpired(item.getTitle(), item.isExpired());
			if (PostListFragment.this.isSearch) {
				// highlight every word of the search query that follows the "search_" prefix
				String[] chunks = PostListFragment.this.getCacheKey().substring("search_".indexOf(95) + 1).split(" ");
				for (String c : chunks) {
					title = Deal.highlightMatch(c, title);
				}
			} else {
				title = item.getDisplayTitle();
				if (is(MEIN_BABY_123)) {
					// MEIN_BABY_123 has no separate new flag, so a post that is new and not
					// expired carries the label in its title.
					boolean markNew = item.getCreatedAt() != null && item.getCreatedAt().getTime() > PostListFragment.this.getRefreshInterval();
					if (markNew && !item.isExpired()) {
						title = Deal.decorateLabel(title, AppInfo.getResources().getString(R.string.flag_new));
					}
				}
			}
			// The title is converted from HTML so the highlight and label markup is shown as
			// styled text.
			this.titleTextView.setText(AppUtils.htmlToSpanned(title));
			int lines = getTitleMaxLines();
			if (lines > 0) {
				// setLines fixes the title height so rows line up; the three listed variants set
				// only a maximum, so short titles can shrink their rows.
				if (isNot(HOLIDAY_GURU, MONSTER_DEALZ, MEIN_BABY_123)) {
					this.titleTextView.setLines(lines);
				}
				this.titleTextView.setMaxLines(lines);
			}
			if (this.subtitleView != null) {
				this.subtitleView.setText(item.getSubtitle());
				lines = getSubtitleMaxLines();
				if (lines > 0) {
					this.subtitleView.setMaxLines(lines);
				}
			}
		}

		/**
		 * 0 means no limit. It is returned only in grid mode with both large font and high
		 * density; otherwise the list title limit is reused for the subtitle.
		 */
		protected int getSubtitleMaxLines() {
			if (PostListFragment.this.isGridLayout() && Prefs.isLargeFont() && Prefs.isHighDensity()) {
				return 0;
			}
			return AppInfo.getResources().getInteger(R.integer.list_item_max_title_lines);
		}

		protected abstract int getTitleMaxLines();

		@Override
		public void onRecycled() {
			super.onRecycled();
			this.titleTextView.setText("");
		}
	}

	/**
	 * Binds coupon rows: shop, cleaned title, a lines block for the minimum order and terms, and a
	 * redeem button that opens the post link. titleView looks up the same R.id.tvTitle as
	 * BaseViewHolder.titleTextView, so the text set here replaces the title set by super.bindItem.
	 */
	private class DealViewHolder extends BaseViewHolder {
		private final TextView shopView;
		private final TextView titleView;
		private final TextView miscView;
		private final ImageView imageView;
		private final View progressView;

		private DealViewHolder(View view) {
			super(view);
			this.shopView = view.findViewById(R.id.tvShop);
			this.titleView = view.findViewById(R.id.tvTitle);
			this.miscView = view.findViewById(R.id.tvMisc);
			this.imageView = view.findViewById(R.id.ivImage);
			this.progressView = view.findViewById(R.id.progress);
			// Coupon layouts must contain the redeem button, because the listener is set without a
			// null check.
			View buyButton = view.findViewById(R.id.bRedeem);
			buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DealViewHolder.this.onRedeemClicked(v);
				}
			});
			if (PostListFragment.this.isGridLayout()) {
				ToastHelper.enableTooltip(buyButton);
			}
		}

		/**
		 * Uses getDataPosition() to find the post behind the row at click time.
		 */
		private void onRedeemClicked(View v) {
			PostHelper.openPostLink(PostListFragment.this.getItems().get(this.getDataPosition()), PostListFragment.this.getScreenHost());
		}

		@Override
		protected int getSubtitleMaxLines() {
			// The subtitle gets 1 line with a large font, otherwise 2.
			return Prefs.isLargeFont() ? 1 : 2;
		}

		@Override
		public void bindItem(int position, Deal item) {
			super.bindItem(position, item);
			String minimum;
			this.shopView.setText(item.getShopTerm() != null ? item.getShopTerm().getTitle() : null);
			String title = item.getTitle();
			// Only the first marker is replaced. Example: "10% off ### all shoes" becomes "10% off
			// all shoes".
			if (title != null && title.contains("###")) {
				title = title.replaceFirst(" ?### ?", " ");
			}
			this.titleView.setText(AppUtils.htmlToSpanned(title));
			minimum = item.getCouponMinimum();
			// Only a digits-only minimum is formatted as a euro amount, with a shorter string in
			// grid mode; a value such as "10.50" contains a dot and is shown unchanged.
			if (!TextUtils.isEmpty(minimum) && TextUtils.isDigitsOnly(minimum)) {
				minimum = AppInfo.getResources().getString(PostListFragment.this.isGridLayout() ? R.string.minimum_order_value_short : R.string.minimum_order_value, NumberFormatStyle.MEDIUM.format(Double.parseDouble(minimum), "€"));
			}
			String micro = item.getTerms();
			// The new-customer note, the minimum and the terms are joined with newlines, and empty
			// parts are skipped. Example: only a minimum and terms give "minimum\nterms".
			String misc = "";
			if (item.isNewCustomersOnly()) {
				misc = misc + AppInfo.getResources().getString(R.string.only_new_customers);
			}
			if (!TextUtils.isEmpty(minimum)) {
				if (!TextUtils.isEmpty(misc)) {
					misc = misc + "\n";
				}
				misc = misc + minimum;
			}
			if (!TextUtils.isEmpty(micro)) {
				if (!TextUtils.isEmpty(misc)) {
					misc = misc + "\n";
				}
				misc = misc + micro;
			}
			this.miscView.setText(misc);
			item.bindThumbnail(this.imageView, ImageUrls.ImageSize.SMALL, this.progressView, PostListFragment.this.getRecyclerView());
		}

		@Override
		protected int getTitleMaxLines() {
			// 0 means BaseViewHolder sets no title line limit.
			return 0;
		}
	}

	/**
	 * Bound to consultation rows; it adds the consulting status text and icon to
	 * CommentViewHolder, and titles have no line limit.
	 */
	private class StatusViewHolder extends CommentViewHolder {
		private final TextView statusView;
		private final ImageView statusIconView;

		private StatusViewHolder(View view) {
			super(view);
			this.statusView = view.findViewById(R.id.tvStatus);
			this.statusIconView = view.findViewById(R.id.ivStatus);
		}

		@Override
		public void bindItem(int position, Deal item) {
			super.bindItem(position, item);
			PostHelper.bindConsultingStatus(item, this.statusView, this.statusIconView);
		}

		@Override
		protected int getTitleMaxLines() {
			return 0;
		}
	}

	private class ImageViewHolder extends BaseViewHolder {
		private final ImageView thumbnailView;
		private final View thumbnailProgress;

		private ImageViewHolder(View view) {
			super(view);
			this.thumbnailView = view.findViewById(R.id.ivImage);
			this.thumbnailProgress = view.findViewById(R.id.progress);
		}

		@Override
		public void bindItem(int position, Deal item) {
			super.bindItem(position, item);
			// Outside MY_TOP_DEALS, grid rows and posts without an app content picture use the
			// post thumbnail, MEDIUM in grid mode and LARGE in list mode; all other cases,
			// including every MY_TOP_DEALS row, load the app content picture with default_thumb as
			// placeholder.
			if (isNot(MY_TOP_DEALS) && (PostListFragment.this.isGridLayout() || item.getAppContentPic() == null)) {
				item.bindThumbnail(this.thumbnailView, PostListFragment.this.isGridLayout() ? ImageUrls.ImageSize.MEDIUM : ImageUrls.ImageSize.LARGE, this.thumbnailProgress, PostListFragment.this.getRecyclerView());
			} else {
				ImageRequest.load(item.getAppContentPic(), this.thumbnailView, this.thumbnailProgress, R.drawable.default_thumb, PostListFragment.this.getRecyclerView());
			}
		}

		@Override
		protected int getTitleMaxLines() {
			return 0;
		}
	}

	/**
	 * Draws each section title as bold text in the space above every full-span row, with no
	 * background band.
	 */
	private class HeaderDecoration extends RecyclerView.ItemDecoration {
		private final float textX;
		private final Paint headerPaint;
		private final float headerTextSize;

		private HeaderDecoration() {
			this.textX = 16 * PostListFragment.this.getContext().getResources().getDisplayMetrics().density;
			this.headerPaint = new Paint();
			this.headerTextSize = 14 * PostListFragment.this.getContext().getResources().getDisplayMetrics().density;
			this.headerPaint.setColor(AppInfo.getColor(R.color.sectionHeaderTitle));
			// Style 1 is Typeface.BOLD.
			this.headerPaint.setTypeface(Typeface.defaultFromStyle(1));
			this.headerPaint.setTextSize(this.headerTextSize);
			this.headerPaint.setAntiAlias(true);
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			float textY;
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = parent.getChildAt(i);
				// toDataPosition maps the adapter position to an index into getItems(); the range
				// check skips header and footer rows.
				int position = PostListFragment.this.toDataPosition(parent.getChildAdapterPosition(view));
				if (-1 < position && position < PostListFragment.this.getItems().size()) {
					// The row's top margin is subtracted so the text sits in the space reserved
					// above the row, and translationY is added so the title moves with item
					// animations.
					float top = (view.getTop() - ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin) + view.getTranslationY();
					if (PostListFragment.this.isFullSpan(position)) {
						// The baseline is half the band height above the row, pushed down by half
						// the text size. Example: top 400, band 56 and text size 28 give textY 372
						// and baseline 386; the integer division drops any odd pixel of the
						// height.
						textY = top - (float) (PostListFragment.this.getItemMinHeight(position) / 2);
						c.drawText(PostListFragment.this.getSectionTitle(position), this.textX, (this.headerTextSize / 2.0f) + (textY), this.headerPaint);
					}
				}
			}
		}
	}

	/**
	 * Draws a filled band with the section title above each full-span row and, when showSections
	 * is set, thin dividers below list rows, adding item offsets to make room. CHINA_GADGETS gets
	 * this decoration with showSections false, so it gets the bands but no offsets or dividers.
	 */
	private class SectionDecoration extends RecyclerView.ItemDecoration {
		private final float sectionTextSize;
		private final float sectionTextX;
		private final float sectionOffset;
		private final float dividerInset;
		private final float dividerHeight;
		private final Paint sectionTextPaint;
		private final Paint sectionBackgroundPaint;
		private final Paint sectionLabelPaint;
		private final boolean showSections;

		private SectionDecoration() {
			this.sectionTextSize = 15 * PostListFragment.this.getContext().getResources().getDisplayMetrics().density;
			this.sectionTextX = 16 * PostListFragment.this.getContext().getResources().getDisplayMetrics().density;
			// The section offset is 12dp only in HOLIDAY_GURU and 0 in the other variants.
			this.sectionOffset = (is(HOLIDAY_GURU) ? 12 : 0) * PostListFragment.this.getContext().getResources().getDisplayMetrics().density;
			this.dividerInset = 12 * PostListFragment.this.getContext().getResources().getDisplayMetrics().density;
			this.dividerHeight = 1 * PostListFragment.this.getContext().getResources().getDisplayMetrics().density;
			this.sectionTextPaint = new Paint();
			this.sectionBackgroundPaint = new Paint();
			this.sectionLabelPaint = new Paint();
			this.showSections = is(HOLIDAY_GURU, MONSTER_DEALZ, MEIN_BABY_123);
			this.sectionLabelPaint.setColor(AppInfo.getColor(R.color.light_gray));
			this.sectionBackgroundPaint.setColor(AppInfo.getColor(R.color.sectionBackgroundColor));
			this.sectionTextPaint.setColor(AppInfo.getColor(R.color.sectionTextColor));
			if (is(HOLIDAY_GURU)) {
				this.sectionTextPaint.setTypeface(FontManager.loadTypeface("Asap-Italic.ttf", PostListFragment.this.getContext()));
			} else if (is(CHINA_GADGETS, MONSTER_DEALZ, MEIN_BABY_123)) {
				this.sectionTextPaint.setTypeface(Typeface.create("sans-serif-light", 0));
			}
			this.sectionTextPaint.setTextSize(this.sectionTextSize);
			this.sectionTextPaint.setAntiAlias(true);
		}

		/**
		 * Does nothing when showSections is false. Header rows outside guru mode adjust their top
		 * only for the first grid row or the first list row. Other rows in list mode get room
		 * below for the divider. In guru mode, the first data row after the headers gets extra top
		 * space when it starts a section.
		 */
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			if (this.showSections) {
				int position = parent.getChildAdapterPosition(view);
				int dataPosition = PostListFragment.this.toDataPosition(position);
				if (position < PostListFragment.this.getHeaderCount() && !PostListFragment.this.isGuruMode()) {
					if (PostListFragment.this.isGridLayout() || PostListFragment.this.isGuruMode() || position != 0) {
						if (PostListFragment.this.isGridLayout() && dataPosition == 0 && PostListFragment.this.isFullSpan(dataPosition)) {
							outRect.top = (int) (((float) outRect.top) + this.sectionOffset);
						}
					} else {
						outRect.top = (int) (((float) outRect.top) - this.sectionOffset);
					}
				} else {
					if (!PostListFragment.this.isGridLayout()) {
						outRect.bottom = (int) (((float) outRect.bottom) + this.sectionOffset);
					}
					if (PostListFragment.this.isGuruMode() && ((PostListFragment.this.isGridLayout() || position == 0) && position == PostListFragment.this.getHeaderCount() && PostListFragment.this.isFullSpan(dataPosition))) {
						outRect.top = (int) (((float) outRect.top) + this.sectionOffset);
					}
				}
			}
			return;
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			int count = parent.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = parent.getChildAt(i);
				int position = PostListFragment.this.toDataPosition(parent.getChildAdapterPosition(view));
				if (-1 < position && position < PostListFragment.this.getItems().size()) {
					float top = (view.getTop() - ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin) + view.getTranslationY();
					if (PostListFragment.this.isFullSpan(position)) {
						// bottom is the top edge of the band: the band height above the row, moved
						// down by the offset in list mode. Example: in a HOLIDAY_GURU list at
						// density 3.0, top 500, height 120 and offset 36 give a band from 416 to
						// 500. With text size 45 the baseline is 416 + 42 + 15 = 473.
						float bottom = top - PostListFragment.this.getItemMinHeight(position);
						if (!PostListFragment.this.isGridLayout()) {
							bottom += this.sectionOffset;
						}
						String title = PostListFragment.this.getSectionTitle(position);
						c.drawRect(0.0f, bottom, (float) c.getWidth(), (bottom + (PostListFragment.this.getItemMinHeight(position))) - this.sectionOffset, this.sectionBackgroundPaint);
						// Titles are upper-cased with the German locale in the three listed
						// variants.
						c.drawText(is(CHINA_GADGETS, MONSTER_DEALZ, MEIN_BABY_123) ? title.toUpperCase(Locale.GERMANY) : title, this.sectionTextX, (this.sectionTextSize / 3.0f) + (bottom + (((float) PostListFragment.this.getItemMinHeight(position)) - this.sectionOffset) / 2.0f), this.sectionTextPaint);
					}
					// The divider is dividerHeight thick, inset on both sides, and ends at the
					// bottom of the space that getItemOffsets added below the row. Example: offset
					// 36 and divider 3 draw it from 33 to 36 px below the row.
					if (!PostListFragment.this.isGridLayout() && this.showSections) {
						c.drawRect(this.dividerInset, (top + ((float) view.getHeight())) + this.sectionOffset - this.dividerHeight, ((float) c.getWidth()) - this.dividerInset, top + ((float) view.getHeight()) + this.sectionOffset, this.sectionLabelPaint);
					}
				}
			}
		}
	}
}
