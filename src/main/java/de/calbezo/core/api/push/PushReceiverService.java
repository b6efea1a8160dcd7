/*
 * Receives Firebase data messages and new push tokens. A data message is checked against the push
 * setting and the category and tag filters. It is then either copied into an intent and queued for
 * PushHandlerService, or tracked as filtered or disabled. A new token is stored and sent to the
 * server through FilterDao.updateDevice, and a Prefs flag marks a successful registration so that
 * later calls skip the request.
 */
package de.calbezo.core.api.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.core.api.AppResourceIds;
import de.calbezo.core.api.dao.FilterDao;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.base.AppUtils;

import java.util.Map;

@SuppressWarnings("unused")
public class PushReceiverService extends FirebaseMessagingService {
    /**
     * Keys read from the Firebase data map; the same names are reused as intent extras for
     * PushHandlerService.
     */
    public static final String TITLE_KEY = "title";
    public static final String IMAGE_KEY = "image";
    public static final String LARGE_IMAGE_KEY = "large_image";
    public static final String CATEGORY_IDS_KEY = "category_ids";
    public static final String POST_TYPE_KEY = "post_type";
    public static final String ID_KEY = "id";
    public static final String MESSAGE_KEY = "message";
    public static final String POST_ID_KEY = "post_id";
    public static final String TAG_IDS_KEY = "tag_ids";
    public static final String SILENT_KEY = "silent";
    public static final String TYPE_KEY = "type";
    /**
     * Only payloads of this type carry post_id and post_type into the intent.
     */
    public static final String WP_POST_TYPE = "wp_post";
    /**
     * Same value as TYPE_KEY; the resolved type is stored under it as an extra.
     */
    public static final String TYPE_EXTRA_KEY = "type";

    /**
     * Synchronized on the class, so only one call at a time checks the flag and starts a request.
     * Null or empty tokens are ignored, and nothing happens once key_push_token_registered exists.
     * Without network the retry handler is asked to retry. With network the device is updated, and
     * the flag is set only on success, while a failure is tracked with the token and retried.
     */
    public static synchronized void registerPushToken(final Context context, final String token) {
        if (token == null || token.isEmpty()) {
            return;
        }
        if (!AppUtils.isNetworkConnected(context)) {
            if (!Prefs.contains(AppResourceIds.StringRes.key_push_token_registered)) {
                TrackingEvent.PUSH_INOPERABLE.track("Network unavailable");
                PushNotifier.getRetryHandler().retry();
            }
        } else {
            if (!Prefs.contains(AppResourceIds.StringRes.key_push_token_registered)) {
                FilterDao.updateDevice(context, FilterDao.getDevice(), new FilterDao.DeviceCallback() {
                    @Override
                    public void onSuccess(Device device, boolean showServerMessage) {
                        // there is nothing more we can or should do here
                        Prefs.putBoolean(AppResourceIds.StringRes.key_push_token_registered, true);
                    }

                    @Override
                    public void onFailure(SpiceException error) {
                        TrackingEvent.PUSH_INOPERABLE.track("Push token " + token + " could not be registered on our server: " + error.getMessage());
                        PushNotifier.getRetryHandler().retry();
                    }
                });
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Prefs is registered before any preference or filter is read below.
        Prefs.registerAll(this);

        Map data = remoteMessage.getData();
        String type = (String) data.get(TYPE_KEY);
        // A payload without a type falls back to the remoteMessage.getMessageType() result, and
        // failing that to "post".
        if (type == null) {
            type = remoteMessage.getMessageType();
        }
        if (type == null) {
            type = "post";
        }
        // With push turned off, or only categories or tags the user unticked, nothing is queued and
        // only a PUSH_FILTERED event is tracked, carrying post id and title.
        boolean filtered = FilterDao.isInBasicCategories((String) data.get(CATEGORY_IDS_KEY), (String) data.get(POST_TYPE_KEY), true)
                || FilterDao.isPushTagAllowed((String) data.get(TAG_IDS_KEY));
        if (PushNotifier.isPushEnabledFor(getApplicationContext()) && !filtered) {
            Intent pushIntent = new Intent(this, PushHandlerService.class);
            // post_id and post_type are copied only for wp_post payloads, so PushHandlerService
            // treats every other payload as having no post.
            if (data.get(TYPE_KEY) != null && WP_POST_TYPE.equals(data.get(TYPE_KEY))) {
                // we only need those from WP posts
                pushIntent.putExtra(POST_ID_KEY, (String) data.get(POST_ID_KEY))
                        .putExtra(POST_TYPE_KEY, (String) data.get(POST_TYPE_KEY));
            }
            if (data.get(LARGE_IMAGE_KEY) != null) {
                pushIntent.putExtra(LARGE_IMAGE_KEY, (String) data.get(LARGE_IMAGE_KEY));
            }
            // the extras below will usually be non-null, so we put them directly without checking
            pushIntent.putExtra(TYPE_EXTRA_KEY, type)
                    .putExtra(SILENT_KEY, (String) data.get(SILENT_KEY))
                    .putExtra(ID_KEY, (String) data.get(ID_KEY))
                    .putExtra(MESSAGE_KEY, (String) data.get(MESSAGE_KEY))
                    .putExtra(IMAGE_KEY, (String) data.get(IMAGE_KEY));
            // Handling continues in PushHandlerService's background work.
            PushHandlerService.enqueue(PushReceiverService.this, pushIntent);
        } else {
            // Example: a filtered push for post 42 titled Sale is tracked as "filtered - 42 -
            // Sale"; the filtered label wins even when push is also disabled.
            TrackingEvent.PUSH_FILTERED.track((filtered ? "filtered - " : "disabled - ") + (String) data.get(POST_ID_KEY) + " - " + (String) data.get(TITLE_KEY));
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Prefs is registered before the token is stored.
        Prefs.registerAll(this);
        AppLog.logInfo("Refreshed push token: " + token);
        Prefs.putString(AppResourceIds.StringRes.key_push_token, token);
        // Clearing the registered flag makes registerPushToken send the new token instead of
        // skipping it.
        Prefs.remove(AppResourceIds.StringRes.key_push_token_registered);
        if (token != null) {
            registerPushToken(PushReceiverService.this, token);
        } else if (!TextUtils.isEmpty(Prefs.getString(AppResourceIds.StringRes.key_push_token, (String) null))) {
            registerPushToken(PushReceiverService.this, Prefs.getString(AppResourceIds.StringRes.key_push_token));
        }

    }
}
