package de.calbezo.core.ui.activity;

import android.content.Intent;

/**
 * Listener for events from the parent activity.
 */
public interface ActivityEventListener {
    /**
     * Handler for listening to events from parent activity
     *
     * @param event Event type from parent activity
     */
    void onEvent(ActivityEvent event);

    /**
     * Handler for listening to events from parent activity
     *
     * @param event Event type from parent activity
     * @param intent Passed intent from parent activity
     */
    void onEventWithIntent(ActivityEvent event, Intent intent);
}
