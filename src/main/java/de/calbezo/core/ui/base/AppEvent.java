/*
 * Names app-wide events and delivers each one with an Intent to the tracked activity and content
 * fragment, queuing it when no activity receives it. Each constant owns one queue in the static
 * PENDING map: setPending adds to it, handlePending hands out its contents and replaces it, and
 * clearPending swaps in an empty queue.
 */
package de.calbezo.core.ui.base;

import android.content.Intent;

import de.calbezo.core.ui.fragment.ContentFragment;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public enum AppEvent {

	ORIENTATION_CHANGE_LAYOUT_DONE,

	CHECK_DRAWER_ITEM,

	LOAD_DETAILS,
	PRELOAD_DETAILS,
	REFRESH_DETAILS,
	SELECT_DETAIL,
	SELECT_DETAIL_IN_MASTER,
	DETAIL_SELECTED,

	CONTENT_LOADED,
	CONTENT_REFRESHED,
	IMAGE_LOADED,

	REFRESH_FAVORITES,

	SEARCH_OPEN,
	SEARCH_SUBMIT,

	NEW_CHAT_MESSAGES,
	DELETED_CHAT_MESSAGES,
	UNCHANGED_CHAT_MESSAGES,
	OPEN_COMMENTS,
	CLOSE_COMMENTS,

	SHOW_SCREEN,
	SHOW_PAGE,
	REFRESH_PAGE,
	SET_TAB_BAR_WIDTH,
	RESET_SCROLL,

	UPDATE_DEVICE,
	PUSH_DISABLED,
	PUSHED_POSTS_UPDATED,

	ICON_FONT_LOADED,

	LOGIN,
	LOGOUT,
	UPDATE_USER,
	HOME_CLICKED,
	UPDATE,
	SHOWCASE,
	REMOVE_ITEM,
	INDICATOR_COUNT_CHANGED,
	CASHED_OUT,
	NAVIGATION_DRAWER_CLOSED,
	ACTION_COLLAPSE_ATTEMPTED,

	CATEGORY_CHANGED,
	CATEGORY_ADDED,
	CATEGORY_REMOVED,

	FAVORITE_ADDED,
	FAVORITE_REMOVED,

	TOGGLE_VIEW,
	TOGGLED_VIEW;

	private static final Map<AppEvent, Queue<Intent>> PENDING = new ConcurrentHashMap<>();

	static {
		// Gives every constant a queue, without which the get(this) in setPending and
		// handlePending would return null. Enum constants and PENDING already exist when this
		// block runs.
		clearPendingEvents();
	}

	public static void clearPendingEvents() {
		for (AppEvent apEvent : AppEvent.values()) {
			apEvent.clearPending();
		}
	}

	public synchronized void setPending(Intent intent) {
		// ConcurrentLinkedQueue rejects null, so a missing intent is queued as an empty Intent.
		PENDING.get(this).offer(intent != null ? intent : new Intent());
	}

	public void clearPending() {
		PENDING.put(this, new ConcurrentLinkedQueue<>());
	}

	public synchronized Iterator<Intent> handlePending() {
		// The iterator stays on the old queue, which the next line takes out of the map, so
		// intents added later go to the fresh queue. Both methods lock the constant, so no intent
		// is added between the two steps.
		Iterator<Intent> intents = PENDING.get(this).iterator();
		this.clearPending();
		return intents;
	}

	public void postToActiveActivities(BaseActivity baseActivity, Intent intent) {
		boolean posted = false;

		if (baseActivity != null) {
			baseActivity.handleEvent(this, intent);
			posted = true;
		}

		BaseActivity currentActivity = ActivityTracker.currentActivity();
		if (currentActivity != null && currentActivity != baseActivity) {
			currentActivity.handleEvent(this, intent);
			posted = true;
		}

		ContentFragment contentFragment = ActivityTracker.currentContentFragment();
		// Delivery to the fragment does not set posted, so if only the fragment received the event
		// it is still queued.
		if (contentFragment != null && contentFragment.activity() != currentActivity && contentFragment.activity() != baseActivity) {
			contentFragment.handleEvent(this, intent);
		}

		if (!posted) {
			this.setPending(intent);
		}
	}

	public void postToCurrentActivity() {
		this.postToCurrentActivity(null);
	}

	public void postToCurrentActivity(Intent intent) {
		BaseActivity baseActivity = ActivityTracker.currentActivity();
		if (baseActivity != null) {
			// Unlike the queued case, the activity can receive a null intent here.
			baseActivity.handleEvent(this, intent);
		} else {
			this.setPending(intent);
		}
	}
}
