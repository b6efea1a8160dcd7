/*
 * Posts notifications for new posts, keeps one group summary over them, and removes them again on
 * request. show first makes sure the notification channel exists, then builds a per-post
 * notification in createBaseBuilder, optionally downloads a picture into it, builds the summary
 * from stored post lines, prepares an optional custom sound, posts the notifications and then
 * plays the sound. Sound, lights, vibration and light color come from stored preferences, while
 * the summary's click and delete intents come from resolvers kept in static fields, so
 * setListeners has to run before show. cancelNotifications cancels a pending alarm and all
 * notifications and can clear stored posts.
 */
package de.calbezo.core.api.push;

import android.app.AlarmManager;
import android.app.Notification;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.PostDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.ColorKeys;
import de.calbezo.core.api.PluralKeys;
import de.calbezo.core.api.StringKeys;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.FileStore;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public final class PushManager {

    /**
     * Set only through setListeners and shared by all calls; show reaches both resolvers through
     * createSummaryBuilder, so they must be set first or show throws a NullPointerException before
     * posting anything.
     */
    private static NotificationClickResolver clickResolver;
    private static NotificationDeleteResolver deleteResolver;
    private static RegistrationListener registrationListener;

    /**
     * Id of the channel group that ensureChannel puts each channel it creates or regroups into on
     * Android O and later.
     */
    private static final String DEFAULT_GROUP_ID = "default";
    /**
     * Group key shared by each per-post notification and the summary, so the system bundles them
     * under the summary.
     */
    private static final String GROUP_KEY = "de.calbezo.core.api.push.default";

    public interface NotificationDeleteResolver {
        Intent getDeleteIntent(Context context, long postId);
        Intent getDeleteAllIntent(Context context);
    }
    public interface RegistrationListener {
        void onRegister();
    }

    public interface NotificationClickResolver {
        Intent getSummaryClickIntent(Context context, long postId, String link, String title);
        Intent getClickIntent(Context context, String link);
    }

    /**
     * Channel used by every builder in this class; ensureChannel creates it on demand.
     */
    public static final String DEFAULT_CHANNEL_ID = "TMX_default";

    /**
     * File name under FileStore's base directory; getSoundFile combines the two.
     */
    public static final String SOUND_FILE_NAME = "push_sound";

    /**
     * Vibration patterns alternate wait and vibrate times in milliseconds, starting with a wait of
     * 0: the long one gives four 100 ms pulses separated by 150, 500 and 150 ms pauses, the short
     * one two 300 ms pulses with a 500 ms pause.
     */
    private static final long[] LONG_VIBRATION_PATTERN = new long[]{0, 100, 150, 100, 500, 100, 150, 100};
    private static final long[] SHORT_VIBRATION_PATTERN = new long[]{0, 300, 500, 300};

    /**
     * Downloads the image at url on the calling thread and sets it as the large icon; with
     * bigPicture it also becomes the expanded picture. Any failure, such as a malformed URL or an
     * I/O error, is only logged, leaving the builder without icon or style, and the connection is
     * closed in the finally block either way.
     */
    private static void loadLargeIcon(String url, NotificationCompat.Builder builder, boolean bigPicture, CharSequence contentTitle, CharSequence contentText) {
        HttpURLConnection connection = null;
        try {
            URL bigIconUrl = new URL(url);
            // Wrapping through Firebase Performance records the timing of this request; the result
            // is still used as an HttpURLConnection below.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(bigIconUrl.openConnection());
            connection.setDoInput(true);
            connection.connect();
            // decodeStream returns null for data it cannot decode, in which case a null large icon
            // is set.
            Bitmap largeIcon = BitmapFactory.decodeStream(connection.getInputStream());
            builder.setLargeIcon(largeIcon);
            if (bigPicture) {
                final NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(largeIcon);
                // Clearing the large icon in the expanded form keeps the picture from appearing
                // twice when the notification is opened.
                style.bigLargeIcon(null);
                style.setBigContentTitle(contentTitle);
                style.setSummaryText(contentText);
                builder.setStyle(style);
            }
        } catch (Exception e) {
            AppLog.logException("Could not load large icon", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Builds the individual post notification; sound, lights and vibration each depend on a stored
     * preference. The click PendingIntent uses contentTitle's hash as request code with
     * FLAG_UPDATE_CURRENT, so two notifications with the same title share one PendingIntent and
     * the later intent's extras replace the earlier ones.
     */
    private static NotificationCompat.Builder createBaseBuilder(Context context, CharSequence contentTitle, CharSequence contentText, int postId, @NonNull Intent resultIntent, Intent deleteIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID);
        builder.setSmallIcon(postId);
        builder.setColor(AppInfo.getColor(ColorKeys.notification_accent));
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setContentIntent(PendingIntent.getActivity(context, contentTitle.hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setAutoCancel(true);
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, deleteIntent, 0));
        builder.setGroup(GROUP_KEY);
        // Default sound is turned off only under the same condition createSoundPlayer checks,
        // custom sound on and file present, so either the system sound or the custom player plays,
        // not both.
        builder.setDefaults(Preferences.getBoolean(StringKeys.pref_push_custom_sound, false) && getSoundFile().exists() ? 0 : Notification.DEFAULT_SOUND);

        // Lights default to on when the preference is unset and blink 500 ms on, 2000 ms off.
        if (Preferences.getBoolean(StringKeys.pref_push_lights, true)) {
            final int notificationColor = getNotificationColor();
            builder.setLights(notificationColor, 500, 2000);
        }
        // Vibration defaults to off; the pattern depends on the app variant.
        final boolean vibrate = Preferences.getBoolean(StringKeys.pref_push_vibrate, false);
        if (vibrate) {
            builder.setVibrate(getVibrationPattern());
        }
        return builder;
    }

    /**
     * Uses the stored light color when the preference exists, otherwise the app's notification
     * light color. Color.parseColor accepts forms like #RRGGBB and throws IllegalArgumentException
     * for text it cannot parse, which ensureChannel catches but createBaseBuilder does not.
     */
    private static int getNotificationColor() {
        if (Preferences.containsKey(StringKeys.pref_push_light_color)) {
            return Color.parseColor(Preferences.getString(StringKeys.pref_push_light_color));
        } else {
            return AppInfo.getColor(ColorKeys.notification_light);
        }
    }

    public static NotificationClickResolver getClickResolver() {
        return clickResolver;
    }

    public static NotificationDeleteResolver getDeleteResolver() {
        return deleteResolver;
    }

    /**
     * Prepares a player for the custom notification sound, if enabled and present.
     * @param context Context
     */
    private static MediaPlayer createSoundPlayer(Context context) {
        // Returns null when the custom sound is off, the file is missing or preparation fails; a
        // player created before a failure is released. A returned player releases itself on
        // completion, so the caller only has to start it, or release it if it is never started.
        MediaPlayer player = null;
        MediaPlayer preparedPlayer = null;

        try {
            File soundFile = PushManager.getSoundFile();
            if (!Preferences.getBoolean(StringKeys.pref_push_custom_sound, false) || !soundFile.exists()) {
                return player;
            }

            preparedPlayer = new MediaPlayer();
            preparedPlayer.setDataSource(context, Uri.fromFile(soundFile));
            // Playing on the notification stream makes the sound follow the notification volume
            // rather than the media volume.
            preparedPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            preparedPlayer.setOnCompletionListener(MediaPlayer::release);
            // prepare is synchronous, so the file is loaded before show posts the notification and
            // starts playback.
            preparedPlayer.prepare();
            player = preparedPlayer;

        } catch (Exception e) {
            AppLog.logException("Preparing notification sound failed", e);
            if (preparedPlayer != null) {
                preparedPlayer.release();
            }
        }

        return player;
    }

    @Nullable
    public static RegistrationListener getRegistrationListener() {
        return registrationListener;
    }

    /**
     * @return location of the custom notification sound file
     */
    public static File getSoundFile() {
        // A new File object on each call; existence is checked by callers, not here.
        return new File(FileStore.getBaseDir(), SOUND_FILE_NAME);
    }

    /**
     * Builds the group summary: its title is the plural count text, its small icon comes from the
     * mainSummaryTextResId argument, and its lines come from posts via createInboxStyle. The
     * delete request code adds 42 to the click request code so the two PendingIntents stay
     * distinct. Both resolvers are dereferenced here, so setListeners must have run.
     */
    private static NotificationCompat.InboxStyle createSummaryBuilder(Context context, List<String> posts, CharSequence contentTitle, int mainSummaryTextResId, CharSequence mainSummaryText) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID);
        builder.setSmallIcon(mainSummaryTextResId);
        builder.setColor(AppInfo.getColor(ColorKeys.notification_accent));
        builder.setContentTitle(mainSummaryText);
        builder.setContentText(contentTitle);
        builder.setSubText(mainSummaryText);
        // The summary count text is passed to the click resolver as its link argument.
        Intent resultIntent = getClickResolver().getClickIntent(context, String.valueOf(mainSummaryText));
        builder.setContentIntent(PendingIntent.getActivity(context, contentTitle.hashCode() + posts.hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setGroup(GROUP_KEY);
        builder.setGroupSummary(true);
        builder.setAutoCancel(true);
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, contentTitle.hashCode()+42+posts.hashCode(), getDeleteResolver().getDeleteAllIntent(context), 0));

        return createInboxStyle(builder, posts);
    }

    /**
     * Adds one bullet line per post and replaces the builder's content text with the first post's
     * bullet line. For a null or empty list no lines are added and the content text set by the
     * caller stays.
     */
    private static NotificationCompat.InboxStyle createInboxStyle(NotificationCompat.Builder builder, List<String> posts) {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);

        if (posts != null && (posts == null || !posts.isEmpty())) {
            String first = posts.get(0);
            String firstTitle = Post.toHtml(first);
            if (!TextUtils.equals(firstTitle, first)) {
                builder.setContentText(new SpannableString(AppUtils.htmlToSpanned("\u2022 " + Post.toHtml(posts.get(0)))));
            } else {
                builder.setContentText("\u2022 " + posts.get(0));
            }
            for (String line : posts) {
                // Equal converted and raw text means there is no markup, so the line is added as
                // plain text; otherwise it is parsed into styled text.
                CharSequence linePreHtml = Post.toHtml(line);

                if (!TextUtils.equals(linePreHtml, line)) {
                    CharSequence post = new SpannableString(AppUtils.htmlToSpanned("\u2022 " + linePreHtml));
                    inboxStyle.addLine(post);
                } else {
                    inboxStyle.addLine("\u2022 " + line);
                }
            }
        }
        return inboxStyle;
    }

    private static long[] getVibrationPattern() {
        // Only the DEAL_DOCTOR variant gets the long pattern; all others get the short one.
        if (AppVariant.is(AppVariant.DEAL_DOCTOR)) {
            return LONG_VIBRATION_PATTERN;
        }

        return SHORT_VIBRATION_PATTERN;
    }

    /**
     * Returns false only if creating the channel threw.
     */
    public static boolean createDefaultChannel(Context context) {
        return ensureChannel(context, DEFAULT_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * Makes sure channelId exists in the default group and returns whether that succeeded. Before
     * Android O there are no channels, so it returns true at once. An existing channel is left as
     * is, except that one without a group gets the default group and is submitted again; its light
     * color and other settings are not refreshed from current preferences. Any exception is logged
     * and yields false.
     */
    public static boolean ensureChannel(Context context, String channelId, int importance) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        NotificationManager manager;
        try {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = manager.getNotificationChannel(channelId);

            if (channel != null) {
                if (channel.getGroup() == null) {
                    manager.createNotificationChannelGroup(new NotificationChannelGroup(DEFAULT_GROUP_ID, context.getString(StringKeys.notification_channel_group)));
                    channel.setGroup(DEFAULT_GROUP_ID);
                    manager.createNotificationChannel(channel);
                }
                return true;
            }

            // The group is created before the channel that refers to it.
            manager.createNotificationChannelGroup(new NotificationChannelGroup(DEFAULT_GROUP_ID, context.getString(StringKeys.notification_channel_group)));


            channel = new NotificationChannel(
                    channelId,
                    context.getString(StringKeys.notification_channel_name),
                    importance
            );
            channel.setVibrationPattern(getVibrationPattern());
            channel.enableVibration(false);
            // The light color is read from preferences only here, when the channel is first
            // created.
            channel.setLightColor(getNotificationColor());
            channel.enableLights(true);
            channel.setGroup(DEFAULT_GROUP_ID);
            manager.createNotificationChannel(channel);

        } catch (Exception e) {
            AppLog.logException("Failed to create notification channel" + channelId, e);
            return false;
        }

        return true;
    }

    /**
     * Defaults to true when the preference was never set.
     */
    public static boolean isPushEnabled() {
        return Preferences.getBoolean(StringKeys.pref_push_enabled, true);
    }

    /**
     * @param context context
     * @return TRUE if push notifications are enabled
     */
    static boolean isPushEnabled(final Context context) {
        // Same preference and default as the no-argument version, but read through the given
        // context.
        return Preferences.getDefaultBoolean(context, StringKeys.pref_push_enabled, true);
    }

    /**
     * Returns converted unchanged when conversion left the text as it was, otherwise parses it as
     * HTML into styled text.
     */
    private static CharSequence toDisplayText(final String raw, final String converted) {
        if (TextUtils.equals(raw, converted)) {
            return converted;
        } else {
            return new SpannableString(AppUtils.htmlToSpanned(converted));
        }
    }

    /**
     * Replaces all three shared listeners at once; passing null for a resolver makes show fail
     * when it reaches createSummaryBuilder.
     */
    public static void setListeners(RegistrationListener registrationListener, NotificationClickResolver clickResolver, NotificationDeleteResolver deleteResolver) {
        PushManager.registrationListener = registrationListener;
        PushManager.clickResolver = clickResolver;
        PushManager.deleteResolver = deleteResolver;
    }

    /**
     * Posts the notification for a new post and refreshes the group summary, returning false if
     * the channel is unavailable or posting throws. It blocks while an image downloads and the
     * sound is prepared. With no allPostsContentText the title is the singular count text and the
     * body the post text; otherwise the post text becomes the title and allPostsContentText the
     * body.
     */
    public static boolean show(final Context context, Intent resultIntent, Intent deleteIntent, String newPostContentText, String allPostsContentText, String bigIconUrl, String pictureUrl, int postId, int postCount) {
        if (!ensureChannel(context, PushManager.DEFAULT_CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT)) {
            return false;
        }

        CharSequence contentTitle;
        CharSequence contentText;
        // The post text is converted once and reused as title or body depending on the branch
        // below.
        final CharSequence newPostContentTextDisplay = toDisplayText(newPostContentText, Post.toHtml(newPostContentText));
        if (TextUtils.isEmpty(allPostsContentText)) {
            contentTitle = context.getResources().getQuantityString(PluralKeys.notification_title, 1, 1);
            contentText = newPostContentTextDisplay;
        } else {
            contentTitle = newPostContentTextDisplay;
            contentText = allPostsContentText;
        }

        NotificationCompat.Builder builder = createBaseBuilder(context, contentTitle, contentText, postId, resultIntent, deleteIntent);

        // A picture URL takes precedence and becomes both expanded picture and icon; only without
        // one is bigIconUrl used, as a plain large icon with the full text shown when expanded.
        if (pictureUrl != null) {
            loadLargeIcon(pictureUrl, builder, true, contentTitle, contentText);
        } else if (bigIconUrl != null) {
            loadLargeIcon(bigIconUrl, builder, false, null, null);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(contentText);
            builder.setStyle(style);
        }

        // Summary lines come from stored posts, and the quantity string uses postCount, so a count
        // of 3 selects the plural form formatted with 3.
        List<String> newPostPreview = PostDao.getNotificationLines();
        NotificationCompat.Style summaryBuilder = createSummaryBuilder(context, newPostPreview, contentText, postId, context.getResources().getQuantityString(PluralKeys.notification_title, postCount, postCount));

        MediaPlayer player = createSoundPlayer(context);

        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);

            // The per-post id is the hash of the post text, so a post with the same text replaces
            // its earlier notification instead of adding one. With one post the summary is only
            // posted on Android N and later, where grouped notifications bundle under it.
            if (postCount == 1) {
                manager.notify(newPostContentText.hashCode(), builder.build());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    manager.notify(
                            0, // we always bump the summary as we use one summary for all notifications
                            summaryBuilder.build()
                    );
                }
            } else if (postCount > 1) {
                // With several posts, versions before N show only the summary with its inbox
                // lines, while N and later also show each post bundled under it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    manager.notify(
                            newPostContentText.hashCode(),
                            builder.build()
                    );
                }
                manager.notify(
                        0,
                        summaryBuilder.build()
                );
            }

            // The sound starts only after posting ran without error; this also happens when
            // postCount is 0 or less and nothing was posted.
            if (player != null) {
                player.start();
            }

            return true;
        } catch (Exception e) {
            AppLog.logException("Notification failed", e);
            // The player was never started, so its completion listener never fires and it has to
            // be released here.
            if (player != null) {
                player.release();
            }
            return false;
        }
    }

    /**
     * Cancels alarm and clears all notifications.
     *
     * @param clearData delete all post data associated with push
     */
    public static void cancelNotifications(@NonNull Context context, boolean clearData) {
        try {
            // Cancels any alarm whose PendingIntent equals one built from this intent with request
            // code 0; equality compares the intent's component, action and data, not its extras.
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent pushIntent = new Intent(context, PushHandlerService.class);
            PendingIntent pi = PendingIntent.getService(context, 0, pushIntent, 0);
            am.cancel(pi);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } catch (Exception e) {
            // Failures are only logged, so post data is still cleared when requested.
            AppLog.logException(e);
        }

        if (clearData) {
            PostDao.clearAll();
        }
    }
}
