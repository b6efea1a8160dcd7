/*
 * Describes a screen that can become a fragment, a dialog or an Intent. The keys name the extras
 * for the screen and the coordinates of the point it opened from.
 */
package de.calbezo.core.ui.base;

import android.content.Intent;

import de.calbezo.core.base.ScreenDescriptor;
import de.calbezo.core.ui.fragment.ScreenDialog;
import de.calbezo.core.ui.fragment.ScreenFragment;

public interface IScreen extends ScreenDescriptor
{
	String SCREEN_KEY = "screen";
	String ORIGIN_X_KEY = "origin_x";
	String ORIGIN_Y_KEY = "origin_y";

	ScreenFragment create();

	ScreenDialog createDialog();

	Intent toIntent();
}
