/*
 * Shows the chat messages held in ChatManager's store as a list and lets the user post new ones
 * from an input field. List content comes from the store, not from paged loading, since loadPage
 * does nothing. fetchData asks ChatManager for new messages, and the outcome arrives as NEW,
 * DELETED or UNCHANGED chat message events in handleNavigation, which merges them into the list.
 * Sending starts in trySend, which may first prompt for a username and continue in onAccept. The
 * sending flag blocks overlapping submits until ChatManager's callback clears it. Polling runs
 * every 10 seconds while the screen is resumed and every 120 seconds after it pauses.
 */
package de.calbezo.app.community;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.calbezo.app.R;
import de.calbezo.app.base.BaseListFragment;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.ChatManager;
import de.calbezo.core.api.dao.CountryDao;
import de.calbezo.core.api.dao.UserSession;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.Emoticons;
import de.calbezo.core.base.ImageRequest;
import de.calbezo.core.base.RelativeTime;
import de.calbezo.core.base.ToastHelper;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.activity.ActivityEvent;
import de.calbezo.core.ui.activity.ScreenFactory;
import de.calbezo.core.ui.util.CircleTransformation;
import de.calbezo.core.ui.util.GestureTouchListener;
import de.calbezo.core.ui.util.InputDialogs;
import de.calbezo.core.ui.util.LinkMovement;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatPageFragment extends BaseListFragment<de.calbezo.core.api.model.ActivityEvent> implements InputDialogs.InputAcceptor {
	
	/**
	 * Bound in bindViews; updateHint checks for null because it can run before that.
	 */
	private EditText messageInput;
	/**
	 * True from the start of a submit request until its success or failure callback; trySend and
	 * onAccept check it so a second tap or a late username prompt cannot start a second request.
	 */
	private boolean sending;
	
	@Override public ScreenFactory getScreenType() {
        return getScreen();
    }

	@Override
	public ScreenFactory getPageInfo() {
		return getProfilePage();
	}

	public Screen getProfilePage() {
		return Screen.PROFILE;
	}

	public Screen getScreen() {
		return Screen.PAGE_CHAT;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_chat;
	}
	
	@Override
	protected int getItemLayoutResId(int viewType) {
		return R.layout.item_message;
	}

	@Override
	protected ItemViewHolder createItemHolder(View view, int viewType) {
		return new ChatMessageViewHolder(view);
    }
	
	@Override
	public List<de.calbezo.core.api.model.ActivityEvent> getDefaultItems() {
		// A new list is built from the store's messages, so list edits do not touch the store;
		// with chat disabled the base class default is used.
		return AppVariant.isChatEnabled() ? new ArrayList<>(ChatManager.getChatStore().getMessages()) : super.getDefaultItems();
	}
	
	@Override protected void fetchData() {
		ChatManager.fetchNewMessages(getContext());
	}
	
	@Override protected long getItemKey(de.calbezo.core.api.model.ActivityEvent event) {
		// Keyed by user id, so several messages from one user share the same key.
		return event.getUserId();
	}

	/**
	 * Toggles the "@name: " prefix of the tapped message's author in the input field.
	 */
	@Override protected void onItemClick(View view, int position) {
		String message = getTextTrimmed(messageInput);
		String username = getItems().get(position).getName();
		// Example with username foo: input "@foo: hi" becomes "hi" (prefix and one space removed);
		// "@bar: hi" becomes "@foo: hi"; "hi" becomes "@foo: hi". Pattern.quote makes the name
		// match literally.
		if (message.matches(Pattern.quote("@" + username + ":") + ".*")) {
			message = message.replaceFirst(Pattern.quote("@" + username + ":") + " ?", "");
		} else if (message.matches("@[^:]*:.*")) {
			// Matches any leading mention up to the first colon; quoteReplacement keeps "$" or "\"
			// in the name from being read as group references.
			message = message.replaceFirst("@[^:]*: ?", Matcher.quoteReplacement("@" + username + ": "));
		} else {
			message = "@" + username + ": " + message;
		}
		messageInput.setText(message);
	}
	
	@Override protected void onItemLongClick(View view, int position) {
		TrackingEvent.LONG_CLICK.track("chat");
		// The short tap is taken by the mention toggle, so a long press is what reaches the base
		// class's item click handling.
		super.onItemClick(view, position);
	}
	
	@Override protected void bindViews(View view) {
		super.bindViews(view);

		int safePadding = AppInfo.getNavigationBarHeight(getContext());
		// Pads the bottom of the list by the navigation bar height.
		getRecyclerView().setPadding(0, 0, 0, safePadding);
		
		messageInput = view.findViewById(R.id.etMessage);
		messageInput.setOnEditorActionListener(ChatPageFragment.this::onEditorAction);
		
		View submit = view.findViewById(R.id.bSubmit);
		ToastHelper.enableTooltip(submit);
		submit.setOnClickListener(ChatPageFragment.this::onSubmitClicked);
	}
	
	private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Only the keyboard's send action submits; returning false leaves other actions to default
		// handling.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			trySend();
			return true;
		}
		return false;
	}
	
	private void onSubmitClicked(View view) {
		trySend();
	}
	
	@Override public void onResume() {
		super.onResume();
		updateHint();
		// The user is looking at the chat, so the unread count is cleared.
		ChatManager.resetUnread();
		ChatManager.setPollInterval(getContext(), 10 * DateUtils.SECOND_IN_MILLIS);
	}
	
	@Override public void onPause() {
		// Slows polling back down before the base pause runs.
		ChatManager.setPollInterval(getContext(), 120 * DateUtils.SECOND_IN_MILLIS);
		super.onPause();
	}
	
	@Override protected boolean isItemAllowed(long itemId) {
		// Ids of zero or below are allowed only in landscape.
		return itemId > 0 || isLandscape();
	}
	
	protected void showNotRegisteredError() {
		String country = CountryDao.getCurrentCountry().getName();
		String text = AppInfo.getResources().getString(R.string.app_error_user_not_registered, country);
		showToast(text);
	}
	
	@Override protected void handleNavigation(ActivityEvent event, Intent intent) {
		// Serializes event handling so two updates cannot interleave changes to the list.
		synchronized (this) {
			switch (event) {
				case NEW_CHAT_MESSAGES:
					// Index 0 is the top row, where sent messages are prepended. Its timestamp
					// marks where the shown list ends; an empty list or a timestamp of 0 leads to
					// a full reload.
					long topItemId = getItems().isEmpty() ? 0 : getItems().get(0).getTimestamp();
					if (topItemId > 0) {
						List<de.calbezo.core.api.model.ActivityEvent> allItems = getDefaultItems();
						for (de.calbezo.core.api.model.ActivityEvent item : allItems) {
							// Example: store holds [t5, t4, t3] and the top row is t3, so
							// subList(0, 2) gives [t5, t4], which are added. If the top timestamp
							// is not found, the whole store list is added.
							if (item.getTimestamp() == topItemId) {
								allItems = allItems.subList(0, allItems.indexOf(item));
								break;
							}
						}
						if (!allItems.isEmpty()) {
							addItems(allItems, false);
						}
					} else {
						setItems(getDefaultItems());
					}
					ChatManager.resetUnread();
					hideRefreshIfActive();
					break;
					
				case DELETED_CHAT_MESSAGES:
					// Selection is restored by position index, not by item, after the full reload.
					final int selected = getSelectedPosition();
					hideRefreshIfActive();
					setItems(getDefaultItems());
					select(selected);
					break;
					
				case UNCHANGED_CHAT_MESSAGES:
					hideRefreshIfActive();
					break;
				
				case LOGIN:
				case LOGOUT:
					// Login and logout change the name shown in the input hint.
					updateHint();
					break;
					
				default:
					super.handleNavigation(event, intent);
					break;
					
			}
		}
	}
	
	@Override public SparseIntArray onAccept(String... values) {
		// values[0] is the username entered in the prompt that trySend opened.
		UserSession.setUsername(values[0]);
		getScreenHost().onEvent(ActivityEvent.UPDATE_USER);
		// With no request running, the text typed before the prompt is sent now.
		if (!sending) {
			messageInput.setHint(AppInfo.getResources().getString(R.string.chat_as, values[0]));
			sendMessage();
		}
		return null;
	}
	
	private void trySend() {
		if (sending) return;
		if (UserSession.getUsername() != null) {
			sendMessage();
		} else if (isInteractive()) {
			InputDialogs.promptUsername(getActivity(), this);
		}
	}
	
	private void sendMessage() {
		final String text = getTextTrimmed(messageInput);
		// Old errors are cleared first; text that is empty after trimming shows an error and sends
		// nothing.
		clearInputErrors(new TextView[]{messageInput});
		if (text.isEmpty()) {
			showInputError(messageInput, R.string.app_error_no_message);
		} else {
			sending = true;
			showRefresh();
			ChatManager.createChat(getContext(), text, new ChatManager.ChatSubmitCallback() {
				@Override public void onSuccess() {
					hideRefreshIfActive();
					// The message is built locally from the session's username and avatar and
					// prepended at once, so it does not wait for the next poll.
					prependItem(new de.calbezo.core.api.model.ActivityEvent(UserSession.getUsername(), text, UserSession.getAvatar()));
					// The input is cleared and the list scrolled to the top only if the fragment
					// is still interactive; the item is prepended either way.
					if (isInteractive()) {
						messageInput.setText("");
						if (getRecyclerView() != null) getRecyclerView().scrollToPosition(0);
					}
					sending = false;
				}
				@Override public void onFailure() {
					hideRefreshIfActive();
					// On failure the input keeps its text for another try.
					if (!UserSession.isLoggedIn()) updateHint();
					sending = false;
				}
			});
		}
	}
	
	private void updateHint() {
		if (isInteractive() && messageInput != null) {
			messageInput.setHint(AppInfo.getResources().getString(R.string.chat_as, UserSession.getDisplayUsername()));
		}
	}
	
	/**
	 * Left empty: items come from ChatManager's store through fetchData and the chat events.
	 */
	@Override protected void loadPage(boolean refresh) {
	}

	protected boolean isPagingEnabled() {
		return true;
	}

	@Override
	protected boolean isCacheExpired() {
		// Cached chat content is never treated as stale; the store under the "chat" key stays the
		// source.
		return false;
	}

	@Override public String getDefaultCacheKey() {
		return "chat";
	}
	
	protected boolean isHeaderItem(int position) {
		return false;
	}
	
	/**
	 * Binds one message row: author name, message text with links and emoticons, time and round
	 * avatar.
	 */
	private class ChatMessageViewHolder extends ItemViewHolder {
		private final TextView contentView;
		private final TextView userView;
		private final TextView timeView;
		private final ImageView avatarView;
		private final View progressView;
	    private ChatMessageViewHolder(View itemView) {
	    	super(itemView);
	    	contentView = itemView.findViewById(R.id.tvContent);
	    	userView = itemView.findViewById(R.id.tvUser);
	    	timeView = itemView.findViewById(R.id.tvTime);
	    	avatarView = itemView.findViewById(R.id.ivUser);
	    	progressView = itemView.findViewById(R.id.progress);
	    	// A single tap on the message text runs the fragment's mention toggle for this row.
	    	contentView.setOnTouchListener(new GestureTouchListener(getContext()) {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					onItemClick(itemView, getDataPosition());
					return true;
				}
			});
			if (AppVariant.hasUserProfiles()) {
				// The author button exists only in variants with user profiles.
				itemView.findViewById(R.id.bUser).setOnClickListener(this::onUserClicked);
			}
	    }
	    private void onUserClicked(View view) {
	    	// Calls the base class handler directly, skipping the mention toggle override.
	    	ChatPageFragment.super.onItemClick(view, getDataPosition());
	    }
		@Override public void bindItem(int position, de.calbezo.core.api.model.ActivityEvent event) {
			// The name is HTML-escaped before being wrapped in tags, so markup in a name shows as
			// plain text.
			String name = event.getName() != null ? TextUtils.htmlEncode(event.getName()) : null;
			String nameHtml;
			// In these three variants authors with user id 0 are shown in italics; all others are
			// bold.
			if (AppVariant.is(AppVariant.DEAL_DOCTOR, AppVariant.MY_TOP_DEALS, AppVariant.MONSTER_DEALZ)
					&& event.getUserId() == 0) {
				nameHtml = "<i>" + name + "</i>";
			} else {
				nameHtml = "<b>" + name + "</b>";
			}
			userView.setText(AppUtils.htmlToSpanned(nameHtml));
			
			String messageText = event.getMessage().trim();
			messageText = Emoticons.replaceEmoticons(messageText);
			String userName = UserSession.getUsername();
			if (userName != null) {
				// Quote the name so characters like "." match literally. Only the first mention is
				// colored.
				String regex = Pattern.quote(userName);
				// quoteReplacement keeps "$" or "\" in the username from being read as group
				// references.
				String replacement = "<font color=\"" + AppInfo.getHexColor(R.color.accent) + "\">" + Matcher.quoteReplacement(userName) + "</font>";
				messageText = messageText.replaceFirst(regex, replacement);
			}
			// Images in the message HTML get an empty ColorDrawable from createPlaceholder.
			contentView.setText(AppUtils.htmlToSpanned(messageText, ChatMessageViewHolder::createPlaceholder, null));
			String trackingId = "chat - " + event.getTimestamp() + " - ";
			LinkMovement.linkify(contentView, trackingId, null, getActivity(), AppVariant.isNot(AppVariant.MY_TOP_DEALS));
			
			// Messages older than one day (86,400,000 ms) show an absolute date and time; newer
			// ones show a relative span at one-second resolution, such as "5 minutes ago".
			if (System.currentTimeMillis() - event.getCreatedAt().getTime() > DateUtils.DAY_IN_MILLIS) {
				timeView.setText(RelativeTime.formatRelative(event.getCreatedAt(), RelativeTime.DateStyle.DATE_TIME));
			} else {
				timeView.setText(DateUtils.getRelativeTimeSpanString(event.getCreatedAt().getTime(),
						System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
			}
			
			// User ids of zero or below get the guest placeholder avatar.
			int defaultIcon = event.getUserId() > 0 ? R.drawable.default_thumb_avatar_user : R.drawable.default_thumb_avatar_guest;
			ImageRequest.load(event.getAppId(), avatarView, progressView, defaultIcon, getRecyclerView(),
					new CircleTransformation("user_" + event.getUserId()));
		}
		private static Drawable createPlaceholder(String path) {
			return new ColorDrawable();
		}
	}

}
