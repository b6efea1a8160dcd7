package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import de.calbezo.core.base.Prefs;

/**
 * These text views will be scaled relative to the text size of the app.
 */
public class PrimaryTextView extends ScalableTextView {

	public PrimaryTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Uses the UI scale, unlike the adjusted scale of SecondaryTextView; previews use 1.
	 */
	@Override
	protected float getTextScale() {
		return isInEditMode() ? 1 : Prefs.getUiScale();
	}
}
