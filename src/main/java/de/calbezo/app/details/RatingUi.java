/*
 * Shows a post's rating count, wires its vote buttons and sends votes through the repository, then
 * updates the post and views from the returned rating. bindRatingViews colors and formats the
 * count and attaches click listeners that end in submitVote. Each vote shows a progress view while
 * the request runs; on success it stores the new rating, posts CONTENT_REFRESHED to active
 * activities and rebinds using the voting view kept in the root view's tag. Rating text and color
 * depend on the app variant: some show "+n" in white, others a count with a heart in a color
 * picked by rating bucket.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import de.calbezo.core.api.App;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.enums.PostRating;
import de.calbezo.core.api.exceptions.ResourceAlreadyExistsException;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.ErrorDialog;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.ToolbarActivity;

import app.res.values.IdRes;
import app.res.values.StringRes;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.disposables.Disposable;

public class RatingUi {

    /**
     * Used both to send votes and to classify vote errors.
     */
    private final Repository repository;

    public RatingUi(Repository repository) {
        this.repository = repository;
    }

    /**
     * The highlight variants also hide the tapped vote button while the request runs; the plain
     * variants only toggle the voting view.
     */
    private void voteDownHighlight(final ToolbarActivity activity, final Post post, final View rootView, final View downVotes, final View clicked) {
        this.submitVote(activity, post, false, rootView, downVotes, true);
    }

    private void voteDown(final ToolbarActivity activity, final Post post, final View rootView, final View downVotes, final View clicked) {
        this.submitVote(activity, post, false, rootView, downVotes, false);
    }

    private void voteUpHighlight(final ToolbarActivity activity, final Post post, final View rootView, final View upVotes, final View clicked) {
        this.submitVote(activity, post, true, rootView, upVotes, true);
    }

    private void voteUp(final ToolbarActivity activity, final Post post, final View rootView, final View upVotes, final View clicked) {
        this.submitVote(activity, post, true, rootView, upVotes, false);
    }

    /**
     * Runs from doOnSubscribe, so the loading state appears as the request starts.
     */
    private void showVoteViews(View rootView, View votes, boolean vUp, boolean hl, Disposable disposable) throws Throwable {
        applyVoteViews(rootView, votes, vUp, true, hl);
    }

    private void hideVoteViews(View rootView, View votes, boolean vUp, boolean hl) throws Throwable {
        applyVoteViews(rootView, votes, vUp, false, hl);
    }

    /**
     * Runs on the main thread. The rating from the server replaces the post's rating and is saved
     * through PostDao before other screens are notified.
     */
    private void onVoteSuccess(boolean vUp, Post post, ToolbarActivity activity, View rootView, View votes, Integer rating) throws Throwable {
        if (vUp) {
            Action.VOTE_PLUS.track(post.toString());
        } else {
            Action.VOTE_MINUS.track(post.toString());
        }
        post.setRating(rating);
        PostDao.updatePost(post, post);

        // notify active activities for potentialUpdate
        AppEvent.CONTENT_REFRESHED.postToActiveActivities(activity, new Intent().putExtra("item", post.getEntityId()));
        // notify activity binding
        this.bindRatingViews(activity, post, rating, rootView, (View) rootView.getTag(IdRes.rating_count));
        ErrorDialog.show(activity, StringRes.vote_success_message);
    }

    private void onVoteError(ToolbarActivity activity, Throwable error) throws Throwable {
        // Checked in order: validation errors, then an already-exists error on a field containing
        // "rating" gets the ratings-disabled notice, and anything else is logged and reported as
        // unknown.
        if (repository.isValidationError(error)) {
            ErrorDialog.show(activity, StringRes.error_validation);
        } else if (error instanceof ResourceAlreadyExistsException && ((ResourceAlreadyExistsException) error).getField().contains("rating")) {
            ErrorDialog.show(activity, StringRes.ratings_disabled_notice);
        } else {
            AppLog.logException(error);
            ErrorDialog.show(activity, StringRes.error_unknown);
        }
    }

    private void applyVoteViews(View rootView, View votes, boolean vUp, boolean loading, boolean hl) {
        // Loading shows the votes view; with highlighting the matching vote button turns
        // INVISIBLE, keeping its layout space, and is shown again when loading ends.
        votes.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (hl) {
            if (vUp) {
                rootView.findViewById(IdRes.vote_up).setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
            } else {
                rootView.findViewById(IdRes.vote_down).setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    private void submitVote(ToolbarActivity activity, Post post, boolean vUp, View rootView, View votes, boolean hl) {
        // For two app variants a user id of 0 gets a notice and no request is sent.
        if (App.is(App.MY_TOP_DEALS, App.MONSTER_DEALZ) && AccountManager.getUserId() == 0) {
            ErrorDialog.show(activity, StringRes.my_topdeals_dont_have_voting);
            return;
        }

        PostRating votingType = vUp ? PostRating.UPVOTE : PostRating.DOWNVOTE;
        // doOnTerminate runs before the success or error callback, so the loading views are reset
        // whether or not the vote succeeds.
        repository.vote(post.getEntityId(), votingType)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(b -> showVoteViews(rootView, votes, vUp, hl, b))
                .doOnTerminate(() -> hideVoteViews(rootView, votes, vUp, hl))
                .subscribe(rating -> onVoteSuccess(vUp, post, activity, rootView, votes, rating),
                        error -> onVoteError(activity, error));
    }

    /**
     * Scores of 100 or more give "positiv", negative scores "negativ", and the rest round down to
     * tens; for example 57 gives "50" and 99 gives "90", used as the suffix of a rating_ color
     * resource name.
     */
    String ratingBucket(int rating) {
        if (rating >= 100) {
            return "positiv";
        } else if (rating < 0) {
            return "negativ";
        } else {
            return String.valueOf(rating / 10 * 10);
        }
    }

    String formatCount(int count) {
        // Counts within ±9999 are shown as they are; larger ones become truncated thousands, so
        // 12345 gives "12k" and -15500 gives "-15k".
        if (count < 10000 && count > -10000) {
            return String.valueOf(count);
        } else {
            return (count / 1000) + "k";
        }
    }

    public String formatRating(int rating) {
        // For example 42 becomes "+42" for the two variants in the check and "42 ❤" for the
        // others.
        if (App.is(App.MEIN_BABY_123, App.MONSTER_DEALZ)) {
            return "+" + formatCount(rating);
        } else {
            return formatCount(rating) + " \u2764";
        }
    }

    public int ratingColor(int rating) {
        if (App.isNot(App.MEIN_BABY_123, App.MONSTER_DEALZ)) {
            String bucket = ratingBucket(rating);
            // The color is looked up by name at runtime; a missing resource returns id 0, which
            // logs a warning and falls back to black.
            int id = AppInfo.getResources().getIdentifier("rating_" + bucket, "color", AppInfo.getPackageName());
            if (id != 0) {
                return AppInfo.getColor(id);
            } else {
                AppLog.logWarning("can't find color resource: rating_" + bucket);
                return Color.BLACK;
            }
        } else {
            return AppInfo.getColor(android.R.color.white);
        }
    }

    void bindRatingViews(ToolbarActivity activity, Post post, int rating, View rootView, View voting) {
        // keep the shared voting view with the root view so a later rebind uses it again
        rootView.setTag(IdRes.rating_count, voting);
        // Layouts without a count view skip the text and color.
        TextView ratingCount = rootView.findViewById(IdRes.rating_count);
        if (ratingCount != null) {
            ratingCount.setTextColor(ratingColor(rating));
            ratingCount.setText(formatRating(rating));
        }

        // For the variants excluded by the check, the root view itself is the up-vote target and
        // no down button is wired.
        View upVote = rootView;
        if (App.isNot(App.MONSTER_DEALZ, App.MEIN_BABY_123)) {
            upVote = rootView.findViewById(IdRes.vote_up);
            View downVote = rootView.findViewById(IdRes.vote_down);
            if (downVote != null) {
                ErrorDialog.setupButton(downVote);
                // A dedicated progress view selects the highlight variant, which uses that view as
                // the loading indicator instead of the shared voting view.
                View iconDown = rootView.findViewById(IdRes.vote_down_progress);
                if (iconDown != null) {
                    // hide the vote button while the vote is sent
                    downVote.setOnClickListener((v) -> voteDownHighlight(activity, post, rootView, iconDown, v));
                } else {
                    // only show the voting view while the vote is sent
                    downVote.setOnClickListener((v) -> voteDown(activity, post, rootView, voting, v));
                }
            }
        }

        if (upVote != null) {
            ErrorDialog.setupButton(upVote);
            // The up button follows the same choice as the down button, keyed on its own progress
            // view.
            View iconUp = rootView.findViewById(IdRes.vote_up_progress);
            if (iconUp != null) {
                // hide the vote button while the vote is sent
                upVote.setOnClickListener((v) -> voteUpHighlight(activity, post, rootView, iconUp, v));
            } else {
                // only show the voting view while the vote is sent
                upVote.setOnClickListener((v) -> voteUp(activity, post, rootView, voting, v));
            }
        }
    }
}
