/*
 * A dialog preference that edits a time of day with a 24-hour TimePicker and stores it as a
 * string. The stored string is parsed into the hour and minute fields when the initial value is
 * set. Those fields seed the picker each time the dialog is bound. On OK, a changed time is
 * formatted with TimeOfDay.format and offered to the change listener; if the listener accepts it,
 * the value is persisted and shown as the summary.
 */
package de.calbezo.app.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import de.calbezo.core.base.TimeOfDay;
import de.calbezo.core.ui.preference.AlertDialogPreference;

public class TimePreference extends AlertDialogPreference {

	private TimePicker picker;
	private int hour, minute;

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupButtons(context);
	}

	public TimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupButtons(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TimePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setupButtons(context);
	}

	private void setupButtons(Context context) {
		setPositiveButtonText(context.getString(android.R.string.ok));
		setNegativeButtonText(context.getString(android.R.string.cancel));
	}

	@Override
	protected View onCreateDialogView() {
		picker = new TimePicker(getContext());
		picker.setIs24HourView(true);
		return picker;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// setCurrentHour and setCurrentMinute are used below API 23 (M), which lacks setHour and
		// setMinute.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			picker.setCurrentHour(hour);
			picker.setCurrentMinute(minute);
		} else {
			picker.setHour(hour);
			picker.setMinute(minute);
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			int hour, minute;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				hour = picker.getCurrentHour();
				minute = picker.getCurrentMinute();
			} else {
				hour = picker.getHour();
				minute = picker.getMinute();
			}
			// An unchanged time skips the listener, the summary and persistence.
			if (hour != this.hour || minute != this.minute) {
				this.hour = hour;
				this.minute = minute;
				String value = TimeOfDay.format(hour, minute);
				if (callChangeListener(value)) {
					setSummary(value);
					persistString(value);
				}
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The default value is read from XML as a string in the same colon format.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		String value;
		if (restoreValue) {
			// Falls back to "00:00" when there is no default to pass to the persisted lookup.
			if (defaultValue == null) {
				value = getPersistedString("00:00");
			} else {
				value = getPersistedString(defaultValue.toString());
			}
		} else {
			// When nothing is restored, defaultValue must be non-null, since toString is called on
			// it directly.
			value = defaultValue.toString();
		}
		setSummary(value);
		this.hour = parseHour(value);
		this.minute = parseMinute(value);
	}

	public String getTimeString() {
		return TimeOfDay.format(hour, minute);
	}

	public static int parseHour(String timeString) {
		// Splits at the colon: "07:30" gives 7 here and 30 from parseMinute. Text without a colon
		// makes index 1 in parseMinute out of range.
		return Integer.parseInt(timeString.split(":")[0]);
	}

	public static int parseMinute(String timeString) {
		return Integer.parseInt(timeString.split(":")[1]);
	}

	@Override
	protected boolean useAccentTint() {
		return true;
	}
}
