package de.calbezo.core.ui.util;

import android.animation.Animator;
import android.os.Handler;
import android.os.Looper;

/**
 * Animator listener for callers that only react to the end of an animation.
 */
public abstract class AnimationEndListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {
		// Do nothing
	}

	@Override
	public abstract void onAnimationEnd(Animator animation);

	@Override
	public void onAnimationCancel(Animator animation) {
		// Do nothing
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		// Do nothing
	}

	protected Handler createMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
