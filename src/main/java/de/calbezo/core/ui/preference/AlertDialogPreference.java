/*
 * Dialog preference that applies the app's fonts to its settings row when the row view is created,
 * and to its AlertDialog each time the dialog is shown.
 */
package de.calbezo.core.ui.preference;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import de.calbezo.core.ui.util.FontManager;

public class AlertDialogPreference extends DialogPreference {

    @TargetApi(value = 21)
    public AlertDialogPreference(Context context) {
        super(context);
    }

    public AlertDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(value = 21)
    public AlertDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        FontManager.applyPreferenceFont(view, useAccentTint());
        return view;
    }

    @Override
    protected void showDialog(Bundle state) {
        // Fonts are applied after super.showDialog because the dialog only exists once the base
        // class has built and shown it. The cast relies on the base class creating an
        // android.app.AlertDialog.
        super.showDialog(state);
        FontManager.applyAlertDialogFonts((AlertDialog) getDialog());
    }

    /**
     * The flag is passed to FontManager.applyPreferenceFont along with the row. It defaults to
     * false, and subclasses may override it.
     */
    protected boolean useAccentTint() {
        return false;
    }
}
