/*
 * View pager whose swiping can be turned off: while locked, both touch entry points report the
 * event unhandled without reaching ViewPager.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import de.calbezo.core.base.AppLog;

/**
 * A view pager enabling the switch to lock/unlock the swipe
 */
public class InterruptibleViewPager extends ViewPager {

	/**
	 * Starts false, so swiping works until lockSwipe is called.
	 */
	private boolean swipeLocked;

	public InterruptibleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Exceptions thrown by ViewPager's touch handling are logged and the event is treated as
		// not handled.
		try {
			return !swipeLocked && super.onTouchEvent(event);
		} catch (Exception x) {
			AppLog.logException(x);
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return !swipeLocked && super.onInterceptTouchEvent(event);
		} catch (Exception x) {
			AppLog.logException(x);
		}
		return false;
	}

	public void lockSwipe() {
		swipeLocked = true;
	}

	public void unlockSwipe() {
		swipeLocked = false;
	}
}
