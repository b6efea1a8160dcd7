/*
 * Turns a Date into display text, either as a relative phrase taken from string and plural
 * resources or through a fixed date pattern. relativeTo records how far now is from the date in
 * local minutes, hours and days, and formatSmartWithCase reads those differences to choose a
 * phrase, falling back to a Format constant otherwise. Each Format builds its SimpleDateFormat
 * once, when the enum is first used, with AppInfo's locale. The static timeSuffixEnabled flag is
 * switched on by enableTimeSuffix, is never switched off here, and changes all later DATE_TIME
 * output.
 */
package de.calbezo.core.base;

import android.os.Build;

import de.calbezo.core.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class DateFormatter {

	//**********************************************************************************************
	// Local date
	//**********************************************************************************************

	/**
	 * Converts the time of <code>date</code> to a local time (in milliseconds).<br/>
	 * <br/>
	 * GMT time + the "local time offset"
	 *
	 * @return Local time in milliseconds
	 */
	public static long toLocalMillis(Date date) {
		TimeZone tz = TimeZone.getDefault();

		// A time zone can have more than one offset: daylight saving time
		long gmtOffset = tz.getOffset(date.getTime());

		// Adding the offset makes whole-unit divisions of the result fall on local boundaries,
		// e.g. in UTC+1 an instant at 23:30 UTC counts as 00:30 of the next day in toLocalDays.
		return date.getTime() + gmtOffset;
	}

	/**
	 * These are counts of whole local units since the epoch, so the difference of two counts
	 * measures boundaries crossed, not elapsed time: 23:59 and 00:01 on the next day differ by one
	 * day and two minutes.
	 */
	public static int toLocalMinutes(Date date) {
		return (int) TimeUnit.MILLISECONDS.toMinutes(toLocalMillis(date));
	}

	public static int toLocalHours(Date date) {
		return (int) TimeUnit.MILLISECONDS.toHours(toLocalMillis(date));
	}

	public static int toLocalDays(Date date) {
		return (int) TimeUnit.MILLISECONDS.toDays(toLocalMillis(date));
	}

	//**********************************************************************************************
	// Smart formatter
	//**********************************************************************************************

	/**
	 * Converts the values of <code>date</code> into a formatted value with first letter capitalized.
	 *
	 * @return The date as string or <code>null</code> if the date is <code>null</code>.
	 */
	public static String formatSmart(Date date, Format format) {
		return formatSmartWithCase(date, format, true);
	}

	/**
	 * Converts the values of <code>date</code> into a formatted value.
	 *
	 * @return The date as string or <code>null</code> if the date is <code>null</code>.
	 */
	public static String formatSmartWithCase(Date date, Format format, boolean firstLetterCapitalized) {
		String dateString;
		DateFormatter smartDate;

		smartDate = DateFormatter.relativeTo(date);
		if (smartDate != null) {
			// Branch order decides the phrase. A future date gives a negative difference and lands
			// here, anything under an hour uses minutes, and hour phrases apply only to DATE and
			// WEEK_DATE.
			if (smartDate.minuteDiff <= 0) {
				dateString = AppInfo.getResources().getString(R.string.time_smart_minute_zero);
				dateString = changeFirstLetterCase(dateString, firstLetterCapitalized);

			} else if (smartDate.minuteDiff < 60) {
				dateString = AppInfo.getResources().getQuantityString(R.plurals.time_smart_minute, smartDate.minuteDiff, smartDate.minuteDiff);
				dateString = changeFirstLetterCase(dateString, firstLetterCapitalized);

			} else if (smartDate.hourDiff < 24 && (format == Format.DATE || format == Format.WEEK_DATE)) {
				dateString = AppInfo.getResources().getQuantityString(R.plurals.time_smart_hour, smartDate.hourDiff, smartDate.hourDiff);
				dateString = changeFirstLetterCase(dateString, firstLetterCapitalized);

			} else if (smartDate.dayDiff == 1 && format == Format.DATE_TIME) {
				dateString = AppInfo.getResources().getString(R.string.yesterday_at, Format.TIME.format(smartDate.date));
				dateString = changeFirstLetterCase(dateString, firstLetterCapitalized);

			} else if (smartDate.dayDiff < 7 && format != Format.DATE_TIME) {
				dateString = AppInfo.getResources().getQuantityString(R.plurals.time_smart_day, smartDate.dayDiff, smartDate.dayDiff);
				dateString = changeFirstLetterCase(dateString, firstLetterCapitalized);

			} else if (smartDate.dayDiff == 7 && format != Format.DATE_TIME) {
				dateString = AppInfo.getResources().getString(R.string.one_week_ago);
				dateString = changeFirstLetterCase(dateString, firstLetterCapitalized);

			} else {
				dateString = format.format(smartDate.date, firstLetterCapitalized);
			}
		} else {
			dateString = null;
		}

		return dateString;
	}

	/**
	 * Filled only by relativeTo. Each difference is now's local count minus the date's, so all
	 * three are negative for future dates.
	 */
	private Date date;
	private int minuteDiff;
	private int hourDiff;
	private int dayDiff;

	private DateFormatter() {
		// Hidden
	}

	public static DateFormatter relativeTo(Date date) {
		DateFormatter dateFormatter = null;

		if (date != null) {
			dateFormatter = new DateFormatter();

			Date now = new Date();

			dateFormatter.date = date;
			dateFormatter.dayDiff = DateFormatter.toLocalDays(now) - DateFormatter.toLocalDays(date);
			dateFormatter.hourDiff = DateFormatter.toLocalHours(now) - DateFormatter.toLocalHours(date);
			dateFormatter.minuteDiff = DateFormatter.toLocalMinutes(now) - DateFormatter.toLocalMinutes(date);
		}

		return dateFormatter;
	}

	/**
	 * Needs a non-empty string, because substring(0, 1) throws on an empty one. The case change
	 * follows the default locale.
	 */
	static String changeFirstLetterCase(String in, boolean upperCase) {
		if (upperCase) {
			return in.substring(0, 1).toUpperCase() + in.substring(1);
		} else {
			return in.substring(0, 1).toLowerCase() + in.substring(1);
		}
	}

	//**********************************************************************************************
	// Time suffix
	//**********************************************************************************************

	private static boolean timeSuffixEnabled;

	/**
	 * Static and one-way, so every later DATE_TIME format in the process gets the suffix.
	 */
	public static void enableTimeSuffix() {
		timeSuffixEnabled = true;
	}

	//**********************************************************************************************
	// Format enum
	//**********************************************************************************************

	public enum Format {
		TIME("HH:mm"),
		MONTH("MMM yyyy"),
		DATE("dd.MM.yyyy"),
		WEEK_DATE("EEEE, dd.MM.yyyy"),
		DATE_TIME("dd.MM.yyyy, HH:mm");

		private final DateFormat dateFormat;

		Format(String pattern) {
			// From API 18 the pattern is treated as a skeleton and reordered for the locale, so
			// "dd.MM.yyyy" may come out in another order; older versions use it literally.
			if (Build.VERSION.SDK_INT >= 18) {
				pattern =  android.text.format.DateFormat.getBestDateTimePattern(AppInfo.getLocale(), pattern);
			}
			this.dateFormat = new SimpleDateFormat(pattern, AppInfo.getLocale());
		}

		public String format(Date date) {
			return this.format(date, true);
		}

		public String format(Date date, boolean firstLetterCapitalized) {
			String formatted;

			// A null date gives null rather than an exception.
			if (date == null) {
				formatted = null;
			} else {
				formatted = this.dateFormat.format(date);

				// DATE_TIME can get the suffix and only WEEK_DATE is capitalized, because in some
				// locales its leading weekday name starts in lowercase.
				if (this == Format.DATE_TIME && timeSuffixEnabled) {
					String timeSuffix = AppInfo.getResources().getString(R.string.time);
					formatted = formatted + " " + timeSuffix;
				} else if (this == Format.WEEK_DATE && firstLetterCapitalized) {
					formatted = changeFirstLetterCase(formatted, true);
				}
			}

			return formatted;
		}
	}
}
