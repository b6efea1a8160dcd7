/*
 * Framework list preference that applies FontManager fonts to its row and to its choice dialog,
 * and keeps the summary equal to the label of the chosen entry.
 */
package de.calbezo.core.ui.preference;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import de.calbezo.core.ui.util.FontManager;

public class ListPreference extends android.preference.ListPreference {

	public ListPreference(Context context) {
		super(context);
	}

	public ListPreference(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@TargetApi(21)
	public ListPreference(Context context, AttributeSet attributeSet, int defaultStyle) {
		super(context, attributeSet, defaultStyle);
	}

	@TargetApi(21)
	public ListPreference(Context context, AttributeSet attributeSet, int defaultStyle, int defaultRes) {
		super(context, attributeSet, defaultStyle, defaultRes);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		FontManager.applyPreferenceFont(view, true);
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		// Fonts are applied after super has shown the dialog, so its views exist; the cast
		// requires getDialog to return an AlertDialog.
		FontManager.applyAlertDialogFonts((AlertDialog) this.getDialog());
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		super.onSetInitialValue(restorePersistedValue, defaultValue);
		// Shows the label for the restored or default value; getEntry gives null when the value
		// matches no entry.
		this.setSummary(this.getEntry());
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// On a positive result super stores the clicked value first, so getEntry reads the new
		// choice; cancelling leaves the old summary.
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			this.setSummary(this.getEntry());
		}
	}
}
