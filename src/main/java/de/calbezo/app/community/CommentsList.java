/*
 * Base for paginated comment lists. It picks one of two row layouts for the whole list and binds
 * each comment's HTML text, author name, date, avatar and attachment thumbnails. A long press or
 * an avatar tap opens the author's profile. Dagger injects the fragment in onAttach before the
 * superclass runs, onCreate fixes the row type from the app flavor, and bindViews reads the
 * primary text color from the base theme. Many binding details depend on App.is checks, so the
 * same holder renders differently per app, and the list refreshes on each resume.
 */
package de.calbezo.app.community;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.shared.ui.R;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;
import dagger.android.support.AndroidSupportInjection;

import de.calbezo.app.base.DialogScreen;
import de.calbezo.app.base.PaginatedListMaster;
import de.calbezo.app.base.SharePostReceiver;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ApiEndpoints;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.HtmlUtils;
import de.calbezo.core.base.IconHelper;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.TextCleaner;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;
import de.calbezo.core.ui.fragment.ScreenDialog;
import de.calbezo.core.ui.util.CircleTransformation;
import de.calbezo.core.ui.util.SelectableLinkMovementMethod;
import de.calbezo.core.ui.util.TapGestureListener;

import java.util.List;

import javax.inject.Inject;

abstract public class CommentsList extends PaginatedListMaster<Comment> implements HasAndroidInjector {

	/**
	 * Row type for layouts with a device icon; type 0 is the plain comment row.
	 */
	static final int VIEW_TYPE_DEVICE = 1;

	@Inject
	DispatchingAndroidInjector<Object> androidInjector;

	/**
	 * Read once in onCreate; every row then gets the same view type.
	 */
	private boolean myTopDeals;

	/**
	 * Primary text color resolved in bindViews, or DKGRAY if the attribute is absent; subclasses
	 * may override getTextColor per comment.
	 */
	private int textColor;

	@Override
	protected RecyclerScreenFragment<Comment>.ItemHolder createViewHolder(View v, int type) {
		switch (type) {
			case 0:
				return new ViewHolder(v);
			case VIEW_TYPE_DEVICE:
				return new DeviceViewHolder(v);
			default:
				return null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myTopDeals = App.is(App.MY_TOP_DEALS);
	}

	@Override
	protected void bindViews(View rootView) {
		super.bindViews(rootView);

		// The color comes from the fixed Theme_App_Base style, not the hosting activity's theme,
		// and the TypedArray is recycled right after index 0 is read.
		TypedArray ta = getContext().getTheme().obtainStyledAttributes(R.style.Theme_App_Base, new int[]{android.R.attr.textColorPrimary});
		textColor = ta.getColor(0, Color.DKGRAY);
		ta.recycle();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads every time the fragment resumes.
		refresh();
	}

	@Override
	public void onAttach(Context context) {
		// Injection comes before super.onAttach so the injected fields are set before any
		// superclass attach code runs.
		AndroidSupportInjection.inject(this);
		super.onAttach(context);
	}

	@Override
	public AndroidInjector<Object> androidInjector() {
		return androidInjector;
	}

	@Override
	protected int getItemViewType(int position) {
		// The type ignores position: all rows use the device layout in the MY_TOP_DEALS app and
		// the plain layout elsewhere.
		return myTopDeals ? VIEW_TYPE_DEVICE : 0;
	}

	@Override
	protected int getLayoutRes(int itemType) {
		switch (itemType) {
			case 0:
				return R.layout.list_item_comment;
			case VIEW_TYPE_DEVICE:
				return R.layout.list_item_comment_device;
		}
		// Unknown types map to 0.
		return 0;
	}

	protected int getTextColor(Comment item) {
		return textColor;
	}

	@Override
	protected long getItemId(Comment item) {
		// Timestamps double as item ids, so two comments with the same timestamp share an id.
		return item.getTimestamp();
	}

	@Override
	protected void onItemLongClick(View v, int position) {
		Action.LONG_CLICK.track("comments");
		openProfile(position);
	}

	private void openProfile(int position) {
		// The bounds check makes -1 or a stale index do nothing. A positive user id opens
		// ProfileActivity with that id as the item extra. Id 0 shows a no-results note naming the
		// endpoint, and a negative id is ignored.
		if (-1 < position && position < getItems().size() && App.hasUserProfiles()) {
			long userId = ((Comment) getItems().get(position)).getUserId();
			if (userId > 0L) {
				startActivity(createIntent(ProfileActivity.class).putExtra("item", userId));
			} else if (userId == 0L) {
				showInfo(AppInfo.getResources().getString(R.string.errorNoResults, ApiEndpoints.getInstance().getName()));
			}
		}
	}

	protected class ViewHolder extends RecyclerScreenFragment<Comment>.ItemHolder {

		final TextView commentText;
		private final TextView nameText;
		private final TextView dateText;
		private final ImageView avatar;
		private final LinearLayout attachmentsContainer;
		private final View badgeView;
		private final ImageView verifiedIcon;
		private final LinearLayout flagLayout;

		ViewHolder(View itemView) {
			super(itemView);

			commentText = (TextView) itemView.findViewById(R.id.statusText);
			nameText = (TextView) itemView.findViewById(R.id.userName);
			dateText = (TextView) itemView.findViewById(R.id.statusDate);
			avatar = (ImageView) itemView.findViewById(R.id.avaImg);
			attachmentsContainer = (LinearLayout) itemView.findViewById(R.id.statusImg);
			badgeView = itemView.findViewById(R.id.badge);
			verifiedIcon = (ImageView) itemView.findViewById(R.id.iconVerified);
			flagLayout = (LinearLayout) itemView.findViewById(R.id.statusFlag);

			// Single taps on the comment text are forwarded as an item click on this row and
			// reported as consumed.
			commentText.setOnTouchListener(new TapGestureListener(CommentsList.this.getContext()) {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					outerList().onItemClick(itemView, getDataPosition());
					return true;
				}
			});
			// Profile taps are wired only when the layout has an avatar and the app supports user
			// profiles.
			if (avatar != null && App.hasUserProfiles()) {
				itemView.findViewById(R.id.profile).setOnClickListener(this::onProfileClick);
			}
		}

		private void openAttachment(Comment.Attachment attachment, View v) {
			ToolbarActivity activity = CommentsList.this.getToolbarActivity();
			// The attachment's full URL opens in the image dialog, while the list itself shows
			// only the thumbnail.
			ScreenDialog dialog = DialogScreen.IMAGE.createDialog();
			dialog.setUrl(attachment.getUrl());
			activity.showDialog(dialog);
		}

		private void onProfileClick(View v) {
			openProfile(getDataPosition());
		}

		@Override
		public void bind(int position, Comment item) {
			final int textColor = CommentsList.this.getTextColor(item);

			// The content is trimmed and cleaned, then parsed as HTML with every embedded image
			// replaced by an empty ColorDrawable; the resulting span is trimmed again before
			// display.
			final String text = TextCleaner.clean(item.getContent().trim());
			Spanned string = HtmlUtils.fromHtml(text, source -> new ColorDrawable(), null);
			commentText.setText(HtmlUtils.trim(string, 0, string.length()));
			// Links in the text are tagged with the comment timestamp, e.g. 'comment - 42 - ' for
			// timestamp 42.
			SelectableLinkMovementMethod.setupLinks(commentText, "comment - " + item.getTimestamp() + " - ", SharePostReceiver.class, CommentsList.this.getActivity());
			commentText.setTextColor(textColor);

			String userName = item.getAuthorName();
			// An empty author name becomes the anonymous label. A non-empty name gets that label
			// appended in parentheses when MY_TOP_DEALS has no user id or MONSTER_DEALZ has no
			// deal source, so a name N becomes 'N (label)'.
			if (TextUtils.isEmpty(userName)) {
				userName = AppInfo.getResources().getString(R.string.anonymous);
			} else if (
					(App.is(App.MY_TOP_DEALS) && item.getUserId() == 0) ||
							(App.is(App.MONSTER_DEALZ) && item.getDealSource() == null)
					)
				userName += " (" + AppInfo.getResources().getString(R.string.anonymous) + ")";
			nameText.setText(userName);
			nameText.setTextColor(textColor);

			if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS)) {
				// anonymous user names are displayed in italics
				nameText.setTypeface(null, item.getUserId() == 0 ? Typeface.ITALIC : Typeface.BOLD);
			} else if (App.is(App.CHINA_GADGETS, App.MONSTER_DEALZ)) {
				// In these apps italics mark comments without a deal source rather than comments
				// without a user id.
				nameText.setTypeface(null, (item.getDealSource() == null ? Typeface.ITALIC : Typeface.BOLD));
			}

			// A trusted deal source recolors the name and shows the verified icon, and flagged
			// comments show the flag row; the null checks cover layouts that lack those views.
			if (App.is(App.DEAL_DOCTOR, App.MONSTER_DEALZ)) {
				if (item.getDealSource() != null && item.getDealSource().isTrusted()) {
					nameText.setTextColor(AppInfo.getColor(R.color.trustedDealSources));
				}
				if (verifiedIcon != null) {
					verifiedIcon.setVisibility(item.getDealSource() != null && item.getDealSource().isTrusted() ? View.VISIBLE : View.GONE);
				}
				if (flagLayout != null) {
					flagLayout.setVisibility(item.isFlagged() ? View.VISIBLE : View.GONE);
				}
			}

			// Comments older than one day get a formatted date and time; newer ones get a relative
			// span at second resolution.
			if (System.currentTimeMillis() - item.getCreatedAt().getTime() > DateUtils.DAY_IN_MILLIS) {
				dateText.setText(DateFormatter.formatSmart(item.getCreatedAt(), DateFormatter.Format.DATE_TIME));
			} else {
				dateText.setText(DateUtils.getRelativeTimeSpanString(item.getCreatedAt().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
			}

			if (avatar != null) {
				// Positive user ids get the user placeholder, and all others get the bot
				// placeholder.
				final int placeHolderResId = item.getUserId() > 0 ? R.drawable.placeholder_ava_user : R.drawable.placeholder_ava_bot;
				androidx.core.graphics.drawable.RoundedBitmapDrawable placeHolder = ImageRequest.loadDrawable(CommentsList.this.getResources(), placeHolderResId);
				// Outside MY_TOP_DEALS, avatars are circle-cropped with a key built from the user
				// id, e.g. 'user_42'; in MY_TOP_DEALS no cropper is passed.
				final CircleTransformation cropper = !App.is(App.MY_TOP_DEALS) ? new CircleTransformation("user_" + item.getUserId()) : null;
				ImageRequest.loadAvatar(item.getAuthorAvatar(), avatar, badgeView, placeHolder, CommentsList.this.getImageTag(), cropper);
			}

			// Holders are reused, so the previous comment's attachment views are removed first.
			attachmentsContainer.removeAllViews();
			final List<Comment.Attachment> attachments = item.getAttachments();
			if (attachments != null) {
				for (Comment.Attachment attachment : attachments) {

					// The view is inflated without attaching, so it is added only after its click
					// handler and thumbnail load are set up.
					final View inflate = CommentsList.this.getInflater().inflate(R.layout.list_attachment, attachmentsContainer, false);
					inflate.setOnClickListener(v -> openAttachment(attachment, v));

					final ImageRequest loader = new ImageRequest(attachment.getThumbnailUrl(), (ImageView) inflate.findViewById(R.id.list_attachment));
					// The tag groups this request with the list's other image loads.
					loader.setTag(CommentsList.this.getImageTag());
					loader.start();

					attachmentsContainer.addView(inflate);
				}
			}
		}

		final CommentsList outerList() {
			return CommentsList.this;
		}
	}

	protected class DeviceViewHolder extends ViewHolder {

		/**
		 * Shows the icon for the comment's device, which bind looks up by name.
		 */
		private final ImageView deviceIcon;

		DeviceViewHolder(View itemView) {
			super(itemView);

			deviceIcon = (ImageView) itemView.findViewById(R.id.deviceIcon);
			deviceIcon.setOnClickListener(v -> IconHelper.onClick(v));
			// IconHelper handles both the initial setup and taps on the icon.
			IconHelper.prepare(deviceIcon);
		}

		@Override
		public void bind(int position, Comment item) {
			super.bind(position, item);

			// icon and description are looked up by the comment's device name
			int resId = AppInfo.getResources().getIdentifier("comment_device_" + item.getDevice(), "drawable", AppInfo.getPackageName());
			deviceIcon.setImageResource(resId);
			int descId = AppInfo.getResources().getIdentifier("comment_device_" + item.getDevice(), "string", AppInfo.getPackageName());
			// getIdentifier returns 0 when no matching resource exists; in that case the
			// description is left null instead of calling getString with 0.
			deviceIcon.setContentDescription(descId != 0 ? AppInfo.getResources().getString(descId) : null);
		}
	}

}
