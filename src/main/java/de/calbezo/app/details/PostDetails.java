/*
 * Pages through a list of posts with one detail fragment per post, and handles the favorite,
 * comments, browser and share menu actions for the selected post. Entry goes through setItemId,
 * which looks the post up in the local list for the current text key, then among global posts, and
 * fetches it from the repository only when both lookups miss and the id is positive. A post loaded
 * on that path is stored as a one-entry list under the text key, then the content is updated and
 * the pager jumps to its index. The selected post decides the page type, the bottom margin and
 * which menu items are visible. A favorite change is broadcast as REFRESH_FAVORITES with the post
 * id, so any instance showing that post refreshes its star.
 */
package de.calbezo.app.details;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import de.calbezo.app.base.HtmlFormatter;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.PostCommentsActivity;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.types.PostList;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.EventBus;
import de.calbezo.core.ui.fragment.DetailPager;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.ImageTintHelper;

import app.res.values.ColorRes;
import app.res.values.DimenRes;
import app.res.values.DrawableRes;
import app.res.values.IdRes;
import app.res.values.MenuRes;
import app.res.values.StringRes;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.ListIterator;

/** display deal {@link Post} details */
public class PostDetails extends DetailPager<Post> {
    /**
     * Set only when onCreateOptionsMenu inflates the detail menu (landscape or inside a detail
     * activity), so it can stay null, which is why each use checks it first.
     */
    private MenuItem favoriteMenuItem;
    /**
     * Holds the share action item; its visibility follows whether the selected post is shareable.
     */
    private MenuItem ratingMenuItem;

    /**
     * Used by loadPost and by favorite toggling; onAttach runs the injection call on this fragment
     * before calling super.
     */
    Repository repository;

    @Override
    public Screen getScreen() {
        return Screen.POST_DETAILS;
    }

    @Override
    public String getLabel() {
        // Returns null, and setLabel ignores its input, so this pager carries no label of its own.
        return null;
    }

    @Override
    public void setLabel(String label) {}

    /** load a specific {@link Post} */
    private void loadPost(long itemId) {
        // Items are cleared before the fetch so no stale posts stay on screen; the adapter is
        // notified only when it exists and the fragment is active.
        getItems().clear();
        if (getAdapter() != null && isActive()) {
            getAdapter().notifyDataSetChanged();
        }

        // A logged-in user on a bonus page uses fetchPost, everyone else uses getPost; for example
        // text "bonus_deals" with a login selects fetchPost.
        boolean useExtendedApi = isBonusPage() && AccountManager.isLoggedIn();
        Single<Post> loadPost = useExtendedApi
                ? repository.fetchPost(itemId)
                : repository.getPost(itemId);

        CompositeDisposable composite = getDisposables();

        // The request runs on the io scheduler and reports on the main thread because both
        // callbacks touch views; the disposable goes into the fragment's composite. doOnSubscribe
        // stores the text "global_posts" when the request starts.
        Disposable disposable = loadPost.subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showGlobalPosts)
                .subscribeWith(new io.reactivex.rxjava3.observers.DisposableSingleObserver<Post>() {
                    @Override
                    public void onError(Throwable error) {
                        // On failure the error is logged and a message shown; only inside a detail
                        // activity does the screen also go back.
                        AppLog.logException(error);
                        showMessage(StringRes.error_loading_post);
                        if (isInDetailActivity()) {
                            goBack();
                        }
                    }

                    @Override
                    public void onSuccess(Post data) {
                        // onPostLoaded sets the selection again and then files the post.
                        setSelectedItem(data);
                        onPostLoaded(data);
                    }
                });
        composite.add(disposable);
    }

    /**
     * Called with the subscription handle, which it ignores.
     */
    private void showGlobalPosts(b disposable) throws Throwable {
        storeText("global_posts");
    }

    private void onPostLoaded(Post post) {
        setSelectedItem(post);

        // Only a post not already in the items is saved as a one-item PostList under the current
        // text key, followed by a selection notice and a content update; a post already present
        // only gets its page selected.
        if (!getItems().contains(post)) {
            // store single loaded post in local list
            PostDao.storeList(getText(), new PostList(post));

            notifySelectionChanged();

            updateContent();
        }

        // indexOfSelected returns -1 when no item matches, and that value is passed on to
        // selectPage unchanged.
        selectPage(indexOfSelected());
    }

    @Override
    public void setText(String text) {
        // Null and "comments" keys are replaced, so setText("comments") stores "global_posts".
        if (text == null || text.equals("comments")) {
            text = "global_posts";
        }
        super.setText(text);
    }

    private boolean isBonusPage() {
        // A page counts as bonus either by its text key or by the selected post's own flag, so a
        // bonus post opened from another list is still treated as bonus.
        return TextUtils.equals(getText(), "bonus_deals")
                || (getSelectedItem() != null && getSelectedItem().isBonusDeal());
    }

    private void updateFavoriteMenu(boolean favorite) {
        if (favoriteMenuItem != null) {
            // Favorites are hidden on bonus pages; enabling here undoes the disable done while a
            // favorite request runs in onOptionsItemSelected.
            favoriteMenuItem.setVisible(!isBonusPage());
            favoriteMenuItem.setEnabled(true);
            favoriteMenuItem.setIcon(favorite ? DrawableRes.ic_favorite_white : DrawableRes.ic_favorite_border_white);
            favoriteMenuItem.setTitle(favorite ? StringRes.remove_from_favorites : StringRes.add_favorite);

            if (!isInDetailActivity()) {
                // tint the icon when shown outside the detail activity
                ImageTintHelper.tint(favoriteMenuItem, getIconColor());
            }
        }
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent intent) {
        if (event == AppEvent.REFRESH_FAVORITES) {
            // A missing intent or extra yields id 0; only an instance with a selected post whose
            // id matches refreshes its star, and every other event goes to super.
            long itemId = intent != null ? intent.getLongExtra("item", 0) : 0;
            if (getSelectedItem() != null && getItemId() == itemId) {
                // detail favorite status refresh
                updateFavoriteMenu(PostDao.isFavorite(getItemId(), getText()));
            }
        } else {
            super.handleEvent(event, intent);
        }
    }

    @Override
    protected void updatePage(int position, boolean isPreload) {
        for (ListIterator<Post> it = getItems().listIterator(); it.hasNext(); ) {
            // When preloading, posts within the offscreen page limit on either side of position
            // keep their content and all others release it; for example position 5 with limit 1
            // keeps indices 4 to 6. Without preload every post releases its content.
            if (isPreload && it.nextIndex() >= position - getPager().getOffscreenPageLimit() && getPager().getOffscreenPageLimit() + position >= it.nextIndex()) {
                // skip posts adjacent to the selected one
                it.next();
                continue;
            }

            // else: post is not adjacent to selected
            it.next().releaseContent();
        }
    }

    @Override
    protected Fragment createDetailFragment(int position) {
        Post post = (Post) getItems().get(position);

        // The bonus flag wins over consultation; a post with neither gets the plain deal page.
        Screen screen = post.isBonusDeal() ? Screen.PAGE_BONUS_DEAL
                : post.isConsultation() ? Screen.PAGE_CONSULTATION : Screen.PAGE_DEAL;

        // load new fragment and pass args
        ScreenFragment fragment = screen.create();
        // The fragment receives the text key and entity id rather than the Post, so it resolves
        // the post itself.
        fragment.setPageText(getText());
        fragment.setPageItemId(post.getEntityId());
        return fragment;
    }

    @Override
    protected final void refreshContent() {
        List<Post> posts = PostDao.getPosts(getText());
        // For the app variants in the check, the favorites list is extended with top_deals posts;
        // entries found in both lists are not merged.
        if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ) && getText().equals("favorites")) {
            // also include top deals
            posts.addAll(PostDao.getPosts("top_deals"));
        }
        setItems(posts);
    }

    @Override
    protected int computeBottomMargin() {
        int margin = super.computeBottomMargin();

        // Non-bonus pages add room for the floating action button: its height with margin minus
        // the default padding.
        if (!isBonusPage()) {
            margin += AppInfo.getResources().getDimensionPixelSize(DimenRes.floating_action_button_height_with_margin)
                    - AppInfo.getResources().getDimensionPixelSize(DimenRes.default_padding);
        }

        return margin;
    }

    @Override
    public long getItemId() {
        // 0 stands for no selection.
        return getSelectedItem() != null ? getSelectedItem().getEntityId() : 0;
    }

    @Override
    public void setItemId(long itemId) {
        // load selected post
        setSelectedItem(PostDao.findPost(getText(), itemId));

        if (getSelectedItem() == null) {
            // find in global posts as backup
            setSelectedItem(PostDao.findGlobalPost(itemId));
        }

        if (getSelectedItem() != null) {
            onPostLoaded(getSelectedItem());
        } else if (itemId > 0) {
            // load post from server if not found
            loadPost(itemId);
        }
    }

    @Override
    protected boolean isOffsetEnabled() {
        return true;
    }

    @Override
    protected int indexOfSelected() {
        for (int i = 0; i < getItems().size(); i++) {
            // Compares entity ids rather than Post equality and returns the first match, or -1
            // when none matches.
            if (((Post) getItems().get(i)).getEntityId() == getItemId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDetailChanged() {
        // send app event
        Action.trackAppsFlyerEvent(Action.DEAL_VIEW, requireContext().getApplicationContext());

        HtmlFormatter.preparePost(getSelectedItem());
        HtmlFormatter.onPostShown(getSelectedItem(), getContext());
    }

    @Override
    public int getIconColor() {
        // The gray accent icon color applies only inside a detail activity for one app variant;
        // elsewhere the base color is used.
        return isInDetailActivity() && App.is(App.MY_TOP_DEALS) ? ColorRes.accent_gray : super.getIconColor();
    }

    @Override
    protected void onSelectionSynced() {
        // refresh favorite star without giving toast response
        updateFavoriteMenu(PostDao.isFavorite(getItemId(), getText()));
        if (ratingMenuItem != null) {
            ratingMenuItem.setVisible(getSelectedItem() != null && getSelectedItem().isShareable());
        }
    }

    /*
     * Action bar event handling
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The detail menu is inflated only in landscape or inside a detail activity; otherwise
        // both item fields keep whatever they held before.
        boolean visible = isLandscape() || isInDetailActivity();
        if (visible) {
            inflater.inflate(MenuRes.deal_detail, menu);
            this.favoriteMenuItem = menu.findItem(IdRes.action_favorite);
            this.ratingMenuItem = menu.findItem(IdRes.action_share);

            // The comments action is inflated but kept disabled and hidden.
            MenuItem acc = menu.findItem(IdRes.action_comments);
            acc.setEnabled(false);
            acc.setVisible(false);

            if (getSelectedItem() != null) {
                updateFavoriteMenu(PostDao.isFavorite(getItemId(), getText()));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a selected post every item falls through to super.
        if (getSelectedItem() == null) {
            return super.onOptionsItemSelected(item);
        }

        if (item.getItemId() == IdRes.action_favorite) {
            // star/unstar deal
            favoriteMenuItem.setEnabled(false);
            // The direction comes from the current state: a favorite post is removed, any other is
            // added.
            boolean add = !PostDao.isFavorite(getItemId(), getText());
            if (add ? PostDao.addFavorite(repository, getSelectedItem(), getText()) : PostDao.removeFavorite(repository, getSelectedItem(), getText())) {
                String title = a0(HtmlFormatter.getTitleRes(getSelectedItem()));
                if (add) {
                    showToast(b0(StringRes.favorite_request_message, title));
                } else {
                    showToast(b0(StringRes.unfavorite_request_message, title));
                }
                // The post id travels in the "item" extra, which handleEvent compares against its
                // own selected post.
                sendEventWithIntent(AppEvent.REFRESH_FAVORITES, new Intent().putExtra("item", getItemId()));
            } else {
                favoriteMenuItem.setEnabled(true);
            }
            return true;

        } else if (item.getItemId() == IdRes.action_comments) {
            // show comments of deal
            if (getSelectedItem() != null && !EventBus.isLocked()) {
                EventBus.lock();
                P1(newIntent(PostCommentsActivity.class).putExtra("text", getText()).putExtra("item", getItemId()));
            }
            return true;

        } else if (item.getItemId() == IdRes.action_browser) {
            // open in browser
            HtmlFormatter.openInBrowser(getSelectedItem(), getToolbarActivity());
            return true;

        } else if (item.getItemId() == IdRes.action_share) {
            // share
            HtmlFormatter.share(getSelectedItem(), getToolbarActivity());
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (ratingMenuItem != null) {
            // Besides the shareable flag, sharing is hidden for the single post id that
            // PostDao.getExcludedPostId returns.
            ratingMenuItem.setVisible(getSelectedItem() != null && getSelectedItem().isShareable() && getSelectedItem().getEntityId() != PostDao.getExcludedPostId());
        }
    }

    @Override
    public void onAttach(Context context) {
        // Injection happens before super.onAttach so the repository is set before the base class
        // attaches.
        dagger.android.support.AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }
}
