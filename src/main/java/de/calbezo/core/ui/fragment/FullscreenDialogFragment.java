package de.calbezo.core.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Uses a plain Dialog with no title. No show listener is set here, so onShow does not run for
 * these dialogs.
 */
public abstract class FullscreenDialogFragment extends BaseDialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Runs before the Dialog is created, so the style and theme from setStyle(STYLE_NO_TITLE, 0)
		// are in place when getTheme() is read.
		setStyle(STYLE_NO_TITLE, 0);
		return new Dialog(getActivity(), getTheme());
	}

	@Override
	protected int getTitleRes() {
		return 0;
	}
}
