/*
 * Secondary text view that uses gray as its primary colour, both right after construction and
 * whenever the inherited code calls applyPrimaryColor.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import de.calbezo.core.ui.R;
import de.calbezo.core.ui.util.FontManager;

public class PlainSecondaryTextView extends SecondaryTextView {

	public PlainSecondaryTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		FontManager.applyPrimaryColor(this, R.color.gray);
	}

	@Override
	protected void applyPrimaryColor() {
		FontManager.applyPrimaryColor(this, R.color.gray);
	}
}
