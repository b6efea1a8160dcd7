package de.calbezo.core.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.ui.activity.ActivityEvent;

/**
 * Delete intent of the push notifications (DealApp's DismissIntentFactory). A dismissed single
 * notification carries its post id as "item" and drops that post from the pushed posts; the
 * dismissed summary carries none and drops them all, so the next digest starts empty.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Prefs.registerAll(context);
        long itemId = intent.getLongExtra("item", 0);
        if (itemId > 0) {
            DealRepository.removePushNewPost(itemId);
        } else {
            DealRepository.clearPushNewPosts();
        }
        ActivityEvent.PUSHED_POSTS_UPDATED.postToCurrentActivity();
    }
}
