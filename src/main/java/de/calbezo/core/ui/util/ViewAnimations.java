package de.calbezo.core.ui.util;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewAnimations {

	/**
	 * Animates a view in or out, sliding horizontally
	 * @param view The view to change visibility for
	 * @param hide True if the view should slide out and be hidden at the end of the animation
	 * @param distance A abstract distance specifier where 1 means the width of the view and lower values mean smaller distances
	 */
	public static void slideOutHorizontal(final View view, final boolean hide, final float distance) {
		// Made visible first, so a hidden view shows while it slides back in.
		view.setVisibility(View.VISIBLE);
		// The target is 0 when showing and distance times the width when hiding, for example 0.5 ×
		// 200 px = 100 px.
		ViewCompat.animate(view).translationX(hide ? distance * view.getWidth() : 0).setListener(new ViewAnimatorAdapter() {
			@Override
			public void onAnimationEnd(View animatedView) {
				// Becomes GONE only after the animation ends, so the slide stays visible.
				if(hide) {
					view.setVisibility(View.GONE);
				}
			}
		}).start();
	}

	/**
	 * Animates a view in or out, sliding vertically
	 * @param view The view to change visibility for
	 * @param hide True if the view should slide out and be hidden at the end of the animation
	 * @param distance A abstract distance specifier where 1 means the height of the view and lower values mean smaller distances
	 */
	public static void slideOutVertical(final View view, final boolean hide, final float distance, final Runnable endAction) {
		view.setVisibility(View.VISIBLE);
		ViewCompat.animate(view).translationY(hide ? distance * view.getHeight() : 0).setListener(new ViewAnimatorAdapter() {
			@Override
			public void onAnimationEnd(View animatedView) {
				if(hide) {
					view.setVisibility(View.GONE);
				}

				// Runs for both hide and show; a null endAction throws here.
				endAction.run();
			}
		}).start();
	}
}
