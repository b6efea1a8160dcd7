package de.calbezo.core.ui.view;

import android.view.View;

import androidx.annotation.StyleRes;

/**
 * Interface for views which have a clickable target
 */
public interface ClickableTarget {

	void setClickListener(View.OnClickListener listener);

	/**
	 * Takes a style resource ID.
	 */
	void setStyle(@StyleRes int style);
}
