package de.calbezo.core.ui.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Clears the error shown on a text field as soon as its text changes.
 */
public class ClearErrorWatcher implements TextWatcher {
    private final TextView field;

    public ClearErrorWatcher(TextView field) {
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (field.getError() != null) {
            field.setError(null);
        }
    }
}
