/*
 * Category header preference that restyles its title with the app's title color, the app font and
 * a scaled text size each time its view is created.
 */
package de.calbezo.core.ui.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.Prefs;
import de.calbezo.core.ui.R;
import de.calbezo.core.ui.util.FontManager;

public class PreferenceCategory extends android.preference.PreferenceCategory {

    public PreferenceCategory(Context context) {
        super(context);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // The layout must contain a title view, because it is used without a null check.
        TextView title = view.findViewById(android.R.id.title);
        // The size is read first and then reapplied in pixels, multiplied by the user scale, so 14
        // px at scale 1.2 becomes 16.8 px. Using COMPLEX_UNIT_PX keeps the value from being
        // converted by density a second time.
        float textSize = title.getTextSize();
        title.setTextColor(AppInfo.getColor(R.color.title));
        FontManager.applyFont(title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * Prefs.getAdjustedScale());
        return view;
    }
}
