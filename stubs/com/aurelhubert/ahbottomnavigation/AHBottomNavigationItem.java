// Stand-in for AHBottomNavigationItem of AHBottomNavigation (com.aurelhubert:ahbottomnavigation):
// the served versions are built on the old support design library, which clashes with AndroidX.
// One tab: title, icon and colour resources.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

public class AHBottomNavigationItem {
    private final int titleRes;
    private final int drawableRes;
    private final int colorRes;

    public AHBottomNavigationItem(int titleRes, int drawableRes, int colorRes) {
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }

    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    public Drawable getDrawable(Context context) {
        return AppCompatResources.getDrawable(context, drawableRes);
    }

    public int getColor(Context context) {
        return ContextCompat.getColor(context, colorRes);
    }
}
