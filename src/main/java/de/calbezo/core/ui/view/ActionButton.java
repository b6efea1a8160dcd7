package de.calbezo.core.ui.view;

import android.view.View;

/**
 * An interface to implement an action button.
 */
public interface ActionButton {

	/**
	 * Set an icon to the action button
	 * @param actionIcon icon ID to set to the action button.
	 */
	public void setActionIcon(int actionIcon);
	
	/**
	 * Set a primary click listener to the action button.
	 * @param onActionButtonClickListener click listener instance for the action button. 
	 */
	public void setOnClickListener(View.OnClickListener onActionButtonClickListener);
}
