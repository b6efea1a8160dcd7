/*
 * Lets the user pick a sound from a chooser that combines any audio content provider with the
 * system ringtone picker, then copies a chosen Uri into a local file. pickRingtone starts the
 * chooser, and the activity's result handler is expected to check RINGTONE_REQUEST_CODE and pass
 * the returned Uri to importRingtone. When asked to, importRingtone stores the source Uri under
 * LAST_RINGTONE_KEY, and the next picker opens with it preselected.
 */
package de.calbezo.core.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcelable;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public final class RingtonePicker {

    /**
     * Callers must compare onActivityResult request codes against this value.
     */
    public static final int RINGTONE_REQUEST_CODE = 0x59;

    private static final String AUDIO_MIME_TYPE = "audio/*";
    private static final String LAST_RINGTONE_KEY = "audio_provider_key_last_selected_ringtone";


    public static void pickRingtone(Activity activity, int ringtoneType) {
        activity.startActivityForResult(createRingtonePickerIntent(activity, ringtoneType), RINGTONE_REQUEST_CODE);
    }

    private static Intent createRingtonePickerIntent(Context context, int ringtoneType) {
        Intent audioIntent = new Intent(Intent.ACTION_GET_CONTENT);
        audioIntent.setType(AUDIO_MIME_TYPE);
        audioIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        // The chooser lists audio content apps. The ringtone picker is added through
        // EXTRA_INITIAL_INTENTS so it appears as an extra entry.
        final Intent chooser = Intent.createChooser(audioIntent, context.getString(AppResources.StringIds.audio_selection));
        List<Intent> extraIntents = new ArrayList<>();

        final Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
        // Preselects the last persisted source Uri. With no stored key, null is passed and the
        // picker starts without a selection.
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Prefs.contains(LAST_RINGTONE_KEY) ? AppUtils.parseUri(Prefs.getDefaultPrefs().getString(LAST_RINGTONE_KEY, null)) : null);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(ringtoneType));
        extraIntents.add(ringtoneIntent);

        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new Parcelable[0]));
        return chooser;
    }

    @SuppressLint("CommitPrefEdits")
    public static Uri importRingtone(Uri uri, String name, Context context, boolean persistSelection) throws FileNotFoundException {
        // openInputStream throws FileNotFoundException when the Uri cannot be opened, before any
        // file is written. The returned Uri points to the local copy, not to the source.
        Uri newUri = Uri.fromFile(FileStore.writeStream(context.getContentResolver().openInputStream(uri), name));
        if (persistSelection) {
            // Stores the source Uri, not the copy, because this value seeds the picker's
            // existing-Uri extra.
            Prefs.getDefaultEditor().putString(LAST_RINGTONE_KEY, uri.toString()).apply();
        }
        return newUri;
    }

}
