/*
 * Shows the deals of one list as swipeable pages and adds an options menu for the selected deal.
 * prepareLayout fills the pager from the repository list named by getText. setItemId picks the
 * selected deal from the list cache or the global cache; failing both, it sends a network request,
 * and addPost stores and selects the result. createFragment builds one page fragment per deal. The
 * favorite, comments, share and browser actions all act on the selected deal, and the menu items
 * held in fields are refreshed on selection changes and on REFRESH_FAVORITES events.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import de.calbezo.app.R;
import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.PostCommentsActivity;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.lists.DealList;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.request2.PostRequest;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.NavigationState;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.PagerFragment;
import de.calbezo.core.ui.util.CustomTabsHelper;
import de.calbezo.core.ui.util.MenuIcons;

import java.util.List;
import java.util.ListIterator;

public class PostDetailsFragment extends PagerFragment<Deal> {

    /**
     * Assigned only when onCreateOptionsMenu inflates the menu, so every use outside
     * onOptionsItemSelected checks for null first.
     */
    private MenuItem favoriteItem;
    private MenuItem openInBrowserItem;

    @Override
    public ScreenFactory getScreenType() {
        return getScreen();
    }

    public Screen getScreen() {
        return Screen.POST_DETAILS;
    }

    @Override
    public int getForegroundColorRes() {
        // The MY_TOP_DEALS variant uses the title color when the host is supported;
        // updateFavoriteIcon also tints the favorite icon with this value.
        if (isHostSupported() && AppVariant.is(AppVariant.MY_TOP_DEALS)) {
            return R.color.title;
        } else {
            return super.getForegroundColorRes();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // In portrait on an unsupported host nothing is inflated and the two item fields are not
        // assigned.
        if (isLandscape() || isHostSupported()) {
            inflater.inflate(R.menu.post, menu);

            favoriteItem = menu.findItem(R.id.action_favorite);
            openInBrowserItem = menu.findItem(R.id.action_open_in_browser);

            // The browser item is disabled as well as hidden, and onPrepareOptionsMenu and
            // updateSelectionState read isEnabled so that it stays hidden.
            if (CustomTabsHelper.shouldUseBrowser(getActivity())) {
                openInBrowserItem.setEnabled(false);
                openInBrowserItem.setVisible(false);
            }

            if (AppVariant.isNot(AppVariant.HOLIDAY_GURU)) {
                final MenuItem commentsItem = menu.findItem(R.id.action_comments);
                commentsItem.setEnabled(false);
                commentsItem.setVisible(false); // only available in the holiday guru variant
            }

            // Without a selected deal the favorite icon keeps its inflated state until
            // updateSelectionState or a favorites event sets it.
            if (getSelectedItem() != null) {
                updateFavoriteIcon(DealRepository.isFavorite(getSelectedItemId(), getText()));
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (openInBrowserItem != null) {
            // Shown only if the item was not disabled in onCreateOptionsMenu, and the selected
            // deal has a link and a timestamp different from DealRepository.getFlavorId().
            openInBrowserItem.setVisible(openInBrowserItem.isEnabled() && getSelectedItem() != null
                    && getSelectedItem().hasLink() && getSelectedItem().getTimestamp() != DealRepository.getFlavorId());
        }
        // Holiday Guru tints the whole menu here on supported hosts, which is why
        // updateFavoriteIcon skips its own tinting in that case.
        if (AppVariant.is(AppVariant.HOLIDAY_GURU) && isHostSupported()) {
            MenuIcons.tintIcons(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (getSelectedItem() != null) {
            if (item.getItemId() == R.id.action_favorite) {
                // add (or remove) favorite
                favoriteItem.setEnabled(false); // disable until finished

                final String postType;
                // The current favorite state decides between addFavorite and removeFavorite. The
                // item stays disabled until updateFavoriteIcon re-enables it, which
                // handleNavigation calls when a REFRESH_FAVORITES event for this id arrives. If
                // the repository call returns false, no toast or event is sent.
                final boolean added = !DealRepository.isFavorite(getSelectedItemId(), getText());
                if (added ? DealRepository.addFavorite(getSelectedItem(), getText())
                        : DealRepository.removeFavorite(getSelectedItem(), getText())) {
                    postType = getString(PostHelper.getPostTypeName(getSelectedItem()));
                    showToast(getString(added ? R.string.favorites_added_var : R.string.favorites_removed_var,
                            postType));
                    // refresh favorites-list
                    this.navigateIfActive(ActivityEvent.REFRESH_FAVORITES, new Intent().putExtra("item", getSelectedItemId()));
                }
                // The click is consumed even when the repository call fails.
                return true;
            } else if (item.getItemId() == R.id.action_comments) {
                // The launch is skipped while a transition is running, and beginTransition marks
                // one as started before startActivity, so a double tap cannot open the comments
                // screen twice.
                if (getSelectedItem() != null && !NavigationState.isActivityBusy()) {
                    NavigationState.beginTransition();
                    startActivity(createIntent(PostCommentsActivity.class)
                            .putExtra("text", getText())
                            .putExtra("item", getSelectedItemId()));
                }
                return true;
            } else if (item.getItemId() == R.id.action_share) {
                PostHelper.sharePost(getSelectedItem(), getScreenHost());
                return true;
            } else if (item.getItemId() == R.id.action_open_in_browser) {
                PostHelper.openInBrowser(getSelectedItem(), getScreenHost());
                return true;
            }
        }

        // Reached for unknown items, and for every item while no deal is selected.
        return super.onOptionsItemSelected(item);
    }

    /**
     * True for the "bonus_deals" list or a bonus deal. Such deals hide the favorite item, are
     * requested with the bonus flag when the user is logged in, and skip the extra bottom margin.
     */
    private boolean isBonusDeal() {
        return TextUtils.equals(getText(), "bonus_deals") || getSelectedItem() != null && getSelectedItem().isBonus();
    }

    @Override
    public long getSelectedItemId() {
        // The deal's timestamp serves as its id throughout this class; 0 means nothing is
        // selected.
        return getSelectedItem() != null ? getSelectedItem().getTimestamp() : 0;
    }

    @Override
    public void setText(final String text) {
        // A null list name or "comments" falls back to "global_posts".
        super.setText(text == null || text.equals("comments") ? "global_posts" : text);
    }

    @Override
    public void setItemId(final long id) {
        // first try to resolve the post from the cache
        setSelectedItem(DealRepository.findPostIn(getText(), id));
        if (getSelectedItem() == null) {
            // search in global cache
            setSelectedItem(DealRepository.findPost(id));
        }
        // For an id of 0 or below with no cached deal, nothing is loaded and the selection stays
        // null.
        if (getSelectedItem() != null) {
            // selected post is available, use it immediately
            addPost(getSelectedItem());
        } else if (id > 0) {
            // otherwise download post by id
            refreshPost(id);
        }
    }

    protected final void refreshPost(final long itemId) {
        // clear current items
        getItems().clear();
        // Items are cleared at once, but the adapter is told only when it exists and the fragment
        // is interactive.
        if (getAdapter() != null && isInteractive()) {
            getAdapter().notifyDataSetChanged();
        }

        // execute load posts request
        loadPost(itemId, new PostRequest(itemId, isBonusDeal() && UserSession.isLoggedIn()));
    }

    private void loadPost(final long itemId, final PostRequest request) {
        setSelectedText("global_posts");
        // The request carries a cache key built from the list name and id and a one-minute
        // duration. On success the deal is also saved under its own post cache key before addPost
        // selects it.
        Api.executeWithCacheKey(request, DealRepository.buildCacheKey(getText(), itemId), DateUtils.MINUTE_IN_MILLIS,
                new ApiRequestListener<Deal>(getActivity(), R.string.app_error_post_unable_to_load) {
                    @Override
                    public void onRequestSuccess(final Deal post) {
                        setSelectedItem(post);
                        Api.saveToCache(post, DealRepository.getPostCacheKey(post));
                        addPost(post);
                    }

                    @Override
                    protected void onBeforeError(final com.octo.android.robospice.persistence.exception.SpiceException e) {
                        // When the post cannot be loaded, a supported host leaves this screen
                        // because there is no deal to page through.
                        if (isHostSupported()) {
                            goBack();
                        }
                    }
                });
    }

    private void addPost(final Deal post) {
        // store posts in memory cache
        setSelectedItem(post);
        // A deal already in the pager list is not stored again, which avoids repeated repository
        // entries and selection notifications; the selection still moves to it.
        if (!getItems().contains(post)) {
            DealRepository.storePosts(getText(), new DealList(post));
            notifySelected();
            updateBottomMargin();
        }
        // getDefaultIndex returns -1 when the deal is not in the current list.
        selectIndex(getDefaultIndex());
    }

    @Override
    protected synchronized void handleNavigation(final ActivityEvent event, final Intent data) {
        switch (event) {
            case REFRESH_FAVORITES: {
                // A missing Intent yields id 0. Only a matching selected deal refreshes its icon,
                // so events for other deals are ignored.
                final long itemId = data != null ? data.getLongExtra("item", 0) : 0;
                if (getSelectedItem() != null && getSelectedItemId() == itemId) {
                    updateFavoriteIcon(DealRepository.isFavorite(getSelectedItemId(), getText()));
                }
                break;
            }
            default:
                super.handleNavigation(event, data);
                break;
        }
    }

    @Override
    protected boolean isOffsetEnabled() {
        return AppVariant.isNot(AppVariant.HOLIDAY_GURU);
    }

    @Override
    protected int getBottomMargin() {
        int margin = super.getBottomMargin();

        // Example: with header_height 56 px and comments_shadow 4 px, a non-bonus deal outside
        // Holiday Guru gets 52 px on top of the base margin.
        if (AppVariant.isNot(AppVariant.HOLIDAY_GURU) && !isBonusDeal()) {
            margin += AppInfo.getResources().getDimensionPixelSize(R.dimen.header_height)
                    - AppInfo.getResources().getDimensionPixelSize(R.dimen.comments_shadow);
        }
        return margin;
    }

    @Override
    protected int getDefaultIndex() {
        // Linear search by timestamp; for items with timestamps [10, 20, 30] and selected id 20,
        // the result is index 1.
        for (int i = 0; i < getItems().size(); i++) {
            if (getItems().get(i).getTimestamp() == getSelectedItemId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected final void prepareLayout() {
        final List<Deal> items = DealRepository.getPosts(getText());
        // In these three variants the favorites pager also lists the top deals after the
        // favorites, so swiping continues into them.
        if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.MONSTER_DEALZ)
                && getText().equals("favorites")) {
            // add top deals in the list
            items.addAll(DealRepository.getPosts("top_deals"));
        }
        setItems(items);
    }

    @Override
    protected void onSelectionChanged() {
        // track post views
        PostHelper.trackPostView(getSelectedItem());

        PostHelper.openInBrowser(getSelectedItem(), getActivity());
    }

    @Override
    protected void updateSelectionState() {
        // Runs on each selection change so that the favorite icon and the browser item match the
        // new deal; unlike onPrepareOptionsMenu, this check does not compare with getFlavorId.
        updateFavoriteIcon(DealRepository.isFavorite(getSelectedItemId(), getText()));

        if (openInBrowserItem != null) {
            openInBrowserItem.setVisible(openInBrowserItem.isEnabled()
                    && getSelectedItem() != null && getSelectedItem().hasLink());
        }
    }

    private void updateFavoriteIcon(final boolean isFavorite) {
        if (favoriteItem != null) {
            // Bonus deals cannot be favorited, so the item is hidden; enabling it here also ends
            // the disabled state set while a favorite toggle was pending.
            favoriteItem.setVisible(!isBonusDeal());
            favoriteItem.setEnabled(true);
            favoriteItem.setIcon(isFavorite ? R.drawable.ic_star_24dp
                    : R.drawable.ic_star_outline_24dp);
            favoriteItem.setTitle(isFavorite ? R.string.menu_action_unfavorite
                    : R.string.menu_action_favorite);

            // non-holiday apps or phones do not tint automatically
            if (AppVariant.isNot(AppVariant.HOLIDAY_GURU) || !isHostSupported()) {
                MenuIcons.tintItem(favoriteItem, getForegroundColorRes());
            }
        }
    }

    @Override
    protected void selectPage(final int currentItem, final boolean smoothScroll) {
        // Pages outside the offscreen window lose their transient data. Example: with currentItem
        // 5 and an offscreen limit of 1, smooth scrolling keeps indices 4 to 6; without smooth
        // scrolling every deal, the current one included, is cleared.
        final ListIterator<Deal> iterator = getItems().listIterator();
        while (iterator.hasNext()) {
            // keep pages within the offscreen limit around the current one
            if (smoothScroll && iterator.nextIndex() >= currentItem - getViewPager().getOffscreenPageLimit()
                    && getViewPager().getOffscreenPageLimit() + currentItem >= iterator.nextIndex()) {
                // next() must still be called so that the iterator advances before continue.
                iterator.next();
                continue;
            }
            iterator.next().clearTransientData();
        }
    }

    @Override
    protected Fragment createFragment(final int position) {
        final Deal post = getItems().get(position);

        // Bonus takes precedence over consulting, and any other deal gets the regular deal page.
        // The page is identified by list name and timestamp.
        final Screen screenType = post.isBonus() ? Screen.PAGE_BONUS_DEAL
                : post.isConsulting() ? Screen.PAGE_CONSULTATION
                : Screen.PAGE_DEAL;
        return screenType.create()
                .withItem(getText())
                .withItemId(post.getTimestamp());
    }

    @Override
    public void selectItemByText(String text) {
    }

    @Override
    public String getItemName() {
        return null;
    }
}
