/*
 * Shows the comments of one post (a Deal) and lets the user reply to them, optionally with an
 * image. handleNavigation picks the post from the intent, restores that post's scroll and mode
 * flags from a static per-post ViewState cache, and then either shows the cached comments or
 * starts a fetch. Comments are loaded in two ways. loadPage pages forward from the start, while
 * reloadThread refetches the post and then calls loadOlderComments to load from the end with
 * atBottom set; the scroll listeners and jump buttons trigger these. A submission runs from the
 * submit click through submitComment and postComment to an optional postImageComment and then
 * onCommentPosted, with the submitting flag blocking a second submit until one of these ends.
 */
package de.calbezo.app.community;

import android.content.Intent;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.app.R;
import de.calbezo.app.base.AppScreen;
import de.calbezo.app.base.ListLoadCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.app.main.DealApp;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.lists.ItemRowList;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.request2.CommentsRequest;
import de.calbezo.core.api.request2.CreateCommentRequest;
import de.calbezo.core.api.request2.PostRequest;
import de.calbezo.core.api.request2.UploadCommentImageRequest;
import de.calbezo.core.api.response.StatusResponse;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TooltipHelper;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.fragment.BaseFragment;
import de.calbezo.core.ui.util.InputDialogs;
import de.calbezo.core.ui.util.MenuIcons;
import de.calbezo.core.ui.util.ViewAnimations;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements InputDialogs.InputAcceptor so the name and email dialogs opened by submitComment
 * report back through onAccept, which then resumes posting.
 */
public class PostCommentsList extends CommentListFragment implements InputDialogs.InputAcceptor {

    /**
     * The post whose comments are shown; it is set by handleNavigation and stays null until a post
     * is found, which most methods check before doing anything.
     */
    Deal thread;

    private EditText commentField;
    private ImageView attachImageView;
    private View progressView;

    /**
     * True from a submit click or onAccept until the post or upload ends; every early return and
     * callback in the submit chain resets it.
     */
    private boolean submitting;
    /**
     * True in the mode entered by reloadThread, where the list is anchored at its end;
     * loadOlderComments and fetchData clear it on success, and it is mirrored into ViewState.
     */
    private boolean atBottom;
    boolean atTop;
    /**
     * True while a loadOlderComments request is outstanding, so the scroll-up trigger cannot start
     * a second one.
     */
    private boolean reloading;

    /**
     * Static, so saved scroll positions and flags outlive this fragment instance; it is keyed by
     * post timestamp, entries are created on demand by getViewState, and no entry is removed in
     * this class.
     */
    private static final androidx.collection.LongSparseArray<PostCommentsList.ViewState> stateCache = new androidx.collection.LongSparseArray<>();

    /**
     * Null means no image is attached; saveFormState stores it as a string and bindViews restores
     * it.
     */
    private Uri attachedImage;

    @Override
    public ScreenFactory getPageInfo() {
        return getDetailScreen();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comments_list;
    }

    @Override
    protected int getEmptyItemLayoutResId() {
        // These variants use their own empty-row layout; every other variant keeps the parent's.
        return AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS,
                AppVariant.MEIN_BABY_123) ? R.layout.item_empty_comments : super.getEmptyItemLayoutResId();
    }

    @Override
    protected int getEmptyMessageResId() {
        // The "no comments" text is used only for a post that reports zero comments; with no post,
        // or a post that has comments not yet shown, the parent's message is used.
        return thread != null && thread.getCommentCount() == 0 ? R.string.no_comments : super.getEmptyMessageResId();
    }

    @Override
    protected int getEmptySubtitleResId() {
        return thread != null && thread.getCommentCount() == 0 ? R.string.no_comments_sub : super.getEmptySubtitleResId();
    }

    @Override
    public List<Comment> getDefaultItems() {
        // With no post there is nothing to wait for, so the progress view is hidden and the
        // parent's defaults are used.
        if (thread == null) {
            setProgressVisible(false);
            return super.getDefaultItems();
        }
        // Null comments mean the post has not been loaded yet, so the progress view stays visible.
        if (thread.getComments() != null) {
            setProgressVisible(false);
        }
        return thread.getComments();
    }

    @Override
    protected void onItemClick(View view, int position) {
        // Tapping a comment puts "@author: " in front of the draft and replaces any reply prefix
        // already there; for example, a draft of "@X: hi" and a tap on a comment by Y give "@Y:
        // hi".
        if (position > -1 && position < getItems().size()) {
            String text = getTextTrimmed(commentField);
            // The (.|\n|\r) group is needed because "." does not match line breaks, so a draft
            // spanning several lines still counts as having a prefix.
            if (text.matches("@[^:]*:(.|\\n|\\r)*")) {
                text = text.replaceFirst("@[^:]*: ?", "");
            }
            text = "@" + getItems().get(position).getAuthorName() + ": " + text;
            commentField.setText(text);
        }
    }

    @Override
    protected void fetchData() {
        // Bonus posts load nothing here.
        if (thread == null || thread.isBonus()) {
            return;
        }
        // The post itself is fetched first and cached for 60 seconds under the post's cache key;
        // only after it is merged does the parent's fetchData load the comment pages.
        Api.executeWithCacheKey(new PostRequest(thread.getTimestamp(), false),
                DealRepository.getPostCacheKey(thread), 60000L, new ApiRequestListener<Deal>(getActivity(), R.string.app_error_comments) {

            @Override
            public void onRequestSuccess(final Deal deal) {
                // A fresh load starts in top-anchored mode with the whole-thread flag cleared, and
                // these are also written into the post's ViewState.
                setAtBottom(false);
                setAtTop(true);
                setLoading(false);
                // Comments are cleared on the fetched post before it is merged; the comment pages
                // come afterwards from super.fetchData.
                deal.setComments(null);
                saveAndBroadcast(deal);
                PostCommentsList.super.fetchData();
            }

            @Override
            protected void onBeforeError(SpiceException spiceException) {
                hideRefreshIfActive();
            }
        }
        );
    }

    /**
     * Merges the fetched post into the repository copy held in thread, then broadcasts its
     * timestamp under "item", the same extra that handleNavigation reads.
     */
    private void saveAndBroadcast(Deal newThread) {
        DealRepository.mergePost(thread, newThread);
        // notify other screens about the updated post
        ActivityEvent.CONTENT_REFRESHED.postToActiveActivities(getScreenHost(),
                new Intent().putExtra("item", newThread.getTimestamp()));
    }

    @Override
    public void setItems(List<Comment> items) {
        super.setItems(items);
        // A post with at most 15 comments fits in one page of 15, the page size the comment
        // requests use, so the flag meaning the whole thread is loaded is set; the jump-to-end
        // button then scrolls directly instead of reloading.
        if (thread != null && thread.getCommentCount() <= 15) {
            setLoading(true);
        }
        // In bottom-anchored mode each new item list jumps to the last comment; toAdapterPosition
        // turns the data index into the adapter position.
        if (getRecyclerView() != null && !getItems().isEmpty() && atBottom) {
            // scroll list to bottom
            getRecyclerView().scrollToPosition(toAdapterPosition(getItems().size() - 1));
        }
    }

    @Override
    protected boolean isInitialLoading() {
        // The parent treats the bottom-anchored mode as an initial load.
        return atBottom;
    }

    @Override
    protected boolean isLastItem(final int position) {
        // While anchored at the bottom, no position is reported as the last item.
        return !atBottom && super.isLastItem(position);
    }

    @Override
    protected boolean hasBottomPadding() {
        return false;
    }

    /**
     * Returns null here; getPageInfo delegates to it.
     */
    public Screen getDetailScreen() {
        return null;
    }

    @Override
    public void loadPage(final boolean refreshMode) {
        // Without a post there is nothing to request, so only a running refresh indicator is
        // stopped.
        if (thread == null) {
            hideRefreshIfActive();
            return;
        }
        if (refreshMode) {
            showRefresh();
        } else {
            showLoadingFooter();
        }
        // The page number is derived from how many comments are already listed and whether this is
        // a refresh.
        int page = DealRepository.getPageCount(getItems().size(), refreshMode);
        // The sort order comes from a user preference whose default depends on the app variant.
        boolean ascending = Prefs.getBoolean(R.string.key_basic_comments_ascending,
                AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.HOLIDAY_GURU));
        // The cache key includes the page and the sort order, so ascending and descending pages of
        // the same post never share a cache entry.
        Api.executeWithCacheKey(new CommentsRequest(thread.getTimestamp(), page, 15, ascending),
                DealRepository.buildPageCacheKey("comments", thread.getTimestamp(), page, ascending), 60000L,
                new ListLoadCallback<Comment, ItemRowList>(this, refreshMode, R.string.app_error_comments) {
                    @Override
                    protected void onListLoaded(final ItemRowList list) {
                        // handleNavigation can clear thread while the request is running, and the
                        // result is then dropped.
                        if (thread == null) {
                            return;
                        }
                        // A refresh or a first page replaces the post's comment list; any later
                        // page is appended to it.
                        if (isRefresh() || thread.getComments() == null) {
                            thread.setComments(list);
                        } else {
                            // append more comments to this thread
                            thread.getComments().addAll(list);
                        }
                    }

                    @Override
                    protected void onAfterError(SpiceException spiceException) {
                        setProgressVisible(false);
                    }

                    @Override
                    public void onRequestSuccess(final ItemRowList list) {
                        super.onRequestSuccess(list);
                        // After a refresh the list returns to its first row.
                        if (isRefresh() && getRecyclerView() != null) {
                            getRecyclerView().scrollToPosition(
                                    toAdapterPosition(0));
                        }
                        setProgressVisible(false);
                    }
                }
        );
    }

    /**
     * Loads the pages from the end of the thread. isRefresh lets the server total overwrite the
     * known comment count, and refreshMode (the keepComments flag from reloadThread) keeps the
     * comments already loaded and counts pages from offset 0.
     */
    private void loadOlderComments(final boolean isRefresh, final boolean refreshMode) {
        if (thread == null) {
            hideRefreshIfActive();
            return;
        }
        // Set before the request so the scroll-up trigger stays idle until this load ends.
        reloading = true;
        showRefresh();
        // The page is computed from the loaded offset (0 in refresh mode) and the post's comment
        // count.
        int page = DealRepository.getRemainingPages(refreshMode ? 0 : getItems().size(), thread.getCommentCount());
        boolean ascending = Prefs.getBoolean(R.string.key_basic_comments_ascending,
                AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.HOLIDAY_GURU));
        // The "_reverse" suffix keeps these entries apart from loadPage's entries for the same
        // page number and order.
        Api.executeWithCacheKey(new CommentsRequest(thread.getTimestamp(), page, 15, ascending),
                DealRepository.buildPageCacheKey("comments", thread.getTimestamp(), page, ascending) + "_reverse", 60000L,
                new ApiRequestListener<ItemRowList>(getActivity(), R.string.app_error_comments) {
                    @Override
                    public void onRequestSuccess(final ItemRowList list) {
                        hideRefreshIfActive();
                        // The loaded list is applied only while isCacheable() holds; otherwise
                        // only the progress view and flags are reset.
                        if (isCacheable()) {
                            // Keeps the loaded comments in front and drops duplicates from the new
                            // page; for example, loaded [a,b,c] and a fetched [c,d] give [d] after
                            // removeAll and [a,b,c,d] after addAll.
                            if (refreshMode && thread.getComments() != null) {
                                list.removeAll(thread.getComments());
                                list.addAll(0, thread.getComments());
                            }
                            if (isRefresh || !refreshMode) {
                                thread.setCommentCount(list.getTotalCount());
                            }
                            // The list's total is then forced to the post's count, so both agree
                            // even when the server total was not taken.
                            list.setTotalCount(thread.getCommentCount());
                            thread.setComments(list);
                            setItems(list);
                        }
                        setProgressVisible(false);
                        // Clearing reloading first means the next two calls also leave
                        // bottom-anchored mode and clear the whole-thread flag.
                        reloading = false;
                        setAtBottom(reloading);
                        setLoading(reloading);
                    }

                    @Override
                    protected void onBeforeError(SpiceException spiceException) {
                        // Only the guard is cleared on error, so atBottom and the loading flag
                        // keep their values.
                        reloading = false;
                    }
                }
        );
    }

    @Override
    protected boolean isCacheExpired() {
        // Cached data is never reported as expired to the parent.
        return false;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // May be absent; setProgressVisible checks for null.
        progressView = view.findViewById(R.id.progress);
        // register scroll listener to update current list position and load more comments
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView view, final int dx, final int dy) {
                // Scrolling up in bottom-anchored mode, with older comments missing, no load
                // running and the first comment in view, loads the earlier pages.
                if (dy < 0
                        && getLinearLayoutManager() != null
                        && atBottom
                        && !atTop
                        && !reloading
                        && isCacheable()
                        && !getItems().isEmpty()
                        && AppUtils.isNetworkConnected(getActivity())
                        && toDataPosition(getLinearLayoutManager().findFirstVisibleItemPosition()) == 0) {
                    loadOlderComments(false, false);
                } else if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.HOLIDAY_GURU)
                        && dy > 0
                        && getLinearLayoutManager() != null
                        && isLoading()
                        && isCacheable()
                        && !getItems().isEmpty()
                        && AppUtils.isNetworkConnected(getActivity())
                        && toDataPosition(getLinearLayoutManager().findLastCompletelyVisibleItemPosition()) == getItems().size() - 1) {
                    reloadThread(true);
                }
            }

            @Override
            public void onScrollStateChanged(final RecyclerView view, final int newState) {
                // 2 and 0 are RecyclerView's SETTLING and IDLE states; the first fully visible
                // adapter position is stored so that handleNavigation can restore it for this
                // post.
                if ((newState == 2
                        || newState == 0)
                        && thread != null) {
                    getViewState().position = getLinearLayoutManager().findFirstCompletelyVisibleItemPosition();
                }
            }
        });
        // jump scroll buttons
        final View jumpStart = view.findViewById(R.id.bJumpScrollStart);
        TooltipHelper.enableTooltip(jumpStart);
        jumpStart.setOnClickListener(this::onJumpStartClick);
        final View jumpEnd = view.findViewById(R.id.bJumpScrollEnd);
        TooltipHelper.enableTooltip(jumpEnd);
        jumpEnd.setOnClickListener(this::onJumpEndClick);
        // Shows a jump button on a fast scroll and hides it two seconds after scrolling stops; a
        // token check cancels a queued hide if scrolling resumes.
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {

            // 56dp in pixels
            private final int thresholdPx = (int) (56 * AppInfo.getResources().getDisplayMetrics().density);

            // The pending flags mean a button is currently shown and waiting to be hidden; the
            // tokens identify the most recently queued hide task.
            private boolean startPending;
            private boolean endPending;
            private int startToken;
            private int endToken;

            @Override
            public void onScrolled(final RecyclerView view, final int dx, final int dy) {
                if (!startPending && dy < -thresholdPx) {
                    // fast scroll up, show jump-to-start button
                    startPending = true;
                    ViewAnimations.slideOutHorizontal(jumpStart, false, 3f);
                } else if (!endPending && dy > thresholdPx) {
                    // fast scroll down, show jump-to-end button
                    endPending = true;
                    ViewAnimations.slideOutHorizontal(jumpEnd, false, 3f);
                }
            }

            @Override
            public void onScrollStateChanged(final RecyclerView view, final int newState) {
                // Any non-idle state clears the tokens, so a hide queued by an earlier stop no
                // longer matches and does nothing.
                if (newState != 0) {
                    startToken = endToken = 0;
                    return;
                }
                // hide the jump buttons 2s after scrolling stopped
                if (startPending) {
                    Runnable hide = new Runnable() {
                        @Override
                        public void run() {
                            // Inside the anonymous Runnable, hashCode() is the runnable's own,
                            // which is the value stored as startToken below, so only the latest
                            // queued task can hide the button.
                            hideJumpStart(jumpStart, hashCode());
                        }
                    };
                    startToken = hide.hashCode();
                    jumpStart.postDelayed(hide, 2000L);
                }
                if (endPending) {
                    Runnable hide = new Runnable() {
                        @Override
                        public void run() {
                            hideJumpEnd(jumpEnd, hashCode());
                        }
                    };
                    endToken = hide.hashCode();
                    jumpEnd.postDelayed(hide, 2000L);
                }
            }

            private void hideJumpStart(final View view, final int token) {
                // The hide is skipped if the fragment is no longer interactive, the button was
                // already hidden, or a newer stop or scroll changed the token.
                if (isInteractive() && startPending && token == startToken) {
                    startPending = false;
                    ViewAnimations.slideOutHorizontal(view, true, 3f);
                }
            }

            private void hideJumpEnd(final View view, final int token) {
                if (isInteractive() && endPending && token == endToken) {
                    endPending = false;
                    ViewAnimations.slideOutHorizontal(view, true, 3f);
                }
            }
        });
        commentField = view.findViewById(R.id.etComment);
        // Restores the draft that saveFormState kept.
        commentField.setText(Prefs.getString(R.string.key_comment_text));
        attachImageView = view.findViewById(R.id.bAttachImage);
        // This variant gets no attach icon and no click handler; setAttachedImage does nothing for
        // it either.
        if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
            attachImageView.setImageResource(0);
        } else {
            TooltipHelper.enableTooltip(attachImageView);
            attachImageView.setOnClickListener(this::onAttachClick);
            setAttachedImage(AppUtils.parseUri(Prefs.getString(R.string.key_comment_image)));
        }
        View submit = view.findViewById(R.id.bSubmit);
        TooltipHelper.enableTooltip(submit);
        submit.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public synchronized void onClick(final View view) {
                                          if (thread == null) {
                                              return;
                                          }
                                          if (!submitting) {
                                              submitting = true;
                                              clearInputErrors(new TextView[]{commentField});
                                              AppInfo.hideKeyboard(requireActivity());
                                              // wait for the keyboard to close
                                              BaseFragment.getMainHandler().postDelayed(() -> PostCommentsList.this.submitComment(),
                                                      AppInfo.getResources().getInteger(
                                                              android.R.integer.config_mediumAnimTime));
                                          }
                                      }
                                  }
        );
    }

    private void onJumpStartClick(final View view) {
        // If not bottom-anchored, or older comments are already loaded, this just scrolls to the
        // top; otherwise, with the start of the thread missing, the data is loaded again from the
        // start.
        if (!atBottom || atTop) {
            // fast scroll to top
            getRecyclerView().scrollToPosition(toAdapterPosition(0));
        } else if (isCacheable()) {
            loadDataIfActive();
        }
    }

    private void onJumpEndClick(final View view) {
        // If bottom-anchored or the whole thread is loaded, this scrolls to the last comment;
        // otherwise reloadThread(false) drops the current list and loads from the end.
        if (atBottom || isLoading()) {
            // fast scroll to bottom
            getRecyclerView().scrollToPosition(
                    toAdapterPosition(getItems().size() - 1));
        } else if (thread != null && isCacheable()) {
            reloadThread(false);
        }
    }

    private void onAttachClick(final View view) {
        // The same button attaches when no image is set and removes the image when one is set.
        if (attachedImage == null) {
            requestImage();
        } else {
            setAttachedImage((Uri) null);
            showToast(R.string.success_remove_image);
        }
    }

    @Override
    public void saveFormState() {
        // The trimmed draft is written to preferences and put back into the field by bindViews.
        String comment = getTextTrimmed(commentField);
        Prefs.putString(R.string.key_comment_text, comment);
        // The image is saved as its string form, which bindViews reads back with
        // AppUtils.parseUri.
        Prefs.putString(R.string.key_comment_image,
                attachedImage != null ? attachedImage.toString() : null);
        super.saveFormState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load dropped while the app was in the background never clears the guard itself.
        reloading = false;
        updateHint();
    }

    @Override
    protected synchronized void handleNavigation(final ActivityEvent event, final Intent intent) {
        switch (event) {
            case SELECT_DETAIL:
                hideRefreshIfActive();
                // The post is looked up first inside the list named by the "text" extra and then,
                // failing that, among all posts by its timestamp.
                final long threadId = intent != null ? intent.getLongExtra("item", 0L) : 0L;
                final String filmId = intent != null ? intent.getStringExtra("text") : null;
                thread = threadId > 0 && filmId != null ? DealRepository.findPostIn(filmId, threadId) : null;
                if (thread == null && threadId > 0) {
                    // search the global posts
                    thread = DealRepository.findPost(threadId);
                }
                if (thread == null) {
                    return;
                }
                // The flags are restored from the saved state of this post; the parent's
                // setLoading is called directly, so the value just read is not written back.
                final PostCommentsList.ViewState state = getViewState();
                atBottom = state.atBottom;
                atTop = state.atTop;
                super.setLoading(state.loading);
                int startPos = state.position;
                // When not interactive, only the state is restored and the views are left alone.
                if (!isInteractive()) {
                    return;
                }
                if (commentField != null) {
                    // clear a leftover reply prefix
                    if (getTextTrimmed(commentField).matches("@[^:]*:")) {
                        commentField.setText("");
                    }
                    clearInputErrors(new TextView[]{commentField});
                }
                setItems(getDefaultItems());
                // With no comments loaded, the parent's fetchData is called directly, skipping
                // this class's request for the post; otherwise the saved scroll position is
                // applied if it is still inside the adapter's range of items, headers and extra
                // rows.
                if (thread.getComments() == null) {
                    showRefresh();
                    super.fetchData();
                } else if (-1 < startPos && startPos < getItems().size() + getHeaderCount() + getExtraItemCount()) {
                    getLinearLayoutManager().scrollToPositionWithOffset(startPos, 0);
                }
                break;
            // A change of login state only changes whose name the hint shows.
            case LOGIN:
            case LOGOUT:
                updateHint();
                break;
            default:
                super.handleNavigation(event, intent);
                break;
        }
    }

    @Override
    public void onImageSelected(final Uri imageUri) {
        setAttachedImage(imageUri);
        showToast(R.string.success_attach_image);
    }

    /**
     * Receives the dialog values: with no username set, input[0] is the name and an optional
     * input[1] is the email; otherwise input[0] is the missing email.
     */
    @Override
    public SparseIntArray onAccept(final String... input) {
        if (UserSession.getUsername() == null) {
            UserSession.setUsername(input[0]);
            // optional input for email
            if (input.length > 1) {
                UserSession.setEmail(input[1]);
            }
        } else if (UserSession.getEmail() == null) {
            UserSession.setEmail(input[0]);
        }
        getScreenHost().dispatchEvent(ActivityEvent.UPDATE_USER);
        // The submit click already reset submitting when it opened the dialog, so posting resumes
        // here with the current draft and a hint naming the entered value.
        if (!submitting) {
            // retry posting
            submitting = true;
            commentField.setHint(AppInfo.getResources()
                    .getString(R.string.comment_as, input[0]));
            postComment(getTextTrimmed(commentField));
        }
        return null;
    }

    private void setAttachedImage(final Uri uri) {
        // Tints the icon with the accent color while an image is attached and switches the content
        // description between attach and remove.
        if (AppVariant.isNot(AppVariant.HOLIDAY_GURU)) {
            attachedImage = uri;
            MenuIcons.tintImage(attachImageView, uri != null ? R.color.accent : R.color.inputForeground);
            attachImageView.setContentDescription(AppInfo.getResources().getString(
                    uri == null ? R.string.attach_image : R.string.remove_image));
        }
    }

    private void showGuestLoginPrompt() {
        showToast(R.string.app_error_commenting_as_guest);
        getScreenHost().showDialog(AppScreen.LOGIN.createDialog());
    }

    /**
     * Runs after the keyboard delay; each early exit resets submitting so the button works again.
     */
    private void submitComment() {
        String comment = getTextTrimmed(commentField);
        clearInputErrors(new TextView[]{commentField});
        // reject empty comments and bare reply prefixes
        if (comment.isEmpty() || comment.matches("@[^:]*:")) {
            showInputError(commentField, R.string.app_error_no_comment);
            submitting = false;
            return;
        }
        // An image is not sent over a slow mobile connection, and the text is not sent in that
        // case either.
        if (attachedImage != null && AppUtils.isSlowMobileConnection(getActivity())) {
            // warn user about slow connection
            showToast(R.string.app_error_image_slow_network);
            submitting = false;
            return;
        }
        // check if user has username and email
        boolean loggedIn = UserSession.isLoggedIn();
        boolean hasName = UserSession.getUsername() != null;
        boolean hasEmail = UserSession.getEmail() != null;
        // When the name or email is missing, the user is asked for what is missing, or sent to log
        // in when the variant forbids guest comments, and onAccept later resumes the post.
        if (!hasName || !hasEmail) {
            submitting = false;
            if (!isInteractive()) {
                return;
            }

            if (AppVariant.isCommentingDisallowedAsGuest() && (!hasName || !loggedIn)) {
                showGuestLoginPrompt();
            } else if (hasEmail) {
                InputDialogs.promptUsername(requireActivity(), this);
            } else if (hasName) {
                InputDialogs.promptEmail(requireActivity(), this);
            } else {
                InputDialogs.promptUsernameOrEmail(requireActivity(), this);
            }
        } else {
            postComment(comment);
        }
    }

    private void postComment(final String comment) {
        setProgressVisible(true);
        showToast(R.string.comment_submitting);
        // Status "1" in the response body is treated as reviewed, and only then is the thread
        // reloaded; otherwise the comment is reported as pending.
        Api.execute(new CreateCommentRequest(thread.getTimestamp(), comment),
                new ApiRequestListener<Response>(getActivity(), R.string.app_error_comment_create) {
                    @Override
                    public void onRequestSuccess(final Response result) {
                        StatusResponse statusResponse = Api.convertBody(result, StatusResponse.class);
                        // A body that cannot be parsed ends the submission with a generic error.
                        if (statusResponse == null) {
                            showFallbackError();
                            submitting = false;
                            setProgressVisible(false);
                            return;
                        }
                        TrackingEvent.COMMENT_SENT.track(thread.toString());
                        if (isInteractive() && commentField != null) {
                            commentField.setText("");
                        }
                        // delete draft
                        Prefs.remove(R.string.key_comment_text);
                        boolean reviewed = "1".equals(statusResponse.getStatus());
                        showErrorResource(attachedImage != null ? R.string.uploading_image :
                                reviewed ? R.string.success_comment_submit : R.string.success_comment_submit_pending);
                        // Without an image the submission ends here; with one, submitting stays
                        // true until the upload returns.
                        if (attachedImage == null) {
                            if (reviewed) {
                                onCommentPosted();
                            }
                            submitting = false;
                            setProgressVisible(false);
                            return;
                        }
                        // The upload needs the new comment id from the body and a transaction id
                        // read from the response.
                        postImageComment(statusResponse.getId(), UploadCommentImageRequest.getTransactionId(result), reviewed);
                    }

                    @Override
                    public void onBeforeError(final SpiceException spiceException) {
                        // For a guest whose request failed with a Retrofit error, the variant
                        // either sends the user to log in or clears the stored username, so the
                        // next submit asks for a name again.
                        if (!UserSession.isLoggedIn()
                                && spiceException.getCause() != null
                                && spiceException.getCause() instanceof RetrofitError) {
                            if (AppVariant.isCommentingDisallowedAsGuest()) {
                                showGuestLoginPrompt();
                            } else {
                                UserSession.setUsername((String) null);
                                updateHint();
                            }
                        }
                        submitting = false;
                        setProgressVisible(false);
                    }
                }
        );
    }

    /**
     * Skipped when the views are not bound or not interactive.
     */
    private void updateHint() {
        if (!isInteractive() || commentField == null) {
            return;
        }
        commentField.setHint(AppInfo.getResources().getString(R.string.comment_as,
                UserSession.getDisplayUsername()));
    }

    private void postImageComment(long commentId, String messageId,
                                  final boolean reviewed) {
        // The image is captured and then detached right away, so the icon resets while the upload
        // runs.
        Uri uri = attachedImage;
        setAttachedImage((Uri) null);
        Api.execute(new UploadCommentImageRequest(commentId, messageId, uri,
                        DealApp.getInstance()),
                new ApiRequestListener<Response>(DealApp.getInstance(), R.string.app_error_comment_image_create) {
                    @Override
                    public void onRequestSuccess(final Response result) {
                        // Because the text comment already exists, a reviewed comment triggers a
                        // reload whether or not the upload succeeds.
                        if (reviewed) {
                            // refresh thread
                            onCommentPosted();
                        }
                        submitting = false;
                        setProgressVisible(false);
                        showErrorResource(reviewed ? R.string.success_comment_submit : R.string.success_comment_submit_pending);
                    }

                    @Override
                    public void onBeforeError(final SpiceException spiceException) {
                        if (reviewed) {
                            onCommentPosted();
                        }
                        submitting = false;
                        setProgressVisible(false);
                    }
                }
        );
    }

    private void setProgressVisible(final boolean visible) {
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void onCommentPosted() {
        // The whole API cache is cleared so the 60-second cached post and pages are not served
        // again, and the count is raised locally before the server confirms it.
        Api.clearCache();
        thread.setCommentCount(thread.getCommentCount() + 1);
        // drop loaded comments so they are fetched again
        thread.setComments(null);
        // These variants reload from the end, keeping comments if the whole thread was loaded; the
        // others reload from the start after a short animation delay.
        if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.HOLIDAY_GURU)) {
            // load until end of thread
            reloadThread(isLoading());
        } else {
            getMainHandler().postDelayed(this::loadDataIfActive,
                    AppInfo.getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
    }

    /**
     * Refetches the post, merges and broadcasts it, enters bottom-anchored mode unless the whole
     * thread is already loaded, and then loads the final pages through loadOlderComments.
     */
    private void reloadThread(final boolean keepComments) {
        showRefresh();
        Api.executeWithCacheKey(new PostRequest(thread.getTimestamp(), false),
                DealRepository.getPostCacheKey(thread), 60000L, new ApiRequestListener<Deal>(getActivity(), R.string.app_error_comments) {
                    @Override
                    public void onRequestSuccess(final Deal deal) {
                        // For example, a local count of 11 after a new post and a lagging server
                        // count of 10 keep 11.
                        if (thread.getCommentCount() > deal.getCommentCount()) {
                            // never lower the known comment count
                            deal.setCommentCount(thread.getCommentCount());
                        }
                        // keep the loaded comments if requested
                        deal.setComments(keepComments ? thread.getComments() : null);
                        saveAndBroadcast(deal);
                        if (!keepComments) {
                            // The parent's setItems is used, so this class's loading-flag and
                            // scroll-to-bottom logic is skipped while the list is emptied.
                            PostCommentsList.super.setItems((List) null);
                        }
                        if (!isLoading()) {
                            setAtBottom(true);
                            setAtTop(false);
                            setLoading(true);
                        }
                        loadOlderComments(true, keepComments);
                    }

                    @Override
                    protected void onBeforeError(SpiceException spiceException) {
                        hideRefreshIfActive();
                    }
                }
        );
    }

    /**
     * Writes through to the post's ViewState only when a post is set, because getViewState needs
     * thread to be non-null.
     */
    private synchronized void setAtBottom(final boolean atBottom) {
        this.atBottom = atBottom;
        if (thread != null) {
            getViewState().atBottom = atBottom;
        }
    }

    private synchronized void setAtTop(final boolean atTop) {
        this.atTop = atTop;
        if (thread != null) {
            getViewState().atTop = atTop;
        }
    }

    @Override
    protected synchronized void setLoading(final boolean loading) {
        super.setLoading(loading);
        if (thread != null) {
            getViewState().loading = loading;
        }
    }

    @Override
    public boolean isScreenTracked() {
        return false;
    }

    @Override
    protected boolean isAutoSelectEnabled(final int position) {
        return false;
    }

    @Override
    protected int getTextColor(final Comment node) {
        // In this variant, comments created before the post itself are drawn gray.
        if (AppVariant.is(AppVariant.MY_TOP_DEALS) && thread != null
                && node.getCreatedAt().before(thread.getCreatedAt())) {
            return AppInfo.getColor(R.color.darker_gray);
        }
        return super.getTextColor(node);
    }

    /**
     * Returns the saved state for the current post, creating and caching an empty one on first
     * use; thread must be non-null.
     */
    final synchronized PostCommentsList.ViewState getViewState() {
        PostCommentsList.ViewState state = stateCache.get(thread.getTimestamp());
        if (state == null) {
            state = new PostCommentsList.ViewState();
            stateCache.put(thread.getTimestamp(), state);
        }
        return state;
    }

    /**
     * Per-post UI state: position -1 means no saved scroll, which handleNavigation's range check
     * skips, and a new post starts top-anchored with the whole-thread flag cleared.
     */
    static class ViewState {

        int position = -1;
        private boolean atBottom = false;
        private boolean atTop = true;
        private boolean loading = false;

        private ViewState() {
        }
    }
}
