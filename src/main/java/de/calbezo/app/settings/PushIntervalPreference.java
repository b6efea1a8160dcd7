/*
 * Turns the interval value that is passed in as summary text into a readable push-interval phrase,
 * choosing an "always", singular or plural string resource by the parsed hours and minutes.
 */
package de.calbezo.app.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;

import de.calbezo.app.R;

public class PushIntervalPreference extends TimePreference{
	
	
	public PushIntervalPreference(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	
	public PushIntervalPreference(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	@TargetApi(21)
	public PushIntervalPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
	public void setSummary(CharSequence summary){
		int hours = parseHour(summary.toString());
		int minutes = parseMinute(summary.toString());
		String text;
		// Order matters: zero hours and zero minutes gives "always"; zero hours with more than one
		// minute gives the plural minutes text; zero hours with any other minute value gives the
		// singular minute text; whole hours use the plural text above one hour and the singular
		// text otherwise. Mixed values, such as hours 1 and minutes 30, fall to the last branch,
		// which formats the hours string with the raw summary text.
		if (hours == 0 && minutes == 0)
		text = getContext().getString(R.string.settings_push_interval_summary_always);
		else if (hours == 0 && minutes > 1)
		text = getContext().getString(R.string.settings_push_interval_summary_minutes, minutes);
		else if (hours == 0)
		text = getContext().getString(R.string.settings_push_interval_summary_minute);
		else if (minutes == 0 && hours > 1)
		text = getContext().getString(R.string.settings_push_interval_summary_hours, hours);
		else if (minutes == 0)
		text = getContext().getString(R.string.settings_push_interval_summary_hour);
		else
		text = getContext().getString(R.string.settings_push_interval_summary_hours, summary);
		super.setSummary(text);
	}
}
