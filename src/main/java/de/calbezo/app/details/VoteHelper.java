package de.calbezo.app.details;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.ApiRequestListener;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.api.request2.RatePostRequest;
import de.calbezo.core.api.response.RatingResponse;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.base.ToastHelper;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.BaseActivity;

/**
 * Helper class to handle voting for posts.
 */
public class VoteHelper {

    /**
     * Returns the suffix of the rating color resource rating_&lt;n&gt;, where
     * &lt;n&gt; is the rating rounded down to steps of 10, or "positiv" or "negativ"
     * for ratings of at least 100 or below 0, respectively.
     */
    static String ratingBucket(final int rating) {
        // Integer division drops the remainder: 57 gives "50", 0 to 9 give "0", 100 or 250 give
        // "positiv", -3 gives "negativ".
        return rating >= 100 ? "positiv" : rating < 0 ? "negativ" : String.valueOf(rating / 10 * 10);
    }

    public static int ratingColor(final int rating) {
        int color;
        // MEIN_BABY_123 and MONSTER_DEALZ always use white regardless of rating.
        if (AppVariant.isNot(AppVariant.MEIN_BABY_123, AppVariant.MONSTER_DEALZ)) {
            final String id = ratingBucket(rating);
            final int colorId = AppInfo.getResources().getIdentifier("rating_" + id, "color", AppInfo.getPackageName());
            // getIdentifier returns 0 when no resource matches; the error is logged and black is
            // used.
            if (colorId != 0) {
                color = AppInfo.getColor(colorId);
            } else {
                AppLog.logError("can't find color resource: rating_" + id);
                color = Color.BLACK;
            }
        } else {
            color = AppInfo.getColor(android.R.color.white);
        }
        return color;
    }

    static String formatCount(final int count) {
        // Values from -9999 to 9999 are printed as is; others are truncated toward zero to
        // thousands, e.g. 12345 gives "12k", -15500 gives "-15k".
        return count < 10000 && count > -10000 ? String.valueOf(count) : (count / 1000) + "k";
    }

    /**
     * Creates the adequately formatted string for the given deal rating.
     */
    public static String formatRating(final int rating) {
        // E.g. 42 gives "+42" in these variants and "42 ❤" elsewhere.
        return AppVariant.is(AppVariant.MEIN_BABY_123, AppVariant.MONSTER_DEALZ)
                ? "+" + formatCount(rating)
                : formatCount(rating) + " \u2764";
    }

    /**
     * Sends a request to the server a adds the given vote for the given post.
     * In case of success the UI is updated with the new rating, otherwise
     * an error message is presented.
     */
    private static void castVote(final BaseActivity activity, final Deal deal, final boolean plusOne,
                                 final View container, final View progressView, final boolean compactLayout) {
        // Only in MY_TOP_DEALS do guests (user id 0) get a toast instead of a request.
        if (AppVariant.is(AppVariant.MY_TOP_DEALS) && (UserSession.getUserId() == 0)) {
            ToastHelper.showToast(activity, R.string.app_error_voting_as_guest);
            // cannot cast vote as unregistered user
            return;
        }
        // Progress is shown before the request; both success and error restore the buttons.
        setVoteButtonsState(container, progressView, plusOne, true, compactLayout);

        // send vote to server
        Api.execute(new RatePostRequest(deal.getTimestamp(), plusOne ? 1 : -1),
                new ApiRequestListener<RatingResponse>(activity, R.string.app_error_vote) {
                    @Override
                    public void onRequestSuccess(final RatingResponse ratingResponse) {
                        // track vote event
                        (plusOne ? TrackingEvent.VOTE_PLUS : TrackingEvent.VOTE_MINUS).track(deal.toString());
                        // The server rating is merged into the repository before CONTENT_REFRESHED
                        // is posted, so lists refreshed by that event read the new value.
                        deal.setRating(ratingResponse.getRating());
                        DealRepository.mergePost(deal, deal);
                        // update list views showing this deal
                        ActivityEvent.CONTENT_REFRESHED.postToActiveActivities(activity,
                                new Intent().putExtra("item", deal.getTimestamp()));
                        // update rating field in details view
                        VoteHelper.bindRating(activity, deal, ratingResponse.getRating(), container, progressView);
                        setVoteButtonsState(container, progressView, plusOne, false, compactLayout);
                        showErrorResource(R.string.success_vote_post);
                    }

                    @Override
                    protected void onBeforeError(final com.octo.android.robospice.persistence.exception.SpiceException e) {
                        setVoteButtonsState(container, progressView, plusOne, false, compactLayout);
                    }
                });
    }

    /**
     * Control whether the voting buttons are visible or a progress indicator.
     *
     * @param container     the layout with the voting buttons
     * @param progressView  the progress bar matching the selected direction
     * @param plusOne       the direction this vote came from
     * @param voting        pause showing the buttons if this flag is {@code true}
     * @param compactLayout whether the pressed button is hidden while voting
     */
    private static void setVoteButtonsState(final View container, final View progressView, final boolean plusOne,
                                            final boolean voting, final boolean compactLayout) {

        // The progress view is always toggled; in compact layout only the pressed button is
        // hidden, with INVISIBLE so it keeps its space.
        progressView.setVisibility(voting ? View.VISIBLE : View.GONE);

        // display either plus/minus votes or only progress indicators
        if (compactLayout) {
            if (plusOne) {
                container.findViewById(R.id.bPlus).setVisibility(!voting ? View.VISIBLE : View.INVISIBLE);
            } else {
                container.findViewById(R.id.bMinus).setVisibility(!voting ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Initializes the rating value with the given post, the rating color and the
     * click listeners for both buttons.
     */
    static void bindRating(final BaseActivity activity, final Deal deal, final int rating,
                           final View container, final View progressView) {
        final TextView ratingView = container.findViewById(R.id.tvRating);
        if (ratingView != null) {
            ratingView.setTextColor(ratingColor(rating));
            ratingView.setText(formatRating(rating));
        }

        View bar = container;
        // In MONSTER_DEALZ and MEIN_BABY_123 the whole container acts as the plus button and no
        // minus button is wired.
        if (AppVariant.isNot(AppVariant.MONSTER_DEALZ, AppVariant.MEIN_BABY_123)) {
            bar = container.findViewById(R.id.bPlus);
            final View minusButton = container.findViewById(R.id.bMinus);
            if (minusButton != null) {
                ToastHelper.enableTooltip(minusButton);
                final View minusProgressView = container.findViewById(R.id.progressMinus);
                // A per-direction progress view selects compact voting; otherwise the shared
                // progressView is used and the buttons stay visible.
                if (minusProgressView != null) {
                    minusButton.setOnClickListener(v ->
                            voteMinusWithProgress(activity, deal, container, minusProgressView, v));
                } else {
                    minusButton.setOnClickListener(v ->
                            voteMinus(activity, deal, container, progressView, v));
                }
            }
        }

        // Null when the layout has no bPlus; then no plus listener is set.
        if (bar != null) {
            ToastHelper.enableTooltip(bar);

            // directly set click listeners
            final View plusProgressView = container.findViewById(R.id.progressPlus);
            if (plusProgressView != null) {
                bar.setOnClickListener(v ->
                        votePlusWithProgress(activity, deal, container, plusProgressView, v));
            } else {
                bar.setOnClickListener(v ->
                        votePlus(activity, deal, container, progressView, v));
            }
        }
    }

    /**
     * OnClick listener for minus button. In case other buttons are shown,
     * disable them and show a progress indicator.
     */
    private static void voteMinusWithProgress(final BaseActivity activity, final Deal deal,
                                              final View container, final View progressView, final View v) {
        castVote(activity, deal, false, container, progressView, true);
    }

    /**
     * OnClick listener for minus button. Just sends the vote to the server.
     */
    private static void voteMinus(final BaseActivity activity, final Deal deal,
                                  final View container, final View progressView, final View v) {
        castVote(activity, deal, false, container, progressView, false);
    }

    /**
     * OnClick listener for plus button. In case other buttons are shown,
     * disable them and show a progress indicator.
     */
    private static void votePlusWithProgress(final BaseActivity activity, final Deal deal,
                                             final View container, final View progressView, final View v) {
        castVote(activity, deal, true, container, progressView, true);
    }

    /**
     * OnClick listener for plus button. Just sends the vote to the server.
     */
    private static void votePlus(final BaseActivity activity, final Deal deal,
                                 final View container, final View progressView, final View v) {
        castVote(activity, deal, true, container, progressView, false);
    }
}
