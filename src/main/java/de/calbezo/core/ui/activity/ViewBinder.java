package de.calbezo.core.ui.activity;

import android.app.Activity;
import android.view.View;

/**
 * Looks up one view of the activity and hands it to bindView at once. A view missing from the
 * layout is not bound.
 */
public abstract class ViewBinder<T extends View> {

    public ViewBinder(Activity activity) {
        T view = activity.findViewById(getViewId());
        if (view != null) {
            bindView(view);
        }
    }

    public abstract int getViewId();

    public abstract void bindView(T view);
}
