/*
 * Checkbox preference whose checked state also switches anonymous tracking on or off.
 */
package de.calbezo.core.ui.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import de.calbezo.core.base.TrackingEvent;

public class AnonymousTrackingCheckBoxPreference extends CheckBoxPreference {

    public AnonymousTrackingCheckBoxPreference(Context context) {
        super(context);
    }

    public AnonymousTrackingCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnonymousTrackingCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(value = 21)
    public AnonymousTrackingCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setChecked(boolean checked) {
        // The value is stored first and then forwarded to TrackingEvent on every setChecked call.
        // That includes the initial value the framework restores from stored preferences, so
        // tracking follows the saved setting once the preference loads.
        super.setChecked(checked);
        TrackingEvent.setAnonymousTrackingEnabled(checked);
    }
}
