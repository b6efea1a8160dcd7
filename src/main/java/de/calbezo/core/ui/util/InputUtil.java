package de.calbezo.core.ui.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Helpers for text input fields.
 */
public final class InputUtil {

    private InputUtil() {
    }

    public static void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the error text on the field and moves the focus there.
     */
    public static void showError(TextView view, int messageRes) {
        TextStyler.showInputError(view, messageRes);
    }
}
