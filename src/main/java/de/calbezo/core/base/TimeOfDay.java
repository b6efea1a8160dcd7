package de.calbezo.core.base;

import java.util.Locale;

/**
 * Class to hold time of day, only hours and minutes
 */
public class TimeOfDay {
	public static final String HOUR_SUFFIX = ":00";
	public int hour;
	public int minute;

	public static String format(int hour, int minute) {
		return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
	}

	@Override
	public String toString() {
		return format(hour, minute);
	}
}
