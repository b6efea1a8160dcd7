/*
 * Lets view animation listeners implement only onAnimationEnd.
 */
package de.calbezo.core.ui.util;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

public abstract class ViewAnimatorAdapter implements ViewPropertyAnimatorListener {

	@Override
	public void onAnimationStart(View view) {
		// Do nothing
	}

	@Override
	public void onAnimationCancel(View view) {
		// Cancelled animations also run the end handling, so cleanup happens either way.
		onAnimationEnd(view);
	}
}
