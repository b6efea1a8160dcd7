/*
 * Shows a paged, sectioned list of posts and ads, with the items and load state supplied by a view
 * model keyed on the screen name. Injection runs in onAttach, onCreate fixes per-screen display
 * flags, and bindViews obtains the view model, adds a header decoration and subscribes to its
 * LiveData streams. loadData, loadPage and onResume all ask the view model to load, and
 * onPostsLoaded either replaces the list or appends to it. getItemType maps each item to a view
 * type, and that type picks both the layout and a holder from the BasePostViewHolder →
 * TextPostViewHolder → ThumbnailPostViewHolder → DealPostViewHolder chain. The decorations draw
 * day headers wherever isSectionStart and shouldShowHeader report a date change.
 */
package de.calbezo.app.posts;

import android.content.Context;
import android.content.DialogInterface;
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
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;
import dagger.android.support.AndroidSupportInjection;

import app.res.main.R;
import de.calbezo.app.base.DialogScreen;
import de.calbezo.app.base.HtmlFormatter;
import de.calbezo.app.base.PaginatedListMaster;
import de.calbezo.app.base.Screen;
import de.calbezo.app.details.RatingUi;
import de.calbezo.app.posts.viewmodel.FixedContentViewModel;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.AdItem;
import de.calbezo.core.api.model.Images;
import de.calbezo.core.api.model.InfoItem;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.model.PostsResult;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Identifiable;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.NumberUtils;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.IScreen;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;
import de.calbezo.core.ui.fragment.ScreenDialog;
import de.calbezo.core.ui.util.DialogUtils;
import de.calbezo.core.ui.util.ImageTintHelper;
import de.calbezo.core.ui.view.DealPopupMenu;

import java.util.List;
import java.util.Locale;

public class FixedContentPostsList extends PaginatedListMaster<Identifiable> implements HasAndroidInjector {
    /**
     * View type ids returned by getItemType and consumed by getLayoutRes and createViewHolder. The
     * unnamed type 0 is the default deal card, and 10 marks ad slots.
     */
    private static final int VIEW_TYPE_RATING = 1;
    private static final int VIEW_TYPE_STORE = 2;
    private static final int VIEW_TYPE_COMPACT = 3;
    private static final int VIEW_TYPE_IMAGE = 4;
    private static final int VIEW_TYPE_AD = 10;

    /**
     * Returned from androidInjector so that child components can be injected through this
     * fragment.
     */
    @Inject
    DispatchingAndroidInjector<Object> injector;
    /**
     * Formats the rating number and picks its colour in RatingPostViewHolder.bind.
     */
    @Inject
    RatingUi ratingUi;

    /**
     * Computed once in onCreate from the screen name and app variant, then read by item-type
     * selection and by every holder bind.
     */
    private boolean gridMode, highlightEnabled, showBadges, searchMode;
    /**
     * Stays null until the first onPostsLoaded call; DealPostViewHolder checks for null before
     * calling contains.
     */
    private List<Long> favoriteIds;
    private FixedContentViewModel viewModel;

    @Override
    protected void bindViews(View rootView) {
        // The view model is obtained before the base binding because loadData, loadPage, onResume
        // and observeViewModel all dereference it.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(FixedContentViewModel.class);

        super.bindViews(rootView);
        // In list mode only the "magazine" and "bonus_deals" screens get the list background
        // colour; grid mode keeps the default.
        if (!isGridLayout() && (getScreenName().equals("magazine") || getScreenName().equals("bonus_deals")))
            rootView.setBackgroundColor(AppInfo.getColor(R.color.list_background));
        // The listed variants get the filled SectionHeaderDecoration and all others get the plain
        // TextHeaderDecoration. Both read getContext() in their field initialisers, so the
        // fragment must already be attached when this runs.
        getRecyclerView().addItemDecoration(App.is(App.CHINA_GADGETS, App.MONSTER_DEALZ, App.MEIN_BABY_123) ? new SectionHeaderDecoration() : new TextHeaderDecoration());

        observeViewModel();
    }

    @Override
    protected int getDividerSpacing(int position) {
        // Spacing is given in dp and scaled by density. At density 2.0 this returns 2 × 32 = 64 px
        // in grid mode and 2 × 28 = 56 px in list mode; the decorations draw headers inside this
        // gap.
        if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123))
            return (int) (AppInfo.getResources().getDisplayMetrics().density * (isGridLayout() ? 32 : 28));
        else
            return super.getDividerSpacing(position);
    }

    @Override
    protected boolean isCacheExpired(String screenName) {
        // Cached content is never reported as expired, so refreshing depends only on the explicit
        // load calls.
        return false;
    }

    private boolean isFeedList() {
        return getScreenName().equals("feed");
    }

    @Override
    protected boolean isTwoPane() {
        return true;
    }

    /**
     * Decides whether a dated header goes above a post: never for an expired post or a non-post,
     * always at position 0 or after an undated post, and otherwise only when the local day differs
     * from the nearest earlier post that is not expired. Example: [A day 10, B day 10 expired, C
     * day 11] at position 2 skips B, compares with A, and since 11 ≠ 10 shows a header.
     */
    private boolean shouldShowHeader(int position) {
        int currentDay;
        if (isPostAt(position)) {
            Post post = (Post) getItems().get(position);
            if (post.isExpired())
                return false;

            // Show header on top of list
            if (position == 0)
                return true;

            // Show header when previous entry doesn't have a date
            if (isPostAt(position - 1) && ((Post) getItems().get(position - 1)).getCreatedAt() == null)
                return true;

            // Days are compared as whole local-day numbers, so two posts from different hours of
            // the same day share one header.
            currentDay = DateFormatter.toLocalDays(post.getCreatedAt());

            // Show header when previous day was another
            if (isPostAt(position - 1)) {
                // skipping expired posts
                Post previous = (Post) getItems().get(position - 1);
                // Walks backwards past expired posts, ignoring any non-post items, and stops at
                // the first post that is not expired.
                if (previous.isExpired()) {
                    for (int i = position - 1; i >= 0; i--) {
                        if (isPostAt(i)) {
                            previous = (Post) getItems().get(i);
                            if (!previous.isExpired())
                                break;
                        }
                    }
                }
                // If every earlier post is expired the loop leaves an expired post in previous, so
                // no header is drawn.
                if (previous == null || previous.isExpired()) return false;
                return DateFormatter.toLocalDays(previous.getCreatedAt()) != currentDay;
            }
        }
        return false;
    }

    private boolean isBonusDealsList() {
        return getScreenName().equals("bonus_deals");
    }

    private boolean isMagazineList() {
        return App.is(App.DEAL_DOCTOR, App.MEIN_BABY_123, App.CHINA_GADGETS) && getScreenName().contains("magazine");
    }

    private boolean isTopDealsList() {
        return getScreenName().equals("top_deals");
    }

    /**
     * Rejects adapter-derived positions that fall outside the data list, such as header or footer
     * rows.
     */
    private boolean isValidPosition(int position) {
        return position > -1 && position < getItems().size();
    }

    /**
     * Handles the popup menu built in showPostMenu. It returns true for the three known items so
     * the menu treats them as consumed.
     */
    private boolean onPostMenuItemClicked(Post post, boolean isFavorite, MenuItem item) {
        if (item.getItemId() == R.id.menu_open) {
            HtmlFormatter.openPost(post, getToolbarActivity());
            return true;
        } else if (item.getItemId() == R.id.menu_favorite) {
            // isFavorite was captured when the menu opened and selects which view model call runs.
            // The toast and refresh event fire only when that call returns true.
            if (isFavorite ? viewModel.isPostStored(post, getScreenName()) : viewModel.isPostInList(post, getScreenName())) {
                String title = getString(HtmlFormatter.getTypeName(post));
                if (isFavorite)
                    showToast(getString(R.string.format_favorite_remove, title));
                else
                    showToast(getString(R.string.format_favorite_add, title));

                // Broadcasts the changed entity id so other screens can update their favourite
                // state.
                sendEventWithIntent(AppEvent.REFRESH_FAVORITES, new Intent().putExtra("item", post.getEntityId()));
            }
            return true;
        } else if (item.getItemId() == R.id.menu_share) {
            HtmlFormatter.sharePost(post, getToolbarActivity());
            return true;
        }
        return false;
    }

    private void onPostsLoaded(PostsResult<Identifiable> result) {
        // Favourite ids are reloaded before the items are set, so holders bound by the following
        // adapter update already see current favourites.
        loadFavoriteIds();

        // A first page replaces the whole list and ends the pull-to-refresh. Later pages are
        // appended and the loading footer is hidden.
        if (result.isFirstPage()) {
            setItems(result.getItems());
            if (getCurrentScreen() != null && isTopOfTab())
                sendEventWithIntent(AppEvent.REFRESH_DETAILS, new Intent().putExtra("text", getScreenName()));
            stopRefreshing();
        } else {
            addItems(result.getItems(), true);
            hideFooter();
        }
    }

    private void observeViewModel() {
        // Observers are tied to the view lifecycle, so LiveData drops them when the view is
        // destroyed and a recreated view subscribes again without duplicates.
        viewModel.getUiState().observe(getViewLifecycleOwner(), uiState -> onUiState(uiState));
        viewModel.getMessage().observe(getViewLifecycleOwner(), this::showTextOrResource);
        viewModel.getPostsData().observe(getViewLifecycleOwner(), result -> onPostsLoaded(result));
        viewModel.getLastUpdate().observe(getViewLifecycleOwner(), time -> setLastLoadTime(time));
    }

    private void onUiState(FixedContentViewModel.UiState state) {
        // Maps view model states onto footer and refresh indicators: LOADING shows the footer,
        // LOADED hides it, REFRESHING starts a refresh and REFRESHED stops it.
        switch (state) {
            case LOADED:
                hideFooter();
                break;

            case REFRESHED:
                stopRefreshing();
                break;

            case LOADING:
                showFooter();
                break;

            case REFRESHING:
                refreshNow();
                break;

            default:
                // Any state added to the enum without a matching case here fails loudly instead of
                // being ignored.
                throw new IllegalStateException("Unexpected value: " + state);
        }
    }

    @Override
    protected String getDefaultTitle() {
        return "global_posts";
    }

    @Override
    protected void onPageNameChanged(String pageName) {
    }

    @Override
    protected float getHighlightRadius(View child) {
        // Highlight drawing uses the holder's card corner radius, and falls back to square corners
        // for ad holders or layouts without a card.
        RecyclerView.ViewHolder vh = getRecyclerView().getChildViewHolder(child);
        if (vh instanceof BasePostViewHolder) {
            BasePostViewHolder postHolder = (BasePostViewHolder) vh;
            if (postHolder.cardView != null)
                return postHolder.cardView.getRadius();
        }

        return 0;
    }

    @Override
    public IScreen getScreen() {
        return Screen.PAGE_DEALS;
    }

    @Override
    public IScreen getCurrentScreen() {
        return Screen.POST_DETAILS;
    }

    @Override
    protected String getSectionTitle(int position) {
        if (isPostAt(position)) {
            Post post = (Post) getItems().get(position);
            // One variant shows section titles in upper case, using the app locale for case
            // mapping.
            if (App.is(App.MY_TOP_DEALS))
                return post.getSectionTitle().toUpperCase(AppInfo.getLocale());
            return post.getSectionTitle();
        }
        return super.getSectionTitle(position);
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent data) {
        // Tapping home scrolls this list smoothly back to the first item; every other event goes
        // to the base class.
        if (event == AppEvent.HOME_CLICKED) getRecyclerView().smoothScrollToPosition(0);
        else super.handleEvent(event, data);
    }

    @Override
    protected int getSpanCount() {
        // Columns: 1 in list mode, 2 in grid mode, 3 in grid mode when full screen. The variant
        // checked here caps at 2 columns even when full screen.
        if (App.is(App.CHINA_GADGETS)) {
            if (isGridLayout() && isFullScreen()) return 2;
            return 1;
        }

        if (isGridLayout() && isFullScreen())
            return 3;
        else if (isGridLayout())
            return 2;
        return 1;
    }

    @Override
    protected int getTopSpacing() {
        // Only the "deals" screen of one variant starts flush with the top; every other screen
        // uses the list_spacing dimension.
        if (App.is(App.DEAL_DOCTOR) && getScreenName().equals("deals"))
            return 0;
        return AppInfo.getResources().getDimensionPixelSize(R.dimen.list_spacing);
    }

    @Override
    protected void onItemLongClick(View itemView, int position) {
        // The bounds check guards against a stale position after the list changed; only Post items
        // get the context menu.
        if (getContext() != null && position >= 0 && getItems().size() > position) {
            Identifiable item = getItems().get(position);
            if (item instanceof Post) {
                Action.LONG_CLICK.track("posts");
                showPostMenu((Post) item, itemView);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Grid mode follows the user preference, except on the "consulting" screen, which always
        // uses the list.
        gridMode = Prefs.isGridEnabled() && !getScreenName().equals("consulting");
        highlightEnabled = App.is(App.DEAL_DOCTOR, App.MONSTER_DEALZ) && !getScreenName().equals("bonus_deals");
        // The && binds tighter than ||, so this reads as (first variant group and not top, user or
        // magazine deals) or (the other variant and not top deals).
        showBadges = (App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MONSTER_DEALZ) && !getScreenName().equals("top_deals") && !getScreenName().equals("user_deals") && !getScreenName().equals("magazine")) || App.is(App.MY_TOP_DEALS) && !getScreenName().equals("top_deals");
        // Search screens encode the query after the "search_" prefix; TextPostViewHolder extracts
        // it to highlight words.
        searchMode = getScreenName().contains("search_");
    }

    @Override
    protected void loadData() {
        // Passes true to the view model here, while onResume and loadPage pass false.
        viewModel.load(true, getScreenName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume asks the view model to load again for the current screen name.
        viewModel.load(false, getScreenName());
    }

    @Override
    protected boolean isSectionStart(int position) {
        // One variant never draws day headers in grid mode.
        if (App.is(App.CHINA_GADGETS) && isGridLayout())
            return false;
        // Day headers are suppressed on magazine, feed, top deals and bonus deals lists; otherwise
        // shouldShowHeader decides.
        return !isMagazineList() && !isFeedList() && isValidPosition(position) && !isTopDealsList() && !isBonusDealsList() && shouldShowHeader(position);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return injector;
    }

    @Override
    protected boolean isGridLayout() {
        return gridMode;
    }

    @Override
    protected RecyclerScreenFragment<Identifiable>.ItemHolder createViewHolder(View view, int viewType) {
        // Picks the holder class for each view type; the rating type uses TopDealsPostViewHolder
        // for two variants and RatingPostViewHolder for the rest.
        switch (viewType) {
            case 0:
                return new DealPostViewHolder(view);
            case VIEW_TYPE_RATING:
                if (App.is(App.MONSTER_DEALZ, App.MY_TOP_DEALS))
                    return new TopDealsPostViewHolder(view);
                return new RatingPostViewHolder(view);
            case VIEW_TYPE_COMPACT:
                return new CompactPostViewHolder(view);
            case VIEW_TYPE_IMAGE:
                return new ImagePostViewHolder(view);
            case VIEW_TYPE_STORE:
                return new StorePostViewHolder(view);
            case VIEW_TYPE_AD:
                return new UnifiedNativeAdViewHolder(view);
        }
        return null;
    }

    @Override
    protected int getLayoutRes(int viewType) {
        switch (viewType) {
            case 0:
                // Most types have separate grid and list layouts; the store layout is shared by
                // both.
                return isGridLayout() ? R.layout.list_item_post_grid : R.layout.list_item_post;
            case VIEW_TYPE_RATING:
                return isGridLayout() ? R.layout.list_item_post_grid_rating : R.layout.list_item_post_rating;
            case VIEW_TYPE_STORE:
                return R.layout.list_item_store;
            case VIEW_TYPE_COMPACT:
                // The variant checked here always uses the grid post layout for compact posts,
                // whatever the display mode.
                return App.is(App.CHINA_GADGETS) ? R.layout.list_item_post_grid : (isGridLayout() ? R.layout.list_item_post_compact_grid : R.layout.list_item_post_compact);
            case VIEW_TYPE_IMAGE:
                return isGridLayout() ? R.layout.item_image_grid : R.layout.item_image;
            case VIEW_TYPE_AD:
                return isGridLayout() ? R.layout.item_ad_grid : R.layout.item_ad;
        }
        return 0;
    }

    @Override
    protected int getItemType(int position) {
        Identifiable item = getItems().get(position);
        // Null entries get their own type id, separate from every id handled by getLayoutRes.
        if (item == null) return -3;
        else if (item instanceof Post) {
            Post post = (Post) item;
            // Checks run in priority order: image, then magazine, then store, then rating. A
            // magazine post is compact only on the "magazine" screen and a normal card elsewhere.
            if (post.isImagePost()) return VIEW_TYPE_IMAGE;
            else if (post.isMagazinePost()) return getScreenName().equals("magazine") ? VIEW_TYPE_COMPACT : 0;
            else if (post.isStorePost()) return VIEW_TYPE_STORE;
            else if (highlightEnabled || post.isHighlight() && App.is(App.MY_TOP_DEALS)) return VIEW_TYPE_RATING;
        }
        // Non-post items other than ads fall through to type 0.
        if (item instanceof AdItem) return VIEW_TYPE_AD;
        return 0;
    }

    @Override
    protected boolean isHighlightable(int position) {
        // The adapter position is mapped to a data position first; InfoItem rows are excluded from
        // highlighting.
        return !(getItems().get(toDataPosition(position)) instanceof InfoItem);
    }

    @Override
    public void onAttach(Context context) {
        // Injection happens before super.onAttach, so the injected fields are already set when
        // base class code runs during attachment.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    protected void loadPage(boolean reset) {
        viewModel.load(false, getScreenName());
    }

    protected final void loadFavoriteIds() {
        // Replaces the cached id list with the DAO's current favourites.
        favoriteIds = PostDao.getFavoriteIds();
    }

    private boolean shouldShowPrices() {
        // Prices get their own line only on non-full-screen displays with large fonts or high
        // density, and adjustLines then gives up one title line for them.
        return !isFullScreen() && (Preferences.isLargeFontScale() || Preferences.isHighDensity());
    }

    protected final void showPostMenu(Post post, View anchorView) {
        // Favourite state is read once here and captured by the click lambda below, so it reflects
        // the moment the menu opened.
        boolean isFavorite = PostDao.isFavorite(post.getEntityId(), getScreenName());

        PopupMenu menu = new DealPopupMenu(getContext(), anchorView);
        menu.inflate(R.menu.menu_post);
        MenuItem open = menu.getMenu().findItem(R.id.menu_open);
        // "Open" is hidden when the post cannot be opened or is the post PostDao reports as
        // already open.
        open.setVisible(post.isOpenable() && post.getEntityId() != PostDao.getOpenPostId());
        open.setTitle(HtmlFormatter.getOpenTitle(post));
        MenuItem favoriteItem = menu.getMenu().findItem(R.id.menu_favorite);
        // Image posts cannot be favourited, so the item is hidden for them.
        favoriteItem.setVisible(!post.isImagePost());
        if (isFavorite) {
            favoriteItem.setTitle(R.string.menu_favorite_remove);
            favoriteItem.setIcon(R.drawable.ic_favorite);
        } else {
            favoriteItem.setTitle(R.string.menu_favorite_add);
            favoriteItem.setIcon(R.drawable.ic_favorite_border);
        }
        ImageTintHelper.tintMenuIcons(menu.getMenu(), R.color.menu_icon);
        // The handler receives the captured post and favourite state rather than re-reading them
        // on click.
        menu.setOnMenuItemClickListener(item -> onPostMenuItemClicked(post, isFavorite, item));
        HtmlFormatter.onMenuShown(post, getContext());
        // A failure to show the popup is logged and does not propagate to the long-click caller.
        try {
            menu.show();
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Common holder for post cards. It looks up the shared views and, when the list is full screen
     * and not a grid, keeps the content and bottom layout params so bind can rebalance their
     * weights.
     */
    private abstract class BasePostViewHolder extends RecyclerScreenFragment<Identifiable>.ItemHolder {
        protected final CardView cardView;
        protected final TextView titleView;
        protected final TextView subtitleView;
        protected final View contentView;
        private final LinearLayout.LayoutParams topParams, bottomParams;

        BasePostViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.item_card);
            titleView = view.findViewById(R.id.title_view);
            subtitleView = view.findViewById(R.id.subtitle_view);
            contentView = view.findViewById(R.id.content_view);

            // Weight adjustment only applies to full-screen list rows that have a content view;
            // otherwise both params stay null and bind skips the step.
            topParams = isFullScreen() && !isGridLayout() && contentView != null ? (LinearLayout.LayoutParams) contentView.getLayoutParams() : null;
            View bottomView = view.findViewById(R.id.bottomContentView);
            // The bottom section is adjusted only together with the top section, never on its own.
            if (topParams != null && bottomView != null)
                bottomParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
            else
                bottomParams = null;
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            // The title is cleared so a recycled view does not briefly show the previous post's
            // text.
            titleView.setText("");
        }

        @Override
        public void bind(int position, Identifiable item) {
            // The weight comes from the span_count_grid integer, plus one in portrait. With a
            // resource value of 2 that gives 2 in landscape and 3 in portrait.
            if (topParams != null) {
                int weight = AppInfo.getResources().getInteger(R.integer.span_count_grid);
                if (!isLandscape()) weight++;

                if (topParams.weight != weight) {
                    topParams.weight = weight;
                    if (bottomParams != null) bottomParams.weight = weight;
                    // Layout is requested only when the weight actually changed, which avoids a
                    // relayout on every bind.
                    contentView.getParent().requestLayout();
                }
            }
        }

        /**
         * Returns 0 for large-font, high-density grids; callers treat 0 as leave the current limit
         * alone rather than apply a limit.
         */
        protected int getSubtitleMaxLines() {
            if (isGridLayout() && Preferences.isLargeFontScale() && Preferences.isHighDensity())
                return 0;
            else
                return AppInfo.getResources().getInteger(R.integer.max_lines_grid);
        }
    }

    /**
     * Holds a native ad view, wires its media, headline and body sub-views once in the
     * constructor, and offers a close button that prompts the user to register or log in.
     */
    public class UnifiedNativeAdViewHolder extends RecyclerScreenFragment<Identifiable>.ItemHolder {
        private final NativeAdView nativeAdView;

        UnifiedNativeAdViewHolder(View view) {
            super(view);
            nativeAdView = view.findViewById(R.id.ad);
            // Tapping close opens a register/login dialog; it does not remove the ad.
            view.findViewById(R.id.adCloseView).setOnClickListener(this::onAdCloseClick);
            MediaView mediaView = nativeAdView.findViewById(R.id.adMedia);
            // Grid cells fit the whole media inside the cell, while list rows crop the media to
            // fill.
            mediaView.setImageScaleType(isGridLayout() ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
            nativeAdView.setMediaView(mediaView);
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.adTitleView));
            nativeAdView.setBodyView(nativeAdView.findViewById(R.id.adBodyView));
        }

        /**
         * Records the close tap, then shows a dialog whose positive button opens registration and
         * whose negative button opens login.
         */
        private void onAdCloseClick(View view) {
            Action.AD_CLOSE_CLICK.track();
            AlertDialog.Builder builder = DialogUtils.createBuilder(FixedContentPostsList.this.getContext(), R.string.title_ad_close, R.string.query_ad_close);
            builder.setPositiveButton(R.string.action_register, (dialog, which) -> onRegisterClick(dialog, which));
            builder.setNegativeButton(R.string.action_login, (dialog, which) -> onLoginClick(dialog, which));
            DialogUtils.show(builder);
        }

        /**
         * Opens the login dialog tagged with the source "loginfromad".
         */
        private void onLoginClick(DialogInterface dialog, int which) {
            ToolbarActivity activity = getToolbarActivity();
            ScreenDialog dialogFragment = DialogScreen.LOGIN.createDialog();
            dialogFragment.setTrackingSource("loginfromad");
            activity.showDialogFragment(dialogFragment);
        }

        /**
         * The text assets are set before setNativeAd, so the ad is registered with views that
         * already hold its content.
         */
        private void bindNativeAd(NativeAd nativeAd, NativeAdView nativeAdView) {
            // Set the ad assets.
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());

            // Registers the ad with its view.
            nativeAdView.setNativeAd(nativeAd);
        }

        /**
         * Opens the registration dialog tagged with the source "registrationfromad".
         */
        private void onRegisterClick(DialogInterface dialog, int which) {
            ToolbarActivity activity = getToolbarActivity();
            ScreenDialog dialogFragment = DialogScreen.REGISTER.createDialog();
            dialogFragment.setTrackingSource("registrationfromad");
            activity.showDialogFragment(dialogFragment);
        }

        @Override
        public void bind(int position, Identifiable data) {
            AdItem adData = (AdItem) data;
            // An ad slot without a loaded native ad is removed from the list instead of being
            // shown empty.
            if (adData.getNativeAd() != null)
                bindNativeAd(adData.getNativeAd(), getNativeAdView());
            else {
                // The item is removed from the data at once, but the adapter is notified only on
                // the next global layout, because RecyclerView rejects change notifications made
                // while it is laying out and binding.
                int adPosition = getAdapterPosition();
                getItems().remove(toDataPosition(adPosition));
                getRecyclerView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The range change from the removed position makes later rows rebind with
                        // their shifted positions. The listener then unregisters itself so it runs
                        // only once.
                        getAdapter().notifyItemRemoved(adPosition);
                        getAdapter().notifyItemRangeChanged(adPosition, getItems().size());

                        // We don't need the layout listener any more
                        getRecyclerView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }

        NativeAdView getNativeAdView() {
            return nativeAdView;
        }
    }

    /**
     * Adds text content to post cards: a title with search highlighting or a "new" label, a
     * subtitle, a date and store line, shipping info and, for one variant, source text, extra text
     * and a logo.
     */
    private abstract class TextPostViewHolder extends BasePostViewHolder {
        private final TextView detailText;
        @Nullable
        private final TextView shippingText;
        private final ImageView shippingIcon;
        private final TextView sourceText;
        private final TextView extraText;
        private final ImageView sourceLogo;

        TextPostViewHolder(View view) {
            super(view);
            detailText = view.findViewById(R.id.detailText);
            shippingText = view.findViewById(R.id.shippingText);
            shippingIcon = view.findViewById(R.id.shippingIcon);
            // Source, extra text and logo views exist only for one variant; for others they stay
            // null and their bind steps are skipped.
            if (App.is(App.CHINA_GADGETS)) {
                sourceText = view.findViewById(R.id.sourceText);
                extraText = view.findViewById(R.id.extraText);
                sourceLogo = view.findViewById(R.id.sourceLogo);
            } else {
                sourceText = null;
                extraText = null;
                sourceLogo = null;
            }
        }

        @Override
        public void bind(int position, Identifiable item) {
            super.bind(position, item);

            if (item instanceof Post) {
                Post post = (Post) item;
                // In search mode the title is formatted from the plain title and read state, then
                // each query word is highlighted.
                String title = Post.formatTitle(post.getPlainTitle(), post.isRead());

                if (searchMode) {
                    // The query is the screen name after "search_", split on spaces; "search_red
                    // shoes" highlights "red" and then "shoes".
                    String[] words = getScreenName().substring("search_".length()).split(" ");
                    for (String word : words) title = Post.highlightWord(word, title);
                } else {
                    title = post.getTitle();
                    // One variant appends a "new" label to unread posts created after the last
                    // visit. This step dereferences getCreatedAt without a null check.
                    if (App.is(App.MEIN_BABY_123) && post.getCreatedAt().getTime() > getLastVisitTime() && !post.isRead())
                        title = Post.appendLabel(title, AppInfo.getResources().getString(R.string.title_search_new));
                }

                titleView.setText(AppUtils.htmlToSpanned(title));
                int maxLines = getTitleMaxLines();
                // A limit of 0 leaves the view's existing max lines unchanged.
                if (maxLines > 0) titleView.setMaxLines(maxLines);

                if (subtitleView != null) {
                    subtitleView.setText(post.getSubtitle());
                    maxLines = getSubtitleMaxLines();
                    if (maxLines > 0) subtitleView.setMaxLines(maxLines);
                }

                String date = null;
                // A date is shown only for posts that have one, never for one variant, and only in
                // list mode unless the variant checked here also allows it in grid.
                if (App.isNot(App.MY_TOP_DEALS) && post.getCreatedAt() != null && (App.is(App.CHINA_GADGETS) || !isGridLayout()))
                    date = DateFormatter.formatSmart(post.getCreatedAt(), DateFormatter.Format.DATE);

                String store = post.getStoreName();
                // An empty store name yields no store text; otherwise it is wrapped in the short
                // store format.
                if (store.isEmpty())
                    store = null;
                else
                    store = AppInfo.getResources().getString(R.string.format_store_short, store);

                if (sourceText != null) {
                    // The post's source name is shown when present; magazine posts outside the
                    // magazine screen show a gift title instead, and all other cases hide the
                    // view.
                    if (post.getSource() != null) {
                        sourceText.setText(post.getSource().getName());
                        sourceText.setVisibility(View.VISIBLE);
                    } else {
                        if (post.isMagazinePost() && !getScreenName().equals("magazine")) {
                            sourceText.setText(getString(R.string.title_post_gift));
                            sourceText.setVisibility(View.VISIBLE);
                        } else {
                            sourceText.setVisibility(View.GONE);
                        }
                    }
                }

                if (extraText != null)
                    extraText.setText(post.getExtraText());
                // The logo loads with a placeholder and no frame view.
                if (sourceLogo != null)
                    ImageRequest.load(post.getLogoUrl(), sourceLogo, null, R.drawable.placeholder, getRecyclerView());

                if (detailText != null) {
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setSingleLine();
                    detailText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    // Date and store share one single-line, middle-ellipsised view, joined by a
                    // newline when there are several columns and by a space otherwise. With
                    // neither, the view stays invisible so it keeps its space.
                    if (date != null && store != null)
                        detailText.setText(date + (getSpanCount() > 1 ? "\n" : " ") + store);
                    else if (date != null)
                        detailText.setText(date);
                    else if (store != null)
                        detailText.setText(store);
                    else
                        detailText.setVisibility(View.INVISIBLE);
                }

                if (shippingText != null) {
                    // With no shipping info and zero cost the icon and text are hidden; for the
                    // listed variants, and for magazine posts of one more, the whole container is
                    // hidden too.
                    if (!post.hasShippingInfo() && post.getShippingCost() == 0) {
                        shippingIcon.setVisibility(View.INVISIBLE);
                        shippingText.setVisibility(View.INVISIBLE);
                        if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123) || App.is(App.MY_TOP_DEALS) && post.isMagazinePost())
                            ((View) shippingText.getParent()).setVisibility(View.INVISIBLE);
                    } else if (!App.is(App.MEIN_BABY_123, App.MONSTER_DEALZ) && !(App.is(App.MY_TOP_DEALS) && post.isMagazinePost()) || post.getShippingCount() >= 1) {
                        shippingIcon.setVisibility(View.VISIBLE);
                        shippingText.setVisibility(View.VISIBLE);
                        shippingText.setText(HtmlFormatter.formatShipping(post));
                        if (App.is(App.MEIN_BABY_123)) {
                            ((View) shippingText.getParent()).setBackground(null);
                            // Five dp of padding rounded to the nearest pixel: at density 2.0 that
                            // is 10 px, at 1.5 it is 8 px (7.5 + 0.5 truncated).
                            int p = (int) (getResources().getDisplayMetrics().density * 5 + 0.5f);
                            ((View) shippingText.getParent()).setPadding(p, p, p, p);
                        }
                        if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123) || App.is(App.MY_TOP_DEALS) && post.isMagazinePost())
                            ((View) shippingText.getParent()).setVisibility(View.VISIBLE);
                    } else {
                        shippingIcon.setVisibility(View.INVISIBLE);
                        shippingText.setVisibility(View.INVISIBLE);
                        ((View) shippingText.getParent()).setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Small-font, normal-density grids use the single-grid title limit; everything else uses
         * max_lines_grid, reduced by adjustLines when prices take a line.
         */
        protected int getTitleMaxLines() {
            if (isGridLayout() && !Preferences.isLargeFontScale() && !Preferences.isHighDensity())
                return AppInfo.getResources().getInteger(R.integer.max_lines_title_single_grid);
            else
                return adjustLines(AppInfo.getResources().getInteger(R.integer.max_lines_grid));
        }

        /**
         * Gives up one line when shouldShowPrices is true, so a limit of 3 becomes 2; otherwise
         * the limit is unchanged.
         */
        int adjustLines(int maxLines) {
            if (shouldShowPrices())
                return maxLines - 1;
            else
                return maxLines;
        }
    }

    /**
     * Adds a thumbnail image, price, struck-through old price and an optional extra section on top
     * of the text card.
     */
    private abstract class ThumbnailPostViewHolder extends TextPostViewHolder {
        private final View extraView;
        @Nullable
        private final TextView priceText;
        @Nullable
        private final TextView oldPriceText;
        private final ImageView imageView;
        private final View imageFrame;

        ThumbnailPostViewHolder(View view) {
            super(view);
            extraView = view.findViewById(R.id.item_extra);
            // One variant has no price view, so the price steps below are skipped for it.
            priceText = App.isNot(App.MEIN_BABY_123) ? view.findViewById(R.id.priceText) : null;
            if (App.is(App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
                oldPriceText = view.findViewById(R.id.oldPriceText);
                if (oldPriceText != null)
                    oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else
                oldPriceText = null;
            imageView = view.findViewById(R.id.image_view);
            imageFrame = view.findViewById(R.id.image_frame);
            if (oldPriceText != null)
                oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            imageView.setImageDrawable(null);
        }

        @Override
        public void bind(int position, Identifiable item) {
            super.bind(position, item);
            if (item instanceof Post) {
                Post post = (Post) item;
                // Grid cells show the short price, except for one variant, which always shows the
                // full price.
                String priceText = isGridLayout() && App.isNot(App.MY_TOP_DEALS) ? post.getShortPrice() : post.getPrice(true);
                if (this.priceText != null) {
                    this.priceText.setText(priceText);
                    // With no price, or a zero price on the "free_deals" screen, one variant hides
                    // the price; for the others the visibility is left as it was. Any real price
                    // makes it visible.
                    if (post.getPriceValue() == null || (NumberUtils.isEqual(post.getPriceValue(), 0.0) && getScreenName().equals("free_deals"))) {
                        if (App.is(App.MONSTER_DEALZ))
                            this.priceText.setVisibility(View.GONE);
                    } else
                        this.priceText.setVisibility(View.VISIBLE);
                }
                if (oldPriceText != null) {
                    oldPriceText.setText(post.getOldPrice(true));
                    // For one variant the old price is hidden when it is missing or zero, or when
                    // prices get their own line.
                    if (App.is(App.MONSTER_DEALZ) && (post.getOldPriceValue() == null || post.getOldPriceValue() != null && post.getOldPriceValue() == 0))
                        oldPriceText.setVisibility(View.GONE);
                    else if (App.is(App.MONSTER_DEALZ) && shouldShowPrices())
                        oldPriceText.setVisibility(View.GONE);
                    else
                        oldPriceText.setVisibility(View.VISIBLE);
                }
                if (extraView != null) {
                    // The extra section shows only when the post has a price value and the price
                    // view ended up visible.
                    boolean hasPrice = this.priceText != null && this.priceText.getVisibility() == View.VISIBLE;
                    if (post.getPriceValue() != null && hasPrice) {
                        extraView.setVisibility(View.VISIBLE);
                        // For one variant the title takes a fixed line count while the extra
                        // section shows, and one more line than its current limit when the section
                        // is hidden.
                        if (App.is(App.MY_TOP_DEALS))
                            titleView.setLines(getTitleMaxLines());
                    } else {
                        extraView.setVisibility(View.GONE);
                        if (App.is(App.MY_TOP_DEALS))
                            titleView.setMaxLines(titleView.getMaxLines() + 1);
                    }
                }

                DisplayMetrics metrics = AppInfo.getResources().getDisplayMetrics();
                // Image size: FIT for magazine posts in a grid, MEDIUM for other magazine posts,
                // SMALL for list rows on screens whose longer side is at most 1280 px (a 720×1280
                // screen gets SMALL), and MEDIUM otherwise.
                Images.Size targetSize = isGridLayout() && post.isMagazinePost() ? Images.Size.FIT : post.isMagazinePost() ? Images.Size.MEDIUM : (!isGridLayout() && Math.max(metrics.widthPixels, metrics.heightPixels) <= 1280 ? Images.Size.SMALL : Images.Size.MEDIUM);
                post.loadImage(imageView, targetSize, imageFrame, getRecyclerView());
            }
        }
    }

    /**
     * Standard deal card that adds new, favourite, featured and status markers plus a badge whose
     * label depends on the post state.
     */
    private class DealPostViewHolder extends ThumbnailPostViewHolder {
        private final TextView newBadge, subLabelText;
        @Nullable
        private final TextView labelText;
        private final View badge, badgeBackground, statusIcon, favoriteIcon, featuredIcon;

        DealPostViewHolder(View view) {
            super(view);
            // Views for variants that do not use them are set to null here, and bind skips their
            // steps.
            newBadge = App.isNot(App.MEIN_BABY_123) ? view.findViewById(R.id.newBadge) : null;
            labelText = App.is(App.MY_TOP_DEALS) ? null : view.findViewById(R.id.labelText);
            subLabelText = view.findViewById(R.id.subLabelText);
            badge = view.findViewById(R.id.badge_view);
            badgeBackground = App.is(App.MY_TOP_DEALS) ? null : view.findViewById(R.id.badge_icon);
            statusIcon = view.findViewById(R.id.statusIcon);
            featuredIcon = App.is(App.DEAL_DOCTOR, App.MEIN_BABY_123) ? view.findViewById(R.id.emptyImageText) : null;
            // The favourite marker exists only when the feed is enabled and the screen is not
            // "push".
            favoriteIcon = App.isFeedEnabled() && !TextUtils.equals(getScreenName(), "push") ? view.findViewById(R.id.favoriteIcon) : null;
            // With badges disabled the badge is hidden once here; bind then changes it only for
            // the one variant that always binds a label.
            if (!showBadges && badge != null) badge.setVisibility(View.INVISIBLE);
        }

        @Override
        public void bind(int position, Identifiable item) {
            super.bind(position, item);
            if (item instanceof Post) {
                Post post = (Post) item;

                // A post without a date is never treated as new.
                boolean isNew = post.getCreatedAt() != null && post.getCreatedAt().getTime() > getLastVisitTime();
                // Hidden with GONE, so the layout closes the gap when the post is not new.
                if (newBadge != null)
                    newBadge.setVisibility(isNew ? View.VISIBLE : View.GONE);

                // Visible only when the post's entity id is in the list cached by loadFavoriteIds.
                if (favoriteIcon != null)
                    favoriteIcon.setVisibility(favoriteIds != null && favoriteIds.contains(post.getEntityId()) ? View.VISIBLE : View.GONE);

                if (featuredIcon != null) {
                    // Featured posts show the icon; new posts keep its space with INVISIBLE; all
                    // others drop it with GONE.
                    if (post.isFeatured())
                        featuredIcon.setVisibility(View.VISIBLE);
                    else if (isNew)
                        featuredIcon.setVisibility(View.INVISIBLE);
                    else
                        featuredIcon.setVisibility(View.GONE);
                }

                if (badge != null) {
                    // One variant binds a label and shows the badge only for highlights. For the
                    // rest the badge follows this order: magazine, expired (except on
                    // "favorites"), highlight, daily deal, otherwise invisible.
                    if (App.is(App.MY_TOP_DEALS)) {
                        HtmlFormatter.bindLabel(post, subLabelText);
                        if (showBadges) badge.setVisibility(post.isHighlight() ? View.VISIBLE : View.GONE);
                    } else if (showBadges && post.isMagazinePost()) {
                        badge.setVisibility(View.VISIBLE);
                        labelText.setText(R.string.title_magazine);
                        subLabelText.setText(null);
                        badgeBackground.setBackgroundResource(R.drawable.bg_badge_highlight);
                    } else if (showBadges && post.isExpired() && !getScreenName().equals("favorites")) {
                        badge.setVisibility(View.VISIBLE);
                        labelText.setText("");
                        subLabelText.setText("");
                        badgeBackground.setBackgroundResource(R.drawable.bg_badge_expired);
                    } else if (showBadges && post.isHighlight()) {
                        badge.setVisibility(View.VISIBLE);
                        labelText.setText(R.string.title_highlight);
                        subLabelText.setText(R.string.title_editor_recommendation);
                        badgeBackground.setBackgroundResource(R.drawable.bg_badge_highlight);
                    } else if (showBadges && post.isDailyDeal()) {
                        badge.setVisibility(View.VISIBLE);
                        labelText.setText(R.string.title_highlight);
                        subLabelText.setText(R.string.title_daily_deal);
                        badgeBackground.setBackgroundResource(R.drawable.bg_badge_daily);
                    } else if (showBadges)
                        badge.setVisibility(View.INVISIBLE);

                    // The status icon marks expired posts outside the favourites screen; it uses
                    // INVISIBLE so the layout does not shift.
                    if (statusIcon != null) {
                        boolean hasStatus = post.isExpired() && !getScreenName().equals("favorites");
                        statusIcon.setVisibility(hasStatus ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Same as the deal card, but the title is capped at two lines, or one when prices take a line.
     */
    private class CompactPostViewHolder extends DealPostViewHolder {
        CompactPostViewHolder(View view) {
            super(view);
        }

        @Override
        protected int getTitleMaxLines() {
            return adjustLines(2);
        }
    }

    /**
     * Deal card with a like count, used for the rating view type in two variants.
     */
    private class TopDealsPostViewHolder extends DealPostViewHolder {
        private final TextView countText;

        TopDealsPostViewHolder(View view) {
            super(view);
            countText = view.findViewById(R.id.ratingText);
        }

        @Override
        public void bind(int position, Identifiable item) {
            super.bind(position, item);
            if (item instanceof Post) {
                Post post = (Post) item;
                if (countText != null) {
                    // A null or non-positive rating counts as 0 likes, so -3 shows 0.
                    int likes = post.getRating() == null || post.getRating() <= 0 ? 0 : post.getRating();
                    if (App.is(App.MY_TOP_DEALS)) {
                        countText.setText(String.valueOf(likes));
                    } else
                        countText.setText(AppInfo.getResources().getString(R.string.title_top_deals_likes, likes));
                    // The count shows only for the two variants listed here and is removed for any
                    // other.
                    if (App.is(App.MONSTER_DEALZ, App.MY_TOP_DEALS))
                        countText.setVisibility(View.VISIBLE);
                    else
                        countText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Deal card with a rating number and a horizontal bar whose filled and remaining parts are two
     * weighted views.
     */
    private class RatingPostViewHolder extends DealPostViewHolder {
        private final TextView ratingText;
        private final View barContainer, remainderBar, filledBar;
        private final LinearLayout.LayoutParams filledParams, remainderParams;

        RatingPostViewHolder(View view) {
            super(view);
            ratingText = view.findViewById(R.id.ratingText);
            barContainer = view.findViewById(R.id.barContainer);
            filledBar = view.findViewById(R.id.barFill);
            remainderBar = view.findViewById(R.id.bar);
            // Layout params are cached once so bind can change the weights without looking them up
            // again.
            filledParams = (LinearLayout.LayoutParams) filledBar.getLayoutParams();
            remainderParams = (LinearLayout.LayoutParams) remainderBar.getLayoutParams();
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            ratingText.setText("");
            // The background resource is reset so a recycled bar does not keep the previous
            // rating's drawable.
            remainderBar.setBackgroundResource(0);
        }

        @Override
        public void bind(int position, Identifiable item) {
            super.bind(position, item);
            if (item instanceof Post) {
                Post post = (Post) item;
                int count = 0;
                // A missing rating is treated as 0.
                int rating = post.getRating() != null ? post.getRating() : 0;
                ratingText.setText(ratingUi.formatRating(rating));
                ratingText.setTextColor(ratingUi.ratingColor(rating));

                // The filled weight is the rating clamped to 0–100: 0 or below gives an empty bar,
                // 42 fills 42 of 100 parts with 58 remaining, and 150 is clamped to 100.
                if (rating <= 0) {
                    remainderBar.setBackgroundResource(R.drawable.bg_rating_empty);
                } else if (rating > 100) {
                    count = 100;
                } else {
                    remainderBar.setBackgroundResource(R.drawable.bg_rating_bar);
                    count = rating;
                }
                // The two weights always add up to 100, so the filled share equals count percent
                // of the bar.
                filledParams.weight = count;
                remainderParams.weight = 100 - count;
                barContainer.requestLayout();
            }
        }
    }

    /**
     * Text card that also shows a store name and logo, bound by HtmlFormatter.
     */
    private class StorePostViewHolder extends TextPostViewHolder {
        private final TextView storeName;
        private final ImageView storeLogo;

        StorePostViewHolder(View view) {
            super(view);
            storeName = view.findViewById(R.id.storeName);
            storeLogo = view.findViewById(R.id.storeLogo);
        }

        @Override
        protected int getTitleMaxLines() {
            // Returns 0, so the title keeps whatever line limit its layout defines.
            return 0;
        }

        @Override
        public void bind(int position, Identifiable item) {
            super.bind(position, item);
            if (item instanceof Post)
                HtmlFormatter.bindStore((Post) item, storeName, storeLogo);
        }
    }

    /**
     * Draws a bold section title above each post where isSectionStart is true, in the gap left by
     * getDividerSpacing.
     */
    private class TextHeaderDecoration extends RecyclerView.ItemDecoration {
        private final Paint textPaint;
        /**
         * Sizes are in dp scaled by density: at 2.0 the text is 28 px and starts 32 px from the
         * left edge.
         */
        private final float textSize = FixedContentPostsList.this.getContext().getResources().getDisplayMetrics().density * 14;
        private final float textX = FixedContentPostsList.this.getContext().getResources().getDisplayMetrics().density * 16;

        private TextHeaderDecoration() {
            textPaint = new Paint();
            textPaint.setColor(AppInfo.getColor(R.color.header_text));
            textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                int dataPosition = toDataPosition(parent.getChildAdapterPosition(view));
                if (isValidPosition(dataPosition)) {
                    // Top edge of the child's slot including its top margin and any running item
                    // animation translation.
                    float top = view.getTop() - ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin + view.getTranslationY();

                    if (isSectionStart(dataPosition)) {
                        float spacing = getDividerSpacing(dataPosition);
                        // The text sits centred in the gap above the row; with spacing 56 and view
                        // top 300 the baseline is at 300 − 28 + 14 = 286.
                        top = top - spacing / 2;
                        c.drawText(getSectionTitle(dataPosition), textX, top + textSize / 2, textPaint);
                    }
                }
            }
        }
    }

    /**
     * Draws a filled band with the section title in the gap above each section start and, for some
     * variants, a thin divider under each list row.
     */
    private class SectionHeaderDecoration extends RecyclerView.ItemDecoration {
        private final Paint textPaint, backgroundPaint, dividerPaint;
        private final float textSize = FixedContentPostsList.this.getContext().getResources().getDisplayMetrics().density * 15;
        private final float topOffset = 0;
        private final float textX = FixedContentPostsList.this.getContext().getResources().getDisplayMetrics().density * 16;
        private final float dividerInset = FixedContentPostsList.this.getContext().getResources().getDisplayMetrics().density * 12;
        private final float dividerHeight = FixedContentPostsList.this.getContext().getResources().getDisplayMetrics().density * 1;
        private final boolean showDivider;

        private SectionHeaderDecoration() {
            textPaint = new Paint();
            backgroundPaint = new Paint();
            dividerPaint = new Paint();

            // Dividers are drawn only for the two listed variants.
            showDivider = App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123);

            dividerPaint.setColor(AppInfo.getColor(R.color.divider));
            backgroundPaint.setColor(AppInfo.getColor(R.color.section_background));
            textPaint.setColor(AppInfo.getColor(R.color.section_text));
            // The listed variants use a light sans-serif typeface; others keep the default.
            if (App.is(App.CHINA_GADGETS, App.MONSTER_DEALZ, App.MEIN_BABY_123))
                textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The offsets change only when dividers are on; they add or subtract topOffset
            // depending on header rows and layout mode.
            if (showDivider) {
                int position = parent.getChildAdapterPosition(view);
                int dataPosition = toDataPosition(position);
                if (position >= getHeaderCount()) {
                    if (!isGridLayout())
                        outRect.bottom += topOffset;
                } else {
                    if (!isGridLayout() && position == 0)
                        outRect.top -= topOffset;
                    else if (isGridLayout() && dataPosition == 0 && isSectionStart(dataPosition))
                        outRect.top += topOffset;
                }
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                int dataPosition = toDataPosition(parent.getChildAdapterPosition(view));
                if (isValidPosition(dataPosition)) {
                    float top = view.getTop() - ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin + view.getTranslationY();

                    if (isSectionStart(dataPosition)) {
                        float spacing = getDividerSpacing(dataPosition);
                        // The band covers the whole gap above the row, from top − spacing to top
                        // when topOffset is 0.
                        float headerTop = top - spacing;
                        if (!isGridLayout())
                            headerTop += topOffset;
                        c.drawRect(0, headerTop, c.getWidth(), headerTop + spacing - topOffset, backgroundPaint);
                        // The title baseline is centred in the band with a third of the text size
                        // added. The listed variants upper-case it using German case rules.
                        c.drawText(App.is(App.CHINA_GADGETS, App.MONSTER_DEALZ, App.MEIN_BABY_123) ? getSectionTitle(dataPosition).toUpperCase(Locale.GERMANY) : getSectionTitle(dataPosition), textX, headerTop + (spacing - topOffset) / 2 + textSize / 3, textPaint);
                    }

                    if (!isGridLayout() && showDivider) {
                        // The divider is 1 dp tall along the row's bottom edge, inset 12 dp from
                        // both sides.
                        c.drawRect(dividerInset, view.getHeight() + top + topOffset - dividerHeight, c.getWidth() - dividerInset, top + view.getHeight() + topOffset, dividerPaint);
                    }
                }
            }
        }
    }

    /**
     * Image-only post card with no text binding beyond the base class.
     */
    private class ImagePostViewHolder extends BasePostViewHolder {
        private final ImageView imageView;
        private final View imageFrame;

        ImagePostViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image_view);
            imageFrame = view.findViewById(R.id.image_frame);
        }

        @Override
        public void bind(int position, Identifiable item) {
            super.bind(position, item);

            if (item instanceof Post) {
                Post post = (Post) item;
                // Outside one variant, grid cells and posts without an image URL go through
                // post.loadImage (MEDIUM in grid, LARGE in list); all other cases load the URL
                // directly with a placeholder.
                if (App.isNot(App.MY_TOP_DEALS) && (isGridLayout() || post.getImageUrl() == null))
                    post.loadImage(imageView, isGridLayout() ? Images.Size.MEDIUM : Images.Size.LARGE, imageFrame, getRecyclerView());
                else {
                    ImageRequest.load(post.getImageUrl(), imageView, imageFrame, R.drawable.placeholder, getRecyclerView());
                }
            }
        }
    }
}
