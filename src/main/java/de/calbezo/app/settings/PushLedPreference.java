/*
 * Provides a switch preference for the notification LED whose summary names the chosen color and
 * is tinted with it. The color is stored as a hex string in Prefs and falls back to the color
 * resource when nothing is saved. Turning the switch on, or clicking it while it is on, opens a
 * color picker. Picking a color saves it and re-runs setChecked(true) to refresh the summary.
 * Turning it off deletes the saved color, so the next read gives the default again.
 */
package de.calbezo.app.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pes.androidmaterialcolorpickerdialog.ColorPicker;
import com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback;

import de.calbezo.app.R;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.base.TrackingEvent;
import de.calbezo.core.ui.preference.SwitchPreference;

public class PushLedPreference extends SwitchPreference implements ColorPickerCallback {

    /**
     * Kept so that onColorChosen can dismiss the same dialog that showColorPicker opened.
     */
    private ColorPicker colorDialog;
    /**
     * Stays null until the view is bound, so setChecked checks it before tinting.
     */
    private TextView summaryView;

    public PushLedPreference(Context context) {
        super(context);
    }

    public PushLedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(value = 21) public PushLedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(value = 21) public PushLedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns the stored color, or the default while none is saved, which is the case after the
     * switch is turned off.
     */
    public static String getSavedColorHex() {
        return Prefs.getString(R.string.key_push_led_color, getDefaultColorHex());
    }

    /**
     * Integer.toHexString prints all eight ARGB digits of an opaque color, so 0xFFFF0000 becomes
     * "#ffff0000". Color.parseColor accepts that form.
     */
    public static String getDefaultColorHex() {
        return "#" + Integer.toHexString(AppInfo.getColor(R.color.led));
    }

    @Override protected void onBindView(View view) {
        super.onBindView(view);
        summaryView = view.findViewById(android.R.id.summary);
        if (isChecked()) {
            // The tint is applied only while checked, so a switched-off LED shows its summary in
            // the normal text color.
            summaryView.setTextColor(Color.parseColor(getSavedColorHex()));
        }
    }

    /**
     * While the switch is on, a click lets the user pick a new color instead of running the base
     * click handling.
     */
    @Override protected void onClick() {
        if (isChecked()) {
            showColorPicker();
        } else {
            super.onClick();
        }
    }

    @Override public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (!checked) {
            Prefs.remove(R.string.key_push_led_color);
            setSummary(null);
        } else {
            String custom = getSavedColorHex();
            // The summary reads "default" only when the saved string is exactly equal to the
            // default hex string. Otherwise it reads "custom".
            setSummary(custom.equals(getDefaultColorHex()) ? R.string.settings_push_led_default : R.string.settings_push_led_custom);
            // setChecked can run before onBindView, and then there is no view yet to tint.
            if (summaryView != null) {
                summaryView.setTextColor(Color.parseColor(custom));
            }
        }
    }

    /**
     * The picker opens only when the change listener accepts the new value and that value is true.
     * Turning the switch off never opens it.
     */
    @Override protected boolean callChangeListener(Object newValue) {
        boolean changed = super.callChangeListener(newValue);
        if (changed && newValue == Boolean.TRUE) {
            showColorPicker();
        }
        return changed;
    }

    private void showColorPicker() {
        // The saved color is split into red, green and blue so the picker opens on the current
        // color.
        int color = Color.parseColor(getSavedColorHex());
        colorDialog = new ColorPicker((Activity)getContext(), Color.red(color), Color.green(color), Color.blue(color));
        colorDialog.setCallback(this);
        colorDialog.show();
    }

    /**
     * The color is saved before setChecked(true), so setChecked reads the new value for the
     * summary and the tint.
     */
    @Override public void onColorChosen(int rgb) {
        String hex = AppInfo.formatHexColor(rgb);
        TrackingEvent.SETTINGS_PUSH_LED.track(hex);
        Prefs.putString(R.string.key_push_led_color, hex);
        setChecked(true);
        colorDialog.dismiss();
    }

    @Override protected boolean useAccentTint() {
        return true;
    }
}
