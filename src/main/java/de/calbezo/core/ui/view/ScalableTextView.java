package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import de.calbezo.core.ui.util.FontManager;

/**
 * A text view whose text size is multiplied by getTextScale() and which uses the app's fonts.
 */
public class ScalableTextView extends AppCompatTextView {

    public ScalableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextScale();
        applyPrimaryColor();
    }

    protected float getTextScale() {
        return 1;
    }

    /**
     * Read before the font is applied, then scaled once; 14 px at scale 1.2 becomes 16.8 px.
     */
    protected void applyTextScale() {
        if (isInEditMode()) {
            return;
        }
        float textSize = getTextSize();
        FontManager.applyFont(this);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * getTextScale());
    }

    /**
     * Applies the primary font where the app has one, keeping the text color.
     */
    protected void applyPrimaryColor() {
        if (!isInEditMode()) {
            FontManager.applyPrimaryColor(this, 0);
        }
    }
}
