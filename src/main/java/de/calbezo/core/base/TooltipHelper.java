package de.calbezo.core.base;

import android.view.View;

import androidx.appcompat.widget.TooltipCompat;

public final class TooltipHelper {

	/**
	 * Shows the content description of the view as tooltip on long press.
	 */
	public static void enableTooltip(final View view) {
		if (view != null) {
			TooltipCompat.setTooltipText(view, view.getContentDescription());
		}
	}
}
