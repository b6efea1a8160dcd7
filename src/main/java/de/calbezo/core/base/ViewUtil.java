package de.calbezo.core.base;

import android.content.res.TypedArray;
import android.view.View;

public final class ViewUtil {

	private ViewUtil() {
	}

	/**
	 * Makes the view take clicks and focus, with the theme's touch feedback when it has no
	 * background of its own.
	 */
	public static void setupClickable(View view) {
		view.setClickable(true);
		view.setFocusable(true);
		if (view.getBackground() == null) {
			TypedArray a = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackgroundBorderless});
			view.setBackground(a.getDrawable(0));
			a.recycle();
		}
	}
}
