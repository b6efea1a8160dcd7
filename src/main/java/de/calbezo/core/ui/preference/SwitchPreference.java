/*
 * Switch preference that applies the app fonts to its row and wires the row's switch widget back
 * to the preference. Each bind searches the row for a platform Switch or a SwitchCompat, makes it
 * clickable and attaches a listener. Toggles then go through the preference change listener, which
 * can veto them, before the stored checked state changes.
 */
package de.calbezo.core.ui.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.widget.SwitchCompat;

import de.calbezo.core.ui.util.FontManager;

public class SwitchPreference extends android.preference.SwitchPreference {

    public SwitchPreference(Context context) {
        super(context);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(value = 21)
    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        FontManager.applyPreferenceFont(view, useAccentTint());
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Rebinding on every onBindView replaces any listener previously set on the found switch,
        // so clicks on the switch reach onSwitchToggled.
        bindSwitches((ViewGroup) view);
    }

    /**
     * Depth-first walk over the children. The first Switch or SwitchCompat found ends the scan of
     * the group it sits in. A match inside a nested group ends only that nested call, so the outer
     * loop goes on with later siblings.
     */
    private void bindSwitches(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }

        SwitchPreference preference = this;
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener
                = (buttonView, isChecked) -> preference.onSwitchToggled(buttonView, isChecked);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof Switch) {
                Switch switchButton = (Switch) view;
                switchButton.setClickable(true);
                switchButton.setOnCheckedChangeListener(onCheckedChangeListener);
                return;
            } else if (view instanceof SwitchCompat) {
                SwitchCompat switchButton = (SwitchCompat) view;
                switchButton.setClickable(true);
                switchButton.setOnCheckedChangeListener(onCheckedChangeListener);
                return;
            } else if (view instanceof ViewGroup) {
                bindSwitches((ViewGroup) view);
            }
        }
    }

    private void onSwitchToggled(CompoundButton buttonView, boolean isChecked) {
        // If the change listener accepts, the preference stores the new state. On a veto the
        // button is flipped back with its listener removed, so the revert doesn't call this method
        // again and re-ask the listener; the listener is then restored. For example, switching on
        // with a vetoing listener leaves the button off and the stored value unchanged.
        if (callChangeListener(isChecked)) {
            // Change listener didn't veto a state change
            setChecked(isChecked);
        } else {
            buttonView.setOnCheckedChangeListener(null);
            buttonView.setChecked(!isChecked);
            buttonView.setOnCheckedChangeListener(this::onSwitchToggled);
        }
    }

    /**
     * Defaults to false. Subclasses may override it to change the flag handed to FontManager for
     * the row.
     */
    protected boolean useAccentTint() {
        return false;
    }
}
