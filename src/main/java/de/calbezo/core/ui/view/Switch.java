/*
 * Switch that applies the app font and multiplies its text size by the adjusted scale when
 * constructed; unlike Button and CheckBox it does so in edit mode too.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.SwitchCompat;

import de.calbezo.core.base.Prefs;
import de.calbezo.core.ui.util.FontManager;

public class Switch extends SwitchCompat {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextScale();
    }

    private void applyTextScale() {
        float textSize = this.getTextSize();
        FontManager.applyFont(this);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize* Prefs.getAdjustedScale());
    }
}
