package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import de.calbezo.core.base.Prefs;

/**
 * These text views will be scaled relative to the secondary app font scale.
 */
public class SecondaryTextView extends ScalableTextView {

	public SecondaryTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Uses the adjusted scale, as Button, CheckBox and Switch do; previews use 1.
	 */
	@Override
	protected float getTextScale() {
		return isInEditMode() ? 1 : Prefs.getAdjustedScale();
	}
}
