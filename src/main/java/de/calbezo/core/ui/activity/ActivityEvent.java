/*
 * Lists the event kinds that are delivered to activities and fragments. For each constant it keeps
 * a shared static queue of intents that were posted while no activity could take them. The static
 * initializer gives every constant an empty queue, so setPending can call get without a null
 * check. The post methods find receivers through NavigationState and fall back to setPending, and
 * handlePending returns the queued intents and installs a fresh queue.
 */
package de.calbezo.core.ui.activity;

import android.content.Intent;

import de.calbezo.core.ui.fragment.BaseFragment;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Events posted to activities and fragments; queued as pending while no activity takes them.
 */

public enum ActivityEvent {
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

    /**
     * Holds an entry for every constant once the class is initialized; each value is a thread-safe
     * queue that is replaced, not emptied, when cleared.
     */
    private static final Map<ActivityEvent, Queue<Intent>> PENDING = new ConcurrentHashMap<>();

    static {
        // Must run before any setPending call, since that call dereferences the map entry
        // directly.
        clearPendingEvents();
    }

    public static void clearPendingEvents() {
        for (ActivityEvent action : values()) {
            action.clearPending();
        }
    }

    public synchronized void setPending(Intent intent) {
        // A null intent is stored as an empty Intent, because ConcurrentLinkedQueue rejects null
        // elements.
        PENDING.get(this).offer(intent == null ? new Intent() : intent);
    }

    public void clearPending() {
        // The queue is replaced instead of cleared, so an iterator already returned by
        // handlePending keeps seeing the old entries.
        PENDING.put(this, new ConcurrentLinkedQueue<Intent>());
    }

    public synchronized Iterator<Intent> handlePending() {
        // The iterator is taken before the swap, so it walks the old queue while later posts land
        // in the new one; this method and setPending lock on the same constant.
        Iterator<Intent> temp = PENDING.get(this).iterator();
        this.clearPending();
        return temp;
    }

    public void postToActiveActivities(BaseActivity current, Intent intent) {
        // Becomes true only when an activity received the event; delivery to the fragment alone
        // does not count, so in that case the intent is still queued.
        boolean processed = false;
        if (current != null) {
            processed = true;
            current.onEventWithIntent(this, intent);
        }
        BaseActivity active = NavigationState.getCurrentActivity();
        // Skipped when the active activity is the same instance as current, so the event is not
        // delivered twice.
        if (active != null && active != current) {
            processed = true;
            active.onEventWithIntent(this, intent);
        }
        BaseFragment fragment = NavigationState.getPrimaryFragment();
        // The fragment is only reached when it belongs to neither activity that was already
        // notified.
        if (fragment != null && fragment.getActivity() != active && fragment.getActivity() != current) {
            fragment.navigateIfActive(this, intent);
        }

        if (!processed) {
            setPending(intent);
        }
    }

    public void postToCurrentActivity() {
        postToCurrentActivity(null);
    }

    /**
     * The intent may be null; it is passed on unchanged to the activity but is stored as an empty
     * Intent when queued.
     */
    public void postToCurrentActivity(Intent intent) {
        BaseActivity activity = NavigationState.getCurrentActivity();
        if (activity != null) {
            activity.onEventWithIntent(this, intent);
        } else {
            setPending(intent);
        }
    }
}
