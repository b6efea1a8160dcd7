/*
 * A posts list screen that puts one info row above its posts and tweaks long-click handling. The
 * info row's holder opens a help screen and passes it a point computed from the tapped view and
 * the list's scroll offset. On long-click, a logged-in user's post whose url is null or contains
 * the login marker is first fetched again on an IO thread. The result is delivered on the main
 * thread and merged into the stored post before the parent's long-click runs.
 */
package de.calbezo.app.posts;

import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

public class BonusDealsList extends PostsList {

    @Override
    protected int getLayoutRes(int viewType) {
        switch (viewType) {
            // View type -3 selects the info layout. Every other type falls through to the parent
            // list.
            case -3:
                return R.layout.bonus_deals_info;
        }
        return super.getLayoutRes(viewType);
    }

    @Override
    protected RecyclerScreenFragment<Post>.ItemHolder createViewHolder(View view, int viewType) {
        switch (viewType) {
            case -3:
                return new HelpHolder(view);
        }
        return super.createViewHolder(view, viewType);
    }

    @Override
    protected int getHeaderCount() {
        // Exactly one header row sits before the posts, and it is the row built by HelpHolder.
        return 1;
    }

    private class HelpHolder extends RecyclerScreenFragment<Post>.SpacerHolder {

        private HelpHolder(View view) {
            super(view);
            TextView message = (TextView) view.findViewById(R.id.message);
            message.setText(R.string.bonus_deals_info);
            View help = view.findViewById(R.id.help);
            // A layout with a separate help view gives it the click and uses the info text as its
            // content description. Without one, the message text itself becomes clickable.
            if (help != null) {
                help.setOnClickListener(this);
                help.setContentDescription(getString(R.string.bonus_deals_info));
            } else {
                message.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // The point is the tapped view's horizontal centre, and vertically twice the toolbar
            // height minus the scroll offset plus half the view height. For example, toolbar 56,
            // offset 40 and height 100 give 112 - 40 + 50 = 122.
            sendEventWithIntent(
                    AppEvent.SHOW_SCREEN,
                    Screen.BONUS_DEALS_HELP.toIntent(new Point(v.getLeft() + v.getWidth() / 2, ToolbarActivity.getToolbarHeight() * 2 - getRecyclerView().computeVerticalScrollOffset() + v.getHeight() / 2))
            );
        }
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_BONUS_DEALS;
    }

    @Override
    protected int getSpanCount() {
        // Two columns are used only in a full-screen grid; otherwise the parent's span count
        // applies.
        return isGridLayout() && isFullScreen() ? 2 : super.getSpanCount();
    }

    @Override
    protected void onItemLongClick(View view, int position) {
        // The click is ignored without a parent screen or when the position is outside the items.
        if (getParentScreen() == null || position < 0 || getItems().size() <= position) {
            return;
        }
        final Post post = getItems().get(position);
        String url = post.getUrl();
        // Only a logged-in user with a post whose url is null or contains the login marker falls
        // through to the reload below.
        if (!AccountManager.isLoggedIn() || (url != null && !url.contains("/bonus-deals/?login"))) {
            super.onItemLongClick(view, position);
            return;
        }
        // Reload the post first when its link is missing or still points to the login page
        Action.LONG_CLICK.track("posts");
        CompositeDisposable disposables = getDisposables();
        Single<Post> request = repository.getPost(post.getEntityId())
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
        io.reactivex.rxjava3.observers.DisposableSingleObserver<Post> observer = new io.reactivex.rxjava3.observers.DisposableSingleObserver<Post>() {

            @Override
            public void onError(Throwable e) {
                AppLog.logException(e);
            }

            @Override
            public void onSuccess(Post value) {
                // The parent's handling runs only if the screen is still usable when the answer
                // arrives, after the fetched data is merged into the existing post.
                PostDao.update(post, value);
                if (isSafeToUse()) {
                    BonusDealsList.super.onItemLongClick(view, position);
                }
            }
        };
        request.subscribeWith(observer);
        // Adding the observer to the CompositeDisposable lets it be disposed together with the
        // screen's other subscriptions.
        disposables.add(observer);
    }
}
