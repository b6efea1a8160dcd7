package de.calbezo.core.ui.util;

import android.widget.TextView;

/**
 * Shows and clears input errors on text fields.
 */
public final class TextStyler {

    private TextStyler() {
    }

    /**
     * Shows the message as the field's error and moves the focus there.
     */
    public static void showInputError(TextView textView, int messageRes) {
        if (textView != null) {
            textView.setError(textView.getContext().getString(messageRes));
            textView.requestFocus();
        }
    }

    /**
     * Clears the errors of the given fields.
     */
    public static void clearInputErrors(TextView... textViews) {
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setError(null);
            }
        }
    }
}
