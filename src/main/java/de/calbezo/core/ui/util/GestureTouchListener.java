/*
 * Routes touches to a GestureDetector whose callbacks are this object's overridable gesture
 * methods.
 */
package de.calbezo.core.ui.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	private final GestureDetector detector;

	public GestureTouchListener(Context context) {
		super();
		detector = new GestureDetector(context, this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);

		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
