/*
 * Wires an activity's comments bottom sheet, the content sheet behind it and an action button to
 * whichever Post or MyBonusDeal is bound. The constructor looks up all views once; when the layout
 * has no content sheet, every sheet-related field is null and only the action button is managed.
 * bindPost and bindBonusDeal store the item and source, then updateViews refreshes the comment
 * count and the action button, while bindPost also decides sheet visibility and whether the sheet
 * starts collapsed or expanded. SheetCallback keeps the arrow, action button and content sheet in
 * step with the sheet's drag, and onEvent forwards app events to the ScreenFragment hosted in the
 * content sheet.
 */
package de.calbezo.app.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.calbezo.app.base.HtmlFormatter;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.KeyboardUtil;

import shared.resources.refs.DimenRes;
import shared.resources.refs.IdRes;
import shared.resources.refs.StringRes;

import java.lang.ref.WeakReference;

public final class SlidingDetailViewsContainer implements View.OnClickListener {

	/**
	 * Boolean intent extra; when true, the comments sheet is expanded on the first bind that sets
	 * the sheet state.
	 */
	public static final String OPEN_COMMENTS_EXTRA = "open_comments";

	private final WeakReference<ToolbarActivity> activityRef;
	private final View contentSheet;
	private final View commentsSheet;
	private final BottomSheetBehavior<View> sheetBehavior;
	private final ImageView arrowIcon;
	private final TextView actionView;
	private final TextView commentCountView;
	private final View spacerView;
	private final RequestCallbacks callbacks;
	private final ScreenFragment screenFragment;
	private final View anchorView;
	private final View actionContainer;
	private final boolean isDetailActivity;
	private Post post;
	private MyBonusDeal bonusDeal;
	private String source;
	/**
	 * Set from the intent extra and cleared once a bind has applied it, so the expanded start
	 * state is used only once.
	 */
	private boolean openCommentsPending;


	/**
	 * Expects the activity's content view to be set already, because every view is looked up here;
	 * action_button is used without a null check, so every layout using this class must contain
	 * it.
	 */
	public SlidingDetailViewsContainer(ToolbarActivity activity, RequestCallbacks callbacks) {
		this.activityRef = new WeakReference<>(activity);
		this.callbacks = callbacks;
		if (activity.getIntent().getBooleanExtra(OPEN_COMMENTS_EXTRA, false)) {
			openCommentsPending = true;
		}

		TextView actionTextView;
		isDetailActivity = activity instanceof DetailActivity;
		final View commentsView;
		contentSheet = activity.findViewById(IdRes.content_sheet);
		if (contentSheet != null) {
			commentsView = activity.findViewById(IdRes.comments_sheet);
			commentsSheet = commentsView;
			// Called before sheetBehavior exists; its layout listener fixes the sheet height once
			// the first full-size layout is done.
			adjustSheetHeight(false);
			// The content sheet starts hidden; SheetCallback.onSlide shows it only while the
			// comments sheet is pulled above its peek height.
			contentSheet.setVisibility(View.GONE);
			new KeyboardUtil(activity, contentSheet);

			sheetBehavior = BottomSheetBehavior.from(commentsView);
			int sheetPeekHeight =
			                      AppInfo.getResources().getDimensionPixelSize(DimenRes.sheet_peek_height);
			// Outside a DetailActivity the sheet sits above the navigation bar, so the bar height
			// is added to the peek; e.g. a 56 px peek plus a 48 px bar gives 104 px.
			if (!isDetailActivity) {
				sheetPeekHeight += AppInfo.getNavigationBarHeight(activity);
			}
			sheetBehavior.setPeekHeight(sheetPeekHeight);
			sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			sheetBehavior.setBottomSheetCallback(new SheetCallback());
			arrowIcon = (ImageView) activity.findViewById(IdRes.sheet_arrow);
			if (isDetailActivity) {
				spacerView = null;
			} else {
				spacerView = activity.findViewById(IdRes.sheet_spacer);
				// The spacer fills the navigation-bar area, and the content sheet's bottom margin
				// is set to the same height so the content ends above the bar.
				spacerView.getLayoutParams().height = AppInfo.getNavigationBarHeight(activity);
				((ViewGroup.MarginLayoutParams) contentSheet.getLayoutParams()).bottomMargin = spacerView.getLayoutParams().height;
			}
			anchorView = activity.findViewById(IdRes.sheet_anchor);
			commentCountView = (TextView) activity.findViewById(IdRes.comment_count);
			// Looked up by the content_sheet id, so this is the fragment shown in that sheet;
			// bindPost and onEvent forward events to it.
			screenFragment = (ScreenFragment) activity.getSupportFragmentManager().findFragmentById(IdRes.content_sheet);
			activity.findViewById(IdRes.sheet_toggle).setOnClickListener(this::toggleSheet);
		} else {
			sheetBehavior = null;
			commentsSheet = null;
			spacerView = null;
			anchorView = null;
			commentCountView = null;
			arrowIcon = null;
			screenFragment = null;
		}

		actionView = actionTextView = (TextView) activity.findViewById(IdRes.action_button);
		// A non-Button action view is expected to sit two levels inside a container: the
		// grandparent is shown and hidden, and the parent receives the clicks. A Button is hidden
		// and clicked directly.
		if (!(actionView instanceof Button)) {
			actionContainer = (View) actionView.getParent().getParent();
			actionContainer.setVisibility(View.GONE);
			((View) actionView.getParent()).setOnClickListener(this);
		} else {
			actionContainer = null;
			actionView.setVisibility(View.GONE);
			actionView.setOnClickListener(this);
		}

		// Outside a DetailActivity the action view, or its container, is lifted above the
		// navigation bar.
		if (!isDetailActivity) {
			((ViewGroup.MarginLayoutParams) (actionContainer != null
			                                 ? actionContainer
			                                 : actionTextView).getLayoutParams()).bottomMargin += AppInfo.getNavigationBarHeight(activity);
		}
	}

	/**
	 * Returns false for the bonus-deal source or with no post. An open comment section counts; a
	 * post without a section counts only if it still has comments, so a section that exists but is
	 * closed yields false.
	 */
	private boolean hasCommentsToShow() {
		if (TextUtils.equals(source, "my_bonus_deals")) {
			return false;
		}
		if (post == null) {
			return false;
		} else {
			if (post.hasCommentSection() && !post.isCommentingClosed()) {
				return true;
			} else {
				return !post.hasCommentSection() && post.getCommentCount() > 0;
			}
		}
	}

	private int getContentTop() {
		// The activity is read through the weak reference without a null check, so this needs the
		// activity to still exist.
		return (isDetailActivity ? activityRef.get().getDetailTopView() : activityRef.get().getTopView()).getTop();
	}

	private void toggleSheet(View view) {
		// Only the two settled states are flipped; taps while the sheet is dragging or settling
		// are ignored.
		int sheetState = sheetBehavior.getState();
		if (sheetState == BottomSheetBehavior.STATE_EXPANDED) {
			sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		} else if (sheetState == BottomSheetBehavior.STATE_COLLAPSED) {
			sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		}
	}

	/**
	 * The constructor passes false and refreshSheetHeight passes true, which subtracts the content
	 * top from the measured height.
	 */
	private void adjustSheetHeight(final boolean resetTopMargin) {
		if (contentSheet != null) {
			// MATCH_PARENT lets the next layout measure the full available height before it is
			// frozen into a pixel value.
			commentsSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			commentsSheet.requestLayout();
			// Once the sheet has been laid out at full size, fix its height and place the content below the peek area.
			new OneShotLayoutListener(commentsSheet) {
				private final DisplayMetrics displayMetrics = activityRef.get().getResources().getDisplayMetrics();


				@Override
				protected boolean isReady() {
					// Ready once the height is non-zero and fits the display: the height is
					// checked against the display height in landscape, the width against the
					// display width otherwise.
					return commentsSheet.getHeight() > 0 && (activityRef.get().isLandscape()
					                                         ? commentsSheet.getHeight() <= displayMetrics.heightPixels
					                                         : commentsSheet.getWidth() <= displayMetrics.widthPixels);
				}


				@Override
				protected void onLayoutReady() {
					// Freezes the measured height, e.g. 1800 px, or 1800 − 240 = 1560 px when
					// resetTopMargin is set and the content top is 240.
					commentsSheet.getLayoutParams().height = commentsSheet.getHeight();
					if (resetTopMargin) {
						commentsSheet.getLayoutParams().height -= getContentTop();
					}
					// The content sheet's top margin set next uses the plain sheet_peek_height
					// dimension plus the content top, without the navigation-bar extra the
					// constructor adds to the peek.
					commentsSheet.requestLayout();
					((ViewGroup.MarginLayoutParams) contentSheet.getLayoutParams()).topMargin =
					                                                                          AppInfo.getResources()
					                                                                                    .getDimensionPixelSize(DimenRes.sheet_peek_height) +
					                                                                          getContentTop();
					contentSheet.requestLayout();
				}
			};
		}
	}

	private void updateViews() {
		if (commentCountView != null) {
			// Shows 0 when no post is bound, e.g. after bindBonusDeal.
			commentCountView.setText(String.valueOf(post != null ? post.getCommentCount() : 0));
		}
		// The action is shown only in a DetailActivity or in landscape, and only if the post has
		// an action or a bonus deal is bound.
		boolean showActionView = ((isDetailActivity || activityRef.get().isLandscape()) &&
		                          ((post != null && post.hasAction()) || bonusDeal != null));
		(actionContainer == null ? actionView : actionContainer).setVisibility(showActionView
		                                                                       ? View.VISIBLE
		                                                                       : View.GONE);
		// The bonus-deal source gets the fixed label; any other source takes its text from the
		// post via HtmlFormatter.
		if (TextUtils.equals(source, "my_bonus_deals")) {
			actionView.setText(StringRes.bonus_deal_action);
		} else {
			actionView.setText(HtmlFormatter.formatActionText(post));
		}
	}


	public boolean isSheetExpanded() {
		// False when the layout has no comments sheet.
		return sheetBehavior != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
	}

	@Override
	public void onClick(View view) {
		// A bound post takes priority; bindBonusDeal clears the post, so after it the click goes
		// to the callbacks, if any were given.
		if (post != null) {
			HtmlFormatter.openAction(post, activityRef.get());
		} else if (bonusDeal != null && callbacks != null) {
			callbacks.onBonusDealClick(bonusDeal);
		}
	}

	public boolean collapseSheet() {
		// Returns true only if the sheet was expanded and a collapse was requested, so the caller
		// can tell whether anything changed.
		if (isSheetExpanded()) {
			sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			return true;
		}
		return false;
	}

	public void refreshSheetHeight() {
		adjustSheetHeight(true);
	}

	public void bindBonusDeal(String source, MyBonusDeal bonusDeal) {
		this.bonusDeal = bonusDeal;
		// Clearing the post makes hasCommentsToShow false and routes action clicks to the bonus
		// deal.
		post = null;
		this.source = source;
		updateViews();
	}

	public void bindPost(String source, Post post) {
		// The post counts as changed when the old or the new one is null or their entity ids
		// differ; rebinding the same id leaves the user's sheet state alone.
		boolean postChanged = this.post == null || post == null || post.getEntityId() != this.post.getEntityId();
		this.post = post;
		this.source = source;
		updateViews();
		if (commentsSheet != null) {
			if (screenFragment != null && this.post != null) {
				// Tells the content-sheet fragment which item to show, with the source in the text
				// extra and the entity id in the item extra.
				screenFragment.handleEvent(AppEvent.SELECT_DETAIL,
				                  new Intent().putExtra("text", source).putExtra("item", this.post.getEntityId()));
			}
			// The comments sheet is visible only when there are comments to show and the screen is
			// a DetailActivity or in landscape.
			commentsSheet.setVisibility(hasCommentsToShow() &&
			                            (isDetailActivity || activityRef.get().isLandscape())
			                            ? View.VISIBLE
			                            : View.GONE);

			// A pending open request sets a state even without a new post; otherwise only a newly
			// bound post resets the sheet, expanded if pending and collapsed if not.
			if ((this.post != null && postChanged) || openCommentsPending) {
				if (commentsSheet.getHeight() > 0) {
					sheetBehavior.setState(openCommentsPending
					                ? BottomSheetBehavior.STATE_EXPANDED
					                : BottomSheetBehavior.STATE_COLLAPSED);
					// Clearing the flag makes later new posts start collapsed.
					openCommentsPending = false;
				} else {
					// The sheet has no height yet, so its state is set after layout.
					new OneShotLayoutListener(commentsSheet) {
						@Override
						protected boolean isReady() {

							return commentsSheet.getHeight() > 0;
						}


						@Override
						protected void onLayoutReady() {
							if (openCommentsPending) {
								sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
							} else {
								sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
							}
							openCommentsPending = false;
						}
					};
				}
			}
		}
	}


	public void onEvent(AppEvent event, Intent intent) {
		// Only LOGIN, LOGOUT, CLOSE_COMMENTS, OPEN_COMMENTS, CONTENT_LOADED and CONTENT_REFRESHED
		// are acted on; other events are ignored.
		switch (event) {
			case LOGIN:
			case LOGOUT:
				if (screenFragment != null) {
					screenFragment.handleEvent(event, intent);
				}
				break;
			case CLOSE_COMMENTS:
				if (sheetBehavior != null) {
					// Collapsing waits until the sheet has a non-zero height, the same wait
					// bindPost uses for a sheet not yet laid out.
					new OneShotLayoutListener(commentsSheet) {
						@Override
						protected boolean isReady() {
							return commentsSheet.getHeight() > 0;
						}


						@Override
						protected void onLayoutReady() {
							sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
						}
					};
				}
				break;
			case OPEN_COMMENTS:
				if (sheetBehavior != null) {
					sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				}
				break;
			case CONTENT_LOADED:
			case CONTENT_REFRESHED:
				updateViews();
				// Without an intent or item extra the id is 0; the event reaches the fragment only
				// when the id equals the bound post's entity id.
				long itemId = 0;
				if (intent != null) {
					itemId = intent.getLongExtra("item", 0);
				}
				if (screenFragment != null && post != null && post.getEntityId() == itemId) {
					screenFragment.handleEvent(event, intent);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The comments sheet and spacer take the margin as given, while the content sheet is pushed
	 * further right by the anchor's width, e.g. a 100 px anchor and 20 px margin give 120 px.
	 */
	public void setLeftMargin(int leftMargin) {
		if (contentSheet != null) {
			((ViewGroup.MarginLayoutParams) commentsSheet.getLayoutParams()).leftMargin = leftMargin;
			((ViewGroup.MarginLayoutParams) contentSheet.getLayoutParams()).leftMargin = anchorView.getWidth() +
			                                                                             leftMargin;
			if (spacerView != null) {
				((ViewGroup.MarginLayoutParams) spacerView.getLayoutParams()).leftMargin = leftMargin;
				spacerView.requestLayout();
			}
			commentsSheet.requestLayout();
			contentSheet.requestLayout();
		}
	}

	public void setVisibilityState(int visibility) {
		// In portrait outside a DetailActivity a request to show becomes GONE, the same rule
		// updateViews and bindPost apply.
		if (visibility == View.VISIBLE && !isDetailActivity && !activityRef.get().isLandscape()) {
			visibility = View.GONE;
		}
		if (contentSheet != null) {
			boolean hasCommentsToShow = hasCommentsToShow();
			// When hiding, the content sheet takes the given value; when showing, it becomes
			// visible only if the sheet is already expanded, matching onSlide, which hides it at
			// offset 0.
			contentSheet.setVisibility(hasCommentsToShow &&
			                           (visibility != View.VISIBLE || isSheetExpanded())
			                           ? visibility
			                           : View.GONE);
			commentsSheet.setVisibility(hasCommentsToShow ? visibility : View.GONE);
			if (spacerView != null) {
				spacerView.setVisibility(hasCommentsToShow ? visibility : View.GONE);
			}
		}
		// The action view follows the value directly, without the has-action check used in
		// updateViews.
		if (actionContainer != null) {
			actionContainer.setVisibility(visibility);
		} else {
			actionView.setVisibility(visibility);
		}
	}

	@SuppressLint("NewApi")
	private class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {

		@Override
		public void onSlide(View view, float slideOffset) {
			int contentHeight = view.getHeight();
			// The action view moves up by the offset times content top plus sheet height, e.g. 0.5
			// × (200 + 1000) = 600 px.
			actionView.setTranslationY(-slideOffset *
			                           (getContentTop() + contentHeight));
			// The content sheet is pushed down by the part of the sheet not yet revealed: with
			// height 1000 and peek 200, peekDiff is 800, so offset 0.5 gives 400 px and offset 1
			// gives 0, while the arrow turns from 0 to 180 degrees.
			int peekDiff = contentHeight - sheetBehavior.getPeekHeight();
			arrowIcon.setRotation(slideOffset * 180);
			contentSheet.setTranslationY((1 - slideOffset) * peekDiff);
			contentSheet.setVisibility(slideOffset > 0 ? View.VISIBLE : View.GONE);
		}


		@Override
		public void onStateChanged(View view, int newState) {
			final boolean expanded = newState == BottomSheetBehavior.STATE_EXPANDED;
			if (expanded) {
				// Each expansion is tracked with the post's string form, or null without a post.
				Action.OPEN_COMMENTS.track(post != null
				                           ? String.valueOf(post)
				                           : null);
			}
			// On reaching either settled state the keyboard is hidden and onSlide is rerun with
			// exactly 0 or 1, so the views end at their final positions.
			if (expanded || newState == BottomSheetBehavior.STATE_COLLAPSED) {
				AppInfo.hideKeyboard((Activity) activityRef.get());
				onSlide(view, expanded
				       ? 1
				       : 0);
			}
		}
	}

	/**
	 * Receives clicks on the action button while a bonus deal and no post is bound.
	 */
	public interface RequestCallbacks {
		void onBonusDealClick(MyBonusDeal bonusDeal);
	}
}
