/*
 * A secondary text view whose text-scale step is replaced by applying the font style with the flag
 * set to true, without calling super.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import de.calbezo.core.ui.util.FontManager;

public class ButtonTextView extends SecondaryTextView {

	public ButtonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void applyTextScale() {
		FontManager.applyFontStyle(this, true);
	}
}
