/*
 * Check box that applies the app font and multiplies its text size by the adjusted scale when
 * inflated.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatCheckBox;

import de.calbezo.core.base.Prefs;
import de.calbezo.core.ui.util.FontManager;

public class CheckBox extends AppCompatCheckBox {

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextScale();
    }

    private void applyTextScale() {
        // Layout previews skip this, keeping the XML size and default font.
        if(isInEditMode())
            return;

        float textSize = this.getTextSize();
        FontManager.applyFont(this);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize* Prefs.getAdjustedScale());
    }
}
