/*
 * Renders a list of comments, choosing one of two row layouts from the app variant read in
 * onCreate. getItemViewType, getItemLayoutResId and createItemHolder must agree on each view type.
 * CommentViewHolder fills in the text, author, time, avatar and attached images. SourceViewHolder
 * adds a device icon on top of that. Long clicks and avatar taps both go through openProfile,
 * which checks the position against the current items before reading the user id. The theme's
 * primary text colour is read in bindViews and handed out by getTextColor, which subclasses can
 * override per comment.
 */
package de.calbezo.app.community;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.app.base.AppScreen;
import de.calbezo.app.base.BaseListFragment;
import de.calbezo.app.base.SharePostReceiver;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Emoticons;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.RelativeTime;
import de.calbezo.core.base.ToastHelper;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.util.CircleTransformation;
import de.calbezo.core.ui.util.FontManager;
import de.calbezo.core.ui.util.GestureTouchListener;
import de.calbezo.core.ui.util.LinkMovement;

import java.util.List;

/**
 * Lists comments, with a source icon per comment for the My Top Deals variant.
 */
public abstract class CommentListFragment extends BaseListFragment<Comment> {
	/**
	 * Only view types VIEW_TYPE_ITEM (plain) and VIEW_TYPE_WITH_SOURCE are ever produced, so the
	 * default branches below are not reached.
	 */
	protected static final int VIEW_TYPE_WITH_SOURCE = 1;

	/**
	 * Set in bindViews from the theme, falling back to dark gray, and used as the default row text
	 * colour.
	 */
	private int primaryTextColor;
	/**
	 * Cached once in onCreate, so every position in this list gets the same view type.
	 */
	private boolean myTopDeals;

	@Override
	protected int getItemViewType(int position) {
		// The flag does not depend on position, so the whole list uses either plain rows or rows
		// with a source icon.
		return myTopDeals ? VIEW_TYPE_WITH_SOURCE : VIEW_TYPE_ITEM;
	}

	@Override
	protected int getItemLayoutResId(int viewType) {
		// Must map the same view types as createItemHolder, or a holder would be built over a
		// layout lacking the views it looks up.
		switch (viewType) {
			case VIEW_TYPE_ITEM:
				return R.layout.item_comment;
			case (VIEW_TYPE_WITH_SOURCE):
				return R.layout.item_comment_with_source;
			default:
				return 0;
		}
	}

	@Override
	protected ItemViewHolder createItemHolder(View view, int viewType) {
		switch (viewType) {
			case VIEW_TYPE_ITEM:
				return new CommentViewHolder(view);
			case (VIEW_TYPE_WITH_SOURCE):
				return new SourceViewHolder(view);
			default:
				return null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myTopDeals = AppVariant.is(AppVariant.MY_TOP_DEALS);
	}

	@Override
	protected void bindViews(View view) {
		super.bindViews(view);

		// Reads textColorPrimary from the R.style.AppTheme style itself rather than from the
		// activity's current attributes.
		TypedArray appearance = getActivity().getTheme().obtainStyledAttributes(R.style.AppTheme,
				new int[]{android.R.attr.textColorPrimary});
		primaryTextColor = appearance.getColor(0, Color.DKGRAY);
		// Recycling returns the TypedArray to the system, so it must come after the colour has
		// been read.
		appearance.recycle();

	}

	@Override
	protected long getItemKey(Comment item) {
		return item.getPostId();
	}

	@Override
	protected void onItemLongClick(View view, int position) {
		TrackingEvent.LONG_CLICK.track("comments");
		// A long press on a row opens the author's profile, the same as tapping the avatar.
		openProfile(position);
	}

	private void openProfile(int pos) {
		// Positions such as -1, or positions beyond the current item count, are ignored, as is
		// every click when the variant has no user profiles.
		if (pos > -1 && pos < getItems().size() && AppVariant.hasUserProfiles()) {
			long userId = getItems().get(pos).getUserId();
			// Positive ids open the profile; id 0 marks a guest and shows a toast naming the
			// current country; negative ids do nothing.
			if (userId > 0)
				startActivity(createIntent(ProfileActivity.class).putExtra("item", userId));
			else if (userId == 0)
				showToast(AppInfo.getResources().getString(R.string.app_error_user_not_registered, CountryDao.getCurrentCountry().getName()));
		}
	}

	/**
	 * Hook for subclasses to colour a comment differently; by default every comment gets the theme
	 * colour.
	 */
	protected int getTextColor(Comment comment) {
		return primaryTextColor;
	}

	/**
	 * Holds the views of one comment row. adminFlag and helpfulFlag stay null for HOLIDAY_GURU, so
	 * bindItem checks them before use.
	 */
	protected class CommentViewHolder extends ItemViewHolder {
		private final TextView commentText;
		private final TextView userName;
		private final ImageView avatarView;
		private final TextView timeText;
		private final LinearLayout imageContainer;
		private final View progressView;
		private final LinearLayout helpfulFlag;
		private final ImageView adminFlag;

		CommentViewHolder(View v) {
			super(v);

			commentText = v.findViewById(R.id.tvComment);
			userName = v.findViewById(R.id.tvUser);
			timeText = v.findViewById(R.id.tvTime);
			avatarView = v.findViewById(R.id.ivUser);
			imageContainer = v.findViewById(R.id.llImageContainer);
			progressView = v.findViewById(R.id.progress);

			if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
				userName.setTypeface(FontManager.loadTypeface("OpenSans-Bold.ttf", getActivity()));
				commentText.setTypeface(FontManager.loadTypeface("OpenSans-Regular.ttf", getActivity()));
				adminFlag = null;
				helpfulFlag = null;
			} else {
				adminFlag = v.findViewById(R.id.ivAdminFlag);
				helpfulFlag = v.findViewById(R.id.llHelpfulFlag);
			}

			// Single taps on the comment text are turned into an item click for the row's current
			// data position; returning true consumes the tap.
			commentText.setOnTouchListener(new GestureTouchListener(getActivity()) {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					onItemClick(v, getDataPosition());
					return true;
				}
			});

			// The bUser click target is wired only when the layout has an avatar and the variant
			// supports profiles.
			if (avatarView != null && AppVariant.hasUserProfiles()) {
				v.findViewById(R.id.bUser).setOnClickListener(this::onUserClicked);
			}

		}

		private void onUserClicked(View v) {
			openProfile(getDataPosition());
		}

		@Override
		public void bindItem(int position, Comment item) {
			final int textColor = getTextColor(item);

			// Content is trimmed, emoticons are replaced, and then it is converted from HTML;
			// every embedded image becomes an empty ColorDrawable, so inline images take no
			// visible space.
			commentText.setText(AppUtils.htmlToSpanned(Emoticons.replaceEmoticons(item.getContent().trim()), source -> new ColorDrawable(), null));
			// Links are prefixed with the comment timestamp; the last argument is false only for
			// MY_TOP_DEALS.
			LinkMovement.linkify(commentText, "comment - " + item.getTimestamp() + " - ", SharePostReceiver.class, getScreenHost(), AppVariant.isNot(AppVariant.MY_TOP_DEALS));
			commentText.setTextColor(textColor);

			String name = item.getAuthorName();
			// && binds tighter than ||, so a name gets " (guest)" appended when it comes from
			// MY_TOP_DEALS with user id 0, or from MONSTER_DEALZ with no user object.
			if (TextUtils.isEmpty(name)) {
				name = AppInfo.getResources().getString(R.string.guest);
			} else if (AppVariant.is(AppVariant.MY_TOP_DEALS) && item.getUserId() == 0 || (AppVariant.is(AppVariant.MONSTER_DEALZ) && item.getUser() == null)) {
				name += " (" + AppInfo.getResources().getString(R.string.guest) + ")";
			}
			userName.setText(name);
			userName.setTextColor(textColor);

			//Brand account and own name highlighting
			if (AppVariant.is(AppVariant.HOLIDAY_GURU)) {
				int col;
				// For HOLIDAY_GURU the name background is the accent colour for the two brand
				// accounts, yellow for the logged-in user's own name, and light gray otherwise.
				if ("sampletravel".equalsIgnoreCase(name) || "sampletravelintl".equalsIgnoreCase(name)) {
					col = AppInfo.getColor(R.color.accent);
				} else if (name.equals(UserSession.getUsername())) {
					col = Color.parseColor("#ffea00");
				} else {
					col = Color.parseColor("#ebebeb");
				}
				userName.setBackgroundColor(col);
			} else if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS)) {
				// Guests (user id 0) are shown in italics and registered users in bold; the other
				// variants test for a missing user object instead.
				userName.setTypeface(null, item.getUserId() == 0 ? Typeface.ITALIC : Typeface.BOLD);
			} else if (AppVariant.is(AppVariant.CHINA_GADGETS, AppVariant.MONSTER_DEALZ)) {
				userName.setTypeface(null, item.getUser() == null ? Typeface.ITALIC : Typeface.BOLD);
			}

			//Admin and helpful answer highlighting
			if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MONSTER_DEALZ)) {
				// Staff authors get the accent colour, replacing the text colour set above. Both
				// flags are set to visible or gone each time because holders are reused.
				if (item.getUser() != null && item.getUser().isStaff()) {
					userName.setTextColor(AppInfo.getColor(R.color.accent));
				}
				if (adminFlag != null) {
					adminFlag.setVisibility(item.getUser() != null && item.getUser().isStaff() ? View.VISIBLE : View.GONE);
				}
				if (helpfulFlag != null) {
					helpfulFlag.setVisibility(item.isHelpfulAnswer() ? View.VISIBLE : View.GONE);
				}
			}

			// Comments older than 86,400,000 ms (24 hours) show a formatted date and time; newer
			// ones show a relative span at second resolution, e.g. "5 minutes ago".
			if ((System.currentTimeMillis() - item.getCreatedAt().getTime()) > 1000 * 60 * 60 * 24) {
				timeText.setText(RelativeTime.formatRelative(item.getCreatedAt(), RelativeTime.DateStyle.DATE_TIME));
			} else {
				timeText.setText(DateUtils.getRelativeTimeSpanString(item.getCreatedAt().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
			}

			if (avatarView != null) {
				// The fallback avatar depends on whether the user id is positive. Avatars are
				// cropped to circles keyed by "user_" plus the id, except in MY_TOP_DEALS.
				ImageRequest.load(item.getAuthorAvatar(), avatarView, progressView, item.getUserId() > 0 ? R.drawable.default_thumb_avatar_user : R.drawable.default_thumb_avatar_guest, getRecyclerView(), AppVariant.is(AppVariant.MY_TOP_DEALS) ? null : new CircleTransformation("user_" + item.getUserId()));
			}

			// Clearing first matters because holders are recycled; otherwise thumbnails of an
			// earlier comment would stay next to this one.
			imageContainer.removeAllViews();
			List<Comment.Image> commentImages = item.getCommentImages();
			if (commentImages != null) {
				for (Comment.Image image : commentImages) {
					View view = getInflater().inflate(R.layout.item_comment_image, imageContainer, false);
					view.setOnClickListener(v -> onImageClicked(image, v));
					// Each thumbnail is loaded into its own inflated view and tagged with the
					// recycler view.
					new ImageRequest(image.getThumbnail(), (ImageView) view.findViewById(R.id.ivImage)).setTag((Object) getRecyclerView()).show();
					imageContainer.addView(view);
				}
			}
		}

		private void onImageClicked(Comment.Image img, View v) {
			// Tapping a thumbnail opens the image dialog with the full-size image rather than the
			// thumbnail.
			getScreenHost().showDialog(AppScreen.IMAGE.createDialog().withText(img.getFull()));
		}

	}

	/**
	 * Comment row that also shows an icon for the device or source the comment came from.
	 */
	protected class SourceViewHolder extends CommentViewHolder {
		private final ImageView sourceIcon;

		SourceViewHolder(View v) {
			super(v);

			sourceIcon = v.findViewById(R.id.ivSource);
			// Tapping the icon shows a tooltip, and tooltips are enabled for the view.
			sourceIcon.setOnClickListener(ToastHelper::showTooltip);
			ToastHelper.enableTooltip(sourceIcon);
		}

		@Override
		public void bindItem(int position, Comment item) {
			super.bindItem(position, item);

			// Resources are looked up by name, e.g. meta type "x" gives comment_device_x.
			// getIdentifier returns 0 when no such drawable exists.
			sourceIcon.setImageResource(AppInfo.getResources().getIdentifier("comment_device_" + item.getMetaType(), "drawable", AppInfo.getPackageName()));
			int descId = AppInfo.getResources().getIdentifier("comment_device_" + item.getMetaType(), "string", AppInfo.getPackageName());
			// If no matching string resource exists, the content description is cleared rather
			// than kept from a recycled row.
			sourceIcon.setContentDescription(descId != 0 ? AppInfo.getResources().getString(descId) : null);
		}
	}

}
