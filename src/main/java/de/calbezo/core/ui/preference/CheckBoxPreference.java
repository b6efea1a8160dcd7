/*
 * Platform checkbox preference that runs its row view through FontManager when the view is
 * created. It also serves as the base of the tracking checkbox.
 */
package de.calbezo.core.ui.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import de.calbezo.core.ui.util.FontManager;

public class CheckBoxPreference extends android.preference.CheckBoxPreference {

    public CheckBoxPreference(Context context) {
        super(context);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(value = 21)
    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // super builds the row, and fonts are then applied to the whole view, together with the
        // useAccentTint flag, before it is returned.
        View view = super.onCreateView(parent);
        FontManager.applyPreferenceFont(view, useAccentTint());
        return view;
    }

    /**
     * Defaults to false. Subclasses may override it to change the flag handed to
     * FontManager.applyPreferenceFont.
     */
    protected boolean useAccentTint() {
        return false;
    }
}
