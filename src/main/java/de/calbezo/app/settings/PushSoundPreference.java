/*
 * Provides a switch preference for a custom notification sound chosen through a ringtone picker.
 * The chosen sound is imported into a local sound file, previewed with a MediaPlayer, and its
 * title is stored in Prefs as the summary. The hosting activity must forward onActivityResult to
 * onRingtonePicked and call releasePlayer when it pauses. If no sound file exists after a failed
 * or cancelled pick, the switch is turned off. Turning it off deletes the file and the stored
 * title.
 */
package de.calbezo.app.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;

import de.calbezo.app.R;
import de.calbezo.core.api.push.PushNotifier;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.FileStore;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.RingtonePicker;
import de.calbezo.core.base.ToastHelper;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.preference.SwitchPreference;

public class PushSoundPreference extends SwitchPreference {

    /**
     * Plays the preview of the last picked sound until releasePlayer stops it.
     */
    private MediaPlayer player;

    public PushSoundPreference(Context context) {
        super(context);
    }

    public PushSoundPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(value = 21) public PushSoundPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(value = 21) public PushSoundPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * While the switch is on, a click picks a new sound instead of running the base click
     * handling.
     */
    @Override protected void onClick() {
        if (isChecked()) {
            openRingtonePicker();
        } else {
            super.onClick();
        }
    }

    @Override public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Turning the switch off deletes the imported sound file and its title. The summary set
        // below then reads from the removed key.
        if (!checked) {
            setSummary(null);
            FileStore.deleteRecursive(PushNotifier.getSoundFile());
            Prefs.remove(R.string.key_push_sound_title);
        }
        setSummary(Prefs.getString(R.string.key_push_sound_title));
    }

    /**
     * The picker opens only when the switch is accepted as on and no sound file exists yet.
     * Re-enabling with an existing file reuses that file.
     */
    @Override protected boolean callChangeListener(Object newValue) {
        boolean changed = super.callChangeListener(newValue);
        if (changed && newValue == Boolean.TRUE && !PushNotifier.getSoundFile().exists()) {
            openRingtonePicker();
        }
        return changed;
    }

    private void openRingtonePicker() {
        // The hosting context is cast to an Activity, so this preference works only inside an
        // activity.
        RingtonePicker.pickRingtone((Activity)getContext(), RingtoneManager.TYPE_NOTIFICATION);
    }

    public void onRingtonePicked(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored entirely.
        if (requestCode == 89) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The system picker returns the URI as an extra. Other pickers return it as
                    // the intent data.
                    boolean platformPicker = data.hasExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Uri uri = platformPicker ? data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) : data.getData();
                    // MediaPlayer.create returns null when the URI cannot be played. That case is
                    // treated as an error below.
                    player = MediaPlayer.create(getContext(), uri);
                    if (player != null) {
                        player.start();
                        RingtonePicker.importRingtone(uri, "push_sound", getContext(), platformPicker);
                        // Determine title and save
                        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                        String title;
                        try {
                            metaRetriever.setDataSource(getContext(), uri);
                            if (platformPicker) {
                                // Titles from the system picker come from RingtoneManager. Other
                                // files use their metadata title, which may be null.
                                title = RingtoneManager.getRingtone(getContext(), uri).getTitle(getContext());
                            } else {
                                title = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                            }
                        } finally {
                            metaRetriever.release();
                        }
                        if (title == null) {
                            title = uri.toString().replaceAll(".*?/", "").replaceAll(".*?%2F", "");
                        }
                        Prefs.putString(R.string.key_push_sound_title, title);
                        setSummary(title);
                        TrackingEvent.SETTINGS_PUSH_SOUND.track(title);
                    } else {
                        resetIfMissing();
                        ToastHelper.showToast(getContext(), R.string.app_error_audio);
                    }
                } catch (Exception e) {
                    // Any failure while reading or importing is logged, and the user sees the same
                    // audio error toast as when playback fails.
                    AppLog.logException(e);
                    resetIfMissing();
                    ToastHelper.showToast(getContext(), R.string.app_error_audio);
                }
            } else {
                // A cancelled pick keeps the switch on only if a sound was imported earlier.
                resetIfMissing();
            }
        }
    }

    /**
     * Turning the switch off also deletes the file. That is why this runs only when no file
     * exists.
     */
    private void resetIfMissing() {
        if (!PushNotifier.getSoundFile().exists()) setChecked(false);
    }

    /**
     * Safe to call repeatedly, because the player is nulled after release.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override protected boolean useAccentTint() {
        return true;
    }
}
