package de.calbezo.app;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's render thread, for the circular reveals of screen changes: with Robolectric's native
 * graphics on SDK 35 no render thread runs a reveal, so it would never end. Here a reveal is an
 * animator of the main thread that runs for its duration on the main looper's clock and ends as a
 * phone's reveal does (the circle itself is not clipped).
 */
@Implements(ViewAnimationUtils.class)
public class RenderThreadShadow {

	@Implementation
	protected static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
		return ValueAnimator.ofFloat(startRadius, endRadius);
	}
}
