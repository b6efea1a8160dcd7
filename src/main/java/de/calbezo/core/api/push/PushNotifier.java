/*
 * Builds and posts push notifications, keeps their notification channels, and plays an optional
 * custom sound. Each push posts two notifications in the same group. The single one is keyed by
 * title.hashCode(), and the inbox-style summary always has id 0 and lists the titles kept by
 * DealRepository, so every new push replaces the summary. The tap and dismiss intents come from
 * factories stored by initialize. PushReceiverService uses the retry handler stored there when
 * token registration cannot finish. Sound, LED, LED color and vibration settings are read from
 * Prefs each time a notification is built.
 */
package de.calbezo.core.api.push;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.calbezo.core.api.AppResourceIds;
import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.DealRepository;
import de.calbezo.core.api.model.Deal;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.FileStore;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.AppUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * This must be initialized before processing push notifications.
 */
@SuppressWarnings("WeakerAccess")
public final class PushNotifier {
    /**
     * Set by initialize; PushReceiverService calls retry on it when there is no network or the
     * token cannot be registered.
     */
    private static RetryHandler retryHandler;

    /**
     * Vibration patterns alternate wait and buzz durations in milliseconds, starting with a wait.
     * This one has no initial wait, then two short double buzzes separated by a 500 ms pause.
     */
    private static final long[] DEAL_VIBRATION_PATTERN = new long[]{0, 100, 150, 100, 500, 100, 150, 100};
    /**
     * No initial wait, then two 300 ms buzzes with a 500 ms gap between them.
     */
    private static final long[] DEFAULT_VIBRATION_PATTERN = new long[]{0, 300, 500, 300};

    /**
     * Channel used by every push notification and by the group summary; showNotification posts
     * nothing on Android 8 and later unless this channel can be ensured.
     */
    public static final String DEFAULT_CHANNEL_ID = "TMX_default";
    public static final String OTHER_CHANNEL_ID = "other";

    /**
     * Channel groups that sort channels in the system settings: the default group holds
     * DEFAULT_CHANNEL_ID and the other group holds OTHER_CHANNEL_ID.
     */
    private static final String DEFAULT_GROUP_ID = "default";
    private static final String OTHER_GROUP_ID = "other";

    /**
     * Used to build the tap and dismiss intents for every push, so initialize must set them before
     * any push is shown.
     */
    private static ContentIntentFactory contentIntentFactory;
    private static DismissIntentFactory dismissIntentFactory;

    /**
     * File name of the custom sound inside FileStore.getBaseDir(); the sound is played only when
     * the sound preference is on and the file exists.
     */
    public static final String SOUND_FILE_NAME = "push_sound";
    /**
     * Shared by the single and summary notifications so that the system bundles them under the
     * summary.
     */
    private static final String NOTIFICATION_GROUP_KEY = "de.calbezo.core.api.push.default";

    public static void initialize(RetryHandler retryHandler, ContentIntentFactory contentIntentFactory, DismissIntentFactory dismissIntentFactory) {
        PushNotifier.retryHandler = retryHandler;
        PushNotifier.contentIntentFactory = contentIntentFactory;
        PushNotifier.dismissIntentFactory = dismissIntentFactory;
    }

    /**
     * Push counts as enabled when the preference has never been written.
     */
    public static boolean isPushEnabled() {
        return Prefs.getBoolean(AppResourceIds.StringRes.key_push, true);
    }

    /**
     * Reads the same preference through the given context; the receiver passes its application
     * context.
     */
    static boolean isPushEnabledFor(Context context) {
        return Prefs.getBoolean(context, AppResourceIds.StringRes.key_push, true);
    }

    public static File getSoundFile() {
        return new File(FileStore.getBaseDir(), SOUND_FILE_NAME);
    }

    /**
     * Downloads the image synchronously on the calling thread, which Android does not allow on the
     * main thread; PushHandlerService calls this from its background work. Any failure in
     * connecting, reading or decoding is logged, and the notification is still built without the
     * image.
     */
    private static void attachLargeIcon(String imageUrl, NotificationCompat.Builder builder, boolean isBigImage, String pushBigTitle, CharSequence pushBigDescription) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setDoInput(true);
            connection.connect();
            Bitmap image;
            try (InputStream in = connection.getInputStream()) {
                // decodeStream yields null for data it cannot decode, and that null is then set as
                // the large icon.
                image = BitmapFactory.decodeStream(in);
            }
            builder.setLargeIcon(image);
            // In the expanded big-picture view the large icon is cleared so the image is not shown
            // twice. The big title and summary text are passed in by showNotification.
            if (isBigImage) {
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(image)
                        .bigLargeIcon((Bitmap) null)
                        .setBigContentTitle(pushBigTitle)
                        .setSummaryText(pushBigDescription));
            }
        } catch (Exception e) {
            AppLog.logException("Could not load large icon", e);
        } finally {
            if (connection != null) {
                // Disconnect runs on both success and failure so that the connection is always
                // released.
                connection.disconnect();
            }
        }
    }

    /**
     * The content intent's request code is title.hashCode(), so pushes with equal titles share one
     * PendingIntent. FLAG_UPDATE_CURRENT replaces its extras with the newest. The delete intent
     * uses the same request code, so each notification keeps its own dismiss data.
     */
    private static NotificationCompat.Builder buildSingleNotification(Context context, CharSequence title, CharSequence text, int iconId, Intent notificationIntent, Intent dismissIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID);
        // Default sound is turned off (0) when the custom-sound preference is on and the file
        // exists, because prepareSound then plays that file; otherwise the system default sound is
        // used.
        builder
                .setSmallIcon(iconId)
                .setColor(AppInfo.getColor(AppResourceIds.ColorRes.accent))
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(
                        context,
                        title.hashCode(),
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                ))
                .setAutoCancel(true)
                .setDeleteIntent(
                        PendingIntent.getBroadcast(
                                context,
                                title.hashCode(),
                                dismissIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        ))
                .setGroup(NOTIFICATION_GROUP_KEY)
                .setDefaults(Prefs.getBoolean(AppResourceIds.StringRes.key_push_sound, false) && getSoundFile().exists() ? 0 : NotificationCompat.DEFAULT_SOUND);
        // LED is on by default: lit 500 ms, dark 2000 ms, in the configured color. On Android 8
        // and later the channel's light and vibration settings take precedence over these builder
        // values.
        if (Prefs.getBoolean(AppResourceIds.StringRes.key_push_led, true)) {
            builder.setLights(getLedColor(), 500, 2000);
        }
        // Vibration stays off unless the preference has been turned on.
        if (Prefs.getBoolean(AppResourceIds.StringRes.key_push_vibration, false)) {
            builder.setVibrate(getVibrationPattern());
        }

        return builder;
    }

    /**
     * Builds the group summary. Its title is the count text (contentText), and its text starts as
     * the push title, but addDigestLines replaces that text with the first digest line when there
     * is one. The tap intent's request code is title.hashCode() + digestLines.hashCode(), and the
     * delete intent adds 42 so the two codes differ. The delete PendingIntent uses flag 0, so a
     * matching existing one keeps its original extras.
     */
    private static NotificationCompat.InboxStyle buildDigestNotification(Context context, List<String> digestLines, CharSequence title, int iconId, CharSequence contentText) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID);
        builder
                .setSmallIcon(iconId)
                .setColor(AppInfo.getColor(AppResourceIds.ColorRes.accent))
                .setContentTitle(contentText)
                .setContentText(title)
                .setSubText(context.getString(AppResourceIds.StringRes.new_deal, context.getString(AppResourceIds.StringRes.app_name)))
                .setContentIntent(PendingIntent.getActivity(
                        context,
                        title.hashCode() + digestLines.hashCode(),
                        contentIntentFactory.createIntentForUrl(context, String.valueOf(contentText)),
                        PendingIntent.FLAG_UPDATE_CURRENT
                ))
                .setGroup(NOTIFICATION_GROUP_KEY)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setDeleteIntent(
                        PendingIntent.getBroadcast(
                                context,
                                title.hashCode() + 42 + digestLines.hashCode(),
                                dismissIntentFactory.createIntent(context),
                                0
                        ));
        return addDigestLines(builder, digestLines);
    }

    /**
     * Wrapping the builder in an InboxStyle attaches the style to it, so style.build() later
     * builds the summary. Each line gets a bullet. Lines that highlightBrackets changes are
     * rendered as HTML spans, and the rest as plain text. The first line also becomes the
     * collapsed content text, and an empty list leaves the style without lines.
     */
    private static NotificationCompat.InboxStyle addDigestLines(NotificationCompat.Builder builder, List<String> digestLines) {
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle(builder);
        if (digestLines != null && (digestLines == null || !digestLines.isEmpty())) {
            String first = Deal.highlightBrackets(digestLines.get(0));
            if (!TextUtils.equals(first, digestLines.get(0))) {
                builder.setContentText(new SpannableString(AppUtils.htmlToSpanned("• " + first)));
            } else {
                builder.setContentText("• " + digestLines.get(0));
            }
            for (String digestLine : digestLines) {
                String processedLine = Deal.highlightBrackets(digestLine);
                if (!TextUtils.equals(processedLine, digestLine)) {
                    style.addLine(new SpannableString(AppUtils.htmlToSpanned("• " + processedLine)));
                } else {
                    style.addLine("• " + digestLine);
                }
            }
        }
        return style;
    }

    /**
     * Returns true only when both notifications were posted. pushNewPosts must hold at least one
     * entry: its first entry is the single notification's text, and its size drives the plural
     * count, so 3 entries give the quantity string for 3.
     */
    public static boolean showNotification(Context context, Intent notificationIntent, Intent dismissIntent, String title, String imgUrl, String bigImageUrl, int iconId, List<String> pushNewPosts) {
        // make sure we have a notification channel available
        if (!createNotificationChannel(context, DEFAULT_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)) {
            return false;
        }
        NotificationCompat.Builder builder = buildSingleNotification(context, title, pushNewPosts.get(0), iconId, notificationIntent, dismissIntent);
        String processedTitle = Deal.highlightBrackets(title);
        // A big image takes precedence over the small image, so at most one download is made.
        if (bigImageUrl != null) {
            attachLargeIcon(bigImageUrl, builder, true, context.getResources().getQuantityString(AppResourceIds.PluralsRes.new_deals, 1, 1), TextUtils.equals(processedTitle, title) ? title : new SpannableString(AppUtils.htmlToSpanned(processedTitle)));
        } else if (imgUrl != null) {
            attachLargeIcon(imgUrl, builder, false, null, null);
        }
        // The summary lists every title DealRepository currently holds, not only the one from this
        // push.
        NotificationCompat.InboxStyle style = buildDigestNotification(context, DealRepository.getPushNewPostTitles(), title, iconId, context.getResources().getQuantityString(AppResourceIds.PluralsRes.new_deals, pushNewPosts.size(), pushNewPosts.size()));
        // The player is prepared before posting so that the sound can start right after the
        // notifications appear.
        MediaPlayer mediaPlayer = prepareSound(context);
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Using title.hashCode() as the id makes a later push with the same title replace this
            // notification; the summary always uses id 0 and is replaced on every push.
            notificationManager.notify(title.hashCode(), builder.build());
            notificationManager.notify(0, style.build());
            if (mediaPlayer != null) {
                // The player releases itself when playback completes, through the listener set in
                // prepareSound.
                mediaPlayer.start();
            }
            return true;
        } catch (Exception e) {
            AppLog.logException("Notification failed", e);
            // On failure the player never started, so its completion listener will not run and it
            // is released here instead.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
        return false;
    }

    /**
     * Cancels any alarm set with a PushHandlerService PendingIntent of request code 0, then
     * removes every notification of the app. Failures there are logged and do not stop the
     * optional clearing of stored titles, which also empties what the next summary lists.
     */
    public static void cancelNotifications(Context context, boolean clearPostTitles) {
        try {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(PendingIntent.getService(context, 0, new Intent(context, PushHandlerService.class), 0));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
            AppLog.logException(e);
        }
        if (clearPostTitles) {
            DealRepository.clearPushNewPosts();
        }
    }

    /**
     * Returns a prepared player on the notification stream, or null when the preference is off,
     * the file is missing or setup fails. A player that failed setup is released before the
     * exception reaches the outer log.
     */
    private static MediaPlayer prepareSound(Context context) {
        MediaPlayer mediaPlayer = null;
        try {
            File soundFile = getSoundFile();
            if (Prefs.getBoolean(AppResourceIds.StringRes.key_push_sound, false) && soundFile.exists()) {
                MediaPlayer preparedPlayer = new MediaPlayer();
                try {
                    preparedPlayer.setDataSource(context, Uri.fromFile(soundFile));
                    preparedPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                    preparedPlayer.setOnCompletionListener(MediaPlayer::release);
                    preparedPlayer.prepare();
                } catch (Exception e) {
                    preparedPlayer.release();
                    throw e;
                }
                mediaPlayer = preparedPlayer;
            }
        } catch (Exception e) {
            AppLog.logException("Preparing notification sound failed", e);
        }
        return mediaPlayer;
    }

    /**
     * The same default-channel check that showNotification runs before posting.
     */
    public static boolean ensureDefaultChannel(Context context) {
        return createNotificationChannel(context, DEFAULT_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT);
    }

    /**
     * Channels do not exist below Android 8, so there this reports success. An existing channel is
     * kept, but if it has no group it is moved into the default group by registering it again. A
     * new channel gets the app name, the given importance, the variant's vibration pattern with
     * vibration disabled, and lights on in the LED color. The system keeps these settings after
     * creation, so later preference changes do not alter the channel. Returns false when any step
     * throws.
     */
    public static boolean createNotificationChannel(Context context, String channelId, int importance) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = nm.getNotificationChannel(channelId);
            if (channel != null) {
                if (channel.getGroup() == null) {
                    nm.createNotificationChannelGroup(new NotificationChannelGroup(DEFAULT_GROUP_ID, context.getString(AppResourceIds.StringRes.notification_group_default)));
                    channel.setGroup(DEFAULT_GROUP_ID);
                    nm.createNotificationChannel(channel);
                }
                return true;
            }
            // we did not have that channel, so create it
            nm.createNotificationChannelGroup(new NotificationChannelGroup(DEFAULT_GROUP_ID, context.getString(AppResourceIds.StringRes.notification_group_default)));
            channel = new NotificationChannel(channelId, context.getString(AppResourceIds.StringRes.app_name), importance);
            channel.setVibrationPattern(getVibrationPattern());
            channel.enableVibration(false);
            channel.setLightColor(getLedColor());
            channel.enableLights(true);
            channel.setGroup(DEFAULT_GROUP_ID);
            nm.createNotificationChannel(channel);
            return true;
        } catch (Exception e) {
            AppLog.logException("Failed to create notification channel" + channelId, e);
        }

        return false;
    }

    /**
     * Creates the low-importance channel for other notifications in its own group, without
     * vibration or lights. Unlike the default channel, an existing one is left untouched even when
     * it has no group.
     */
    public static boolean ensureOtherChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = nm.getNotificationChannel(OTHER_CHANNEL_ID);
            if (channel != null) {
                // nothing to do
                return true;
            }
            // we did not have that channel, so create it
            nm.createNotificationChannelGroup(new NotificationChannelGroup(OTHER_GROUP_ID, context.getString(AppResourceIds.StringRes.notification_group_other)));
            channel = new NotificationChannel(OTHER_CHANNEL_ID, context.getString(AppResourceIds.StringRes.notification_channel_system), NotificationManagerCompat.IMPORTANCE_LOW);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setGroup(OTHER_GROUP_ID);
            nm.createNotificationChannel(channel);
            return true;
        } catch (Exception e) {
            AppLog.logException("Failed to create 'other' notification channel", e);
        }
        return false;
    }

    static RetryHandler getRetryHandler() {
        return retryHandler;
    }

    public static ContentIntentFactory getContentIntentFactory() {
        return contentIntentFactory;
    }

    public static DismissIntentFactory getDismissIntentFactory() {
        return dismissIntentFactory;
    }

    /**
     * The DEAL_DOCTOR variant uses the double-pulse pattern, and every other variant uses the
     * default pattern.
     */
    private static long[] getVibrationPattern() {
        return AppVariant.is(AppVariant.DEAL_DOCTOR) ? DEAL_VIBRATION_PATTERN : DEFAULT_VIBRATION_PATTERN;
    }

    private static int getLedColor() {
        // The stored string is used only when Prefs.contains is true for its key. Color.parseColor
        // throws IllegalArgumentException for a string it cannot parse.
        if (Prefs.contains(AppResourceIds.StringRes.key_push_led_color)) {
            return Color.parseColor(Prefs.getString(AppResourceIds.StringRes.key_push_led_color));
        }
        // Without a stored color, the led color resource is used.
        return AppInfo.getColor(AppResourceIds.ColorRes.led);
    }

    /**
     * Supplies the activity intents opened on tap: one for a post, given the post id, message and
     * push id, and one for a link. The link intent is used for pushes without a post id and for
     * the summary.
     */
    public interface ContentIntentFactory {
        Intent createIntentForPost(Context context, long postId, String postTitle, String shareLink);

        Intent createIntentForUrl(Context context, String linkUrl);
    }

    /**
     * Supplies the broadcast intents sent when a notification is dismissed: one per post id for
     * post notifications, otherwise the generic one.
     */
    public interface DismissIntentFactory {
        Intent createIntent(Context context);

        Intent createIntentForId(Context context, long postId);
    }

    /**
     * Called by PushReceiverService when there is no network or token registration fails.
     */
    public interface RetryHandler {
        void retry();
    }
}
