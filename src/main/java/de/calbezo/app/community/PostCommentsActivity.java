/*
 * Shows a post's comments in an embedded fragment next to an overlay view whose tap closes the
 * screen. The post id and text come from the launching intent's "item" and "text" extras.
 * onPostResume hands both to the fragment, and loadComment finds the post to show its comment
 * count in the title. The overlay keeps a layout weight only while the screen started in landscape
 * and still is.
 */
package de.calbezo.app.community;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import de.calbezo.app.R;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.BaseActivity;
import de.calbezo.core.ui.fragment.BaseFragment;

/**
 * Activity that shows the comments of a post, with an overlay that closes it when tapped in landscape mode.
 */
public class PostCommentsActivity extends BaseActivity implements View.OnClickListener {

	private long postId;
	private String commentText;
	private BaseFragment commentsFragment;
	private View overlayView;
	/**
	 * Landscape state at creation; later rotations restore the overlay's weight only if this was
	 * true.
	 */
	private boolean masterLayout;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_post_comments;
	}

	@Override
	public int getToolbarColor() {
		return AppVariant.is(AppVariant.HOLIDAY_GURU) ? android.R.color.white : super.getToolbarColor();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.BLACK);
			}
		}

		commentText = getIntent().getStringExtra("text");
		postId = getIntent().getLongExtra("item", 0);
		commentsFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.commentsFragment);
		overlayView = findViewById(R.id.vOverlay);
		overlayView.setOnClickListener(this);
		masterLayout = isLandscape();
		if (!masterLayout) {
			((LinearLayout.LayoutParams) overlayView.getLayoutParams()).weight = 0;
			overlayView.requestLayout();
		}
		// finish() plays the mirrored slide pair when leaving.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start re-reads the post, refreshing the title count; tracking gets null when no
		// post is found.
		Deal item = loadComment(postId);
		TrackingEvent.OPEN_COMMENTS.track(item != null ? item.toString() : null);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs on every resume, so the fragment gets the post id and text again each time the
		// screen comes back.
		commentsFragment.onEventWithIntent(ActivityEvent.SELECT_DETAIL, new Intent().putExtra("item", postId).putExtra("text", commentText));
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Example: if the screen started in landscape, rotating to portrait sets weight 0 and
		// rotating back restores master_weight; if it started in portrait, the weight stays 0.
		super.onConfigurationChanged(newConfig);
		((LinearLayout.LayoutParams) overlayView.getLayoutParams()).weight = masterLayout && isLandscape() ? AppInfo.getResources().getInteger(R.integer.master_weight)
				: 0;
		overlayView.requestLayout();
	}

	@Override
	public void onClick(final View view) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected synchronized void onAction(final ActivityEvent event, final Intent data) {
		switch (event) {
			case CONTENT_REFRESHED:
				// Only refreshes the title's comment count; a missing "item" extra looks up id 0.
				loadComment(data.getLongExtra("item", 0));
				break;
			case LOGIN:
			case LOGOUT:
				// The comment field's hint names the user or the guest.
				commentsFragment.onEventWithIntent(event, data);
				break;
		}
		super.onAction(event, data);
	}

	/**
	 * Tries the comment text first, then the id alone; if both fail, the title stays unchanged and
	 * null is returned.
	 */
	private Deal loadComment(final long itemId) {
		Deal item = DealRepository.findPostIn(commentText, itemId);
		if (item == null) {
			item = DealRepository.findPost(itemId);
		}
		if (item != null) {
			setTitle(getString(R.string.comments) + " (" + item.getCommentCount() + ")");
		}
		return item;
	}
}
