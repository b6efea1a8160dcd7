/*
 * Screen contract for nav items: builds a fragment, a dialog fragment or an intent for one screen,
 * and names the intent extra keys for the screen and its origin.
 */
package de.calbezo.core.ui.activity;

import android.content.Intent;

import de.calbezo.core.base.BaseItem;
import de.calbezo.core.ui.fragment.BaseDialogFragment;
import de.calbezo.core.ui.fragment.BaseFragment;

public interface ScreenFactory extends BaseItem {
    String EXTRA_SCREEN = "screen";
    String EXTRA_ORIGIN_X = "origin_x";
    String EXTRA_ORIGIN_Y = "origin_y";

    BaseFragment create();

    BaseDialogFragment createDialog();

    Intent toIntent();
}
