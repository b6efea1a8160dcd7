/*
 * Applies the app font style and scales the text size once, when the view is inflated from XML.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import de.calbezo.core.base.Prefs;
import de.calbezo.core.ui.util.FontManager;

/**
 * A button whose text size follows the app's adjusted text scale
 */

public class Button extends AppCompatButton {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextScale();
    }

    private void applyTextScale() {
        if(isInEditMode())
            return;

        // The size is read before the font style is applied and then multiplied, so 14 px at scale
        // 1.2 becomes 16.8 px.
        float textSize = this.getTextSize();
        FontManager.applyFontStyle(this, false);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize* Prefs.getAdjustedScale());
    }
}
