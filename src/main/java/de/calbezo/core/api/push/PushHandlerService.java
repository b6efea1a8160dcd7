/*
 * Background job that turns a queued push intent into a shown notification plus tracking events.
 * PushReceiverService queues intents through enqueue. onHandleWork parses the post id and message,
 * lets DealRepository record the post, and then asks PushNotifier to post the notification.
 * Received, filtered and shown pushes are each tracked with one value built from the type, the
 * optional post id and the message.
 */
package de.calbezo.core.api.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import de.calbezo.core.api.AppResourceIds;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Emoticons;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;

import java.util.List;

public class PushHandlerService extends JobIntentService {
    private static final String IMAGE_KEY = "image";
    private static final String LARGE_IMAGE_KEY = "large_image";
    private static final String MESSAGE_KEY = "message";
    private static final String POST_TYPE_KEY = "post_type";
    private static final String POST_ID_KEY = "post_id";
    private static final String ID_KEY = "id";
    /**
     * Job id passed to enqueueWork; JobIntentService needs the same id for every enqueue of this
     * class.
     */
    static final int REQUEST_CODE = 10000;

    static void enqueue(Context context, Intent intent) {
        enqueueWork(context, PushHandlerService.class, REQUEST_CODE, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Prefs is registered with this service before any preference is read during the handling
        // below.
        Prefs.registerAll(this);

        if (intent != null && intent.getExtras() != null) {
            // Any exception is logged and the push is dropped, for example a NumberFormatException
            // from a non-numeric post_id.
            try {
                handlePushIntent(intent);
            } catch (Exception e) {
                AppLog.logException(e);
            }
        }
    }

    private void handlePushIntent(Intent intent) {
        String postIdParam = intent.getStringExtra(POST_ID_KEY);
        String type = intent.getStringExtra(POST_TYPE_KEY);
        // An empty or "0" post id means there is no post. The receiver sets post_id only for
        // wp_post payloads, so every other push takes the link path.
        Long postId = !TextUtils.isEmpty(postIdParam) && !"0".equals(postIdParam) ? Long.parseLong(postIdParam) : null;

        String message = intent.getStringExtra(MESSAGE_KEY);
        if (message == null) {
            return;
        }
        String processedMessage = Emoticons.replaceEmoticons(message);
        // Without a post id the value is type, " - ", message. The type comes from the post_type
        // extra, which the receiver sets only for wp_post payloads.
        String messageTrackerValue = postId != null ? Deal.prefixWithId(type, postId, processedMessage) : type + " - " + processedMessage;

        TrackingEvent.PUSH_RECEIVED.track(messageTrackerValue);
        List<String> pushNewPosts = null;
        if (postId != null) {
            // A null result from DealRepository marks the post as filtered, so it is tracked as
            // such and no notification is shown.
            pushNewPosts = DealRepository.addPushNewPost(postId, processedMessage);
            if (pushNewPosts == null) {
                TrackingEvent.PUSH_FILTERED.track(messageTrackerValue);
                return;
            }
        }

        String id = intent.getStringExtra(ID_KEY);
        String image = intent.getStringExtra(IMAGE_KEY);
        String largeImage = intent.getStringExtra(LARGE_IMAGE_KEY);
        showPush(type, pushNewPosts, postId, id, processedMessage, image, largeImage);
    }

    /**
     * Synchronized on the service instance, so this instance builds and posts its notifications
     * one at a time. PUSH_SHOWN is tracked only when PushNotifier reports success.
     */
    private synchronized void showPush(String type, List<String> pushNewPosts, Long postId, String id, String message, String image, String largeImage) {
        if (!PushNotifier.showNotification(this,
                postId != null ?
                        PushNotifier.getContentIntentFactory().createIntentForPost(this, postId, message, id) :
                        PushNotifier.getContentIntentFactory().createIntentForUrl(this, message),
                postId != null ?
                        PushNotifier.getDismissIntentFactory().createIntentForId(this, postId) :
                        PushNotifier.getDismissIntentFactory().createIntent(this),
                message, image, largeImage, AppResourceIds.DrawableRes.notification_icon, pushNewPosts)) {
            return;
        }

        String messageTrackerValue = postId != null ? Deal.prefixWithId(type, postId, message) : type + " - " + message;
        TrackingEvent.PUSH_SHOWN.track(messageTrackerValue);
    }
}
