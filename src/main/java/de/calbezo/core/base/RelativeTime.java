/*
 * Turns a date into a phrase relative to now, such as minutes, hours or days ago or ahead, using
 * string and plural resources. When no phrase fits, it falls back to an absolute format from
 * DateStyle. fromDate stores the differences between now's and the date's whole minute, hour, day
 * and week counts. formatRelative then picks a phrase from the sign and size of those differences
 * and the requested style. DateStyle formats read AppInfo's locale, so AppInfo must be initialised
 * before DateStyle is first used.
 */
package de.calbezo.core.base;

import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Formats dates relative to now. Minutes, hours, days and weeks are counted on the local time,
 * using the default time zone's offset.
 */
public final class RelativeTime
{
	private int weeksAgo;
	private int daysAgo;
	private int hoursAgo;
	private int minutesAgo;
	private Date date;
	/**
	 * Static switch shared by all callers; once set by enableTimeSuffix it stays on and makes
	 * every DATE_TIME format append the time string.
	 */
	private static boolean showTime;

	private RelativeTime()
	{
	}

	/**
	 * The offset is taken at the date's own instant, so dates on either side of a daylight saving
	 * change get different offsets.
	 */
	public static long toLocalMillis(final Date date)
		{ return date.getTime() + TimeZone.getDefault().getOffset(date.getTime()); }

	public static int toMinutes(final Date date)
		{ return (int) TimeUnit.MILLISECONDS.toMinutes(toLocalMillis(date)); }

	public static int toHours(final Date date)
		{ return (int) TimeUnit.MILLISECONDS.toHours(toLocalMillis(date)); }

	public static int toDays(final Date date)
		{ return (int) TimeUnit.MILLISECONDS.toDays(toLocalMillis(date)); }

	/**
	 * Weeks are blocks of seven epoch days, not aligned to a locale's first weekday, so two dates
	 * one day apart can fall in different weeks.
	 */
	public static int toWeeks(final Date date)
		{ return toDays(date) / 7; }

	/**
	 * This provides easily customized receding dates, ranging from minutes to weeks.
	 */
	public static String formatRelative(final Date raw, final DateStyle timeStyle, final boolean caseUpper)
	{
		// The differences count boundaries crossed, not elapsed time: 23:59 yesterday against
		// 00:01 today gives minutesAgo 2, hoursAgo 1 and daysAgo 1.
		RelativeTime date = fromDate(raw);
		if(date == null)
			return null;

		// A negative minutesAgo means the date lies ahead. The checks below mirror the past branch
		// using absolute values: 30 minutes ahead gives the in-minute plural with 30.
		if(date.minutesAgo < 0)
		{
			if(Math.abs(date.minutesAgo) < 60)
				return changeFirstCase(AppInfo.getResources().getQuantityString(AppResources.PluralIds.time_smart_in_minute, Math.abs(date.minutesAgo), Math.abs(date.minutesAgo)), caseUpper);

			if(Math.abs(date.hoursAgo) < 24 && (timeStyle == DateStyle.DATE || timeStyle == DateStyle.WEEK_DATE))
				return changeFirstCase(AppInfo.getResources().getQuantityString(AppResources.PluralIds.time_smart_in_hour, Math.abs(date.hoursAgo), Math.abs(date.hoursAgo)), caseUpper);

			if(Math.abs(date.daysAgo) == 1 && timeStyle == DateStyle.DATE_TIME)
				return changeFirstCase(AppInfo.getResources().getString(AppResources.StringIds.tomorrow_at, DateStyle.TIME.format(date.date)), caseUpper);

			// For non-negative day counts, seven days ahead spans exactly one seven-day block, so
			// weeksAgo is -1 and the plural gets 1.
			if(Math.abs(date.daysAgo) == 7 && timeStyle != DateStyle.DATE_TIME)
				return changeFirstCase(AppInfo.getResources().getQuantityString(AppResources.PluralIds.time_smart_in_week, Math.abs(date.weeksAgo), Math.abs(date.weeksAgo)), caseUpper);

			if(Math.abs(date.daysAgo) < 7 && timeStyle != DateStyle.DATE_TIME)
				return changeFirstCase(AppInfo.getResources().getQuantityString(AppResources.PluralIds.time_smart_in_day, Math.abs(date.daysAgo), Math.abs(date.daysAgo)), caseUpper);

			return timeStyle.format(date.date, caseUpper);
		}
		else if(date.minutesAgo == 0)
			return changeFirstCase(AppInfo.getResources().getString(AppResources.StringIds.time_smart_ago_minute_zero), caseUpper);
		// Example with DATE_TIME, 3 hours ago on the same day: 180 fails this test, the hour test
		// needs DATE or WEEK_DATE, and daysAgo is 0, not 1. The day tests exclude DATE_TIME, so
		// the absolute date and time is returned.
		if(date.minutesAgo < 60)
			return changeFirstCase(AppInfo.getResources().getQuantityString(AppResources.PluralIds.time_smart_ago_minute, date.minutesAgo, date.minutesAgo), caseUpper);

		if(date.hoursAgo < 24 && (timeStyle == DateStyle.DATE || timeStyle == DateStyle.WEEK_DATE))
			return changeFirstCase(AppInfo.getResources().getQuantityString(AppResources.PluralIds.time_smart_ago_hour, date.hoursAgo, date.hoursAgo), caseUpper);

		if(date.daysAgo == 1 && timeStyle == DateStyle.DATE_TIME)
			return changeFirstCase(AppInfo.getResources().getString(AppResources.StringIds.yesterday_at, DateStyle.TIME.format(date.date)), caseUpper);

		// Styles such as TIME and MONTH skip the hour test and reach this one, so 3 hours ago on
		// the same day gives the day plural with 0.
		if(date.daysAgo < 7 && timeStyle != DateStyle.DATE_TIME)
			return changeFirstCase(AppInfo.getResources().getQuantityString(AppResources.PluralIds.time_smart_ago_day, date.daysAgo, date.daysAgo), caseUpper);

		if(date.daysAgo == 7 && timeStyle != DateStyle.DATE_TIME)
			return changeFirstCase(AppInfo.getResources().getString(AppResources.StringIds.one_week_ago), caseUpper);

		return timeStyle.format(date.date, caseUpper);
	}

	public static RelativeTime fromDate(final Date date)
	{
		if(date != null)
		{
			RelativeTime relativeTime = new RelativeTime();
			// now is read once so all four differences refer to the same instant.
			Date now = new Date();

			relativeTime.date = date;
			relativeTime.weeksAgo = toWeeks(now) - toWeeks(date);
			relativeTime.daysAgo = toDays(now) - toDays(date);
			relativeTime.hoursAgo = toHours(now) - toHours(date);
			relativeTime.minutesAgo = toMinutes(now) - toMinutes(date);

			return relativeTime;
		}
		return null;
	}

	public static String formatRelative(final Date date, final DateStyle timeStyle)
		{ return formatRelative(date, timeStyle, true); }

	static String changeFirstCase(String str, final boolean caseUpper)
	{
		// str must have at least one character; the case change uses the default locale.
		if(caseUpper)
			return str.substring(0, 1).toUpperCase() + str.substring(1);
		else
			return str.substring(0, 1).toLowerCase() + str.substring(1);
	}

	public static void enableTimeSuffix()
		{ showTime = true; }

	public enum DateStyle
	{
		TIME("HH:mm"),
		MONTH("MMM yyyy"),
		MONTH_LONG("MMMM yyyy"),
		DATE("dd.MM.yyyy"),
		WEEK_DATE("EEEE, dd.MM.yyyy"),
		DATE_TIME("dd.MM.yyyy, HH:mm");

		private final DateFormat dateFormat;

		/**
		 * Runs once per constant when the enum loads, so the locale read from AppInfo is fixed
		 * from then on. On API 18 and later the format acts as a skeleton reordered for that
		 * locale, so dd.MM.yyyy may print in another field order.
		 */
		DateStyle(final String format)
		{
			String pattern = format;
			if(Build.VERSION.SDK_INT >= 18)
				pattern = android.text.format.DateFormat.getBestDateTimePattern(AppInfo.getLocale(), format);

			dateFormat = new SimpleDateFormat(pattern, AppInfo.getLocale());
		}

		public String format(final Date date)
			{ return format(date, true); }

		public String format(final Date date, final boolean caseUpper)
		{
			if(date == null)
				return null;

			String str = dateFormat.format(date);
			// Only WEEK_DATE uses caseUpper, capitalising its first letter; DATE_TIME may get the
			// time suffix, and the other styles return the formatter output as is.
			if(this == DATE_TIME && showTime)
				str += " " + AppInfo.getResources().getString(AppResources.StringIds.time);
			else if(this == DateStyle.WEEK_DATE)
				if(caseUpper)
					str = changeFirstCase(str, true);
			return str;
		}
	}
}
