/*
 * Registers itself on the view's tree observer when constructed. On the first global layout where
 * isReady returns true, it unregisters and calls onLayoutReady, so the action runs only once.
 * Subclasses can override isReady to wait for later layout passes. A null view is never
 * registered.
 */
package de.calbezo.core.base;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Generic helper class to delay an action till all views has properly been laid out.
 */
public abstract class OneShotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View view;

    public OneShotLayoutListener(View listenerView) {
        view = listenerView;
        if (listenerView != null) {
            listenerView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    @Override
    public void onGlobalLayout() {
        if (isReady()) {
            // Removal comes before the callback, so layouts triggered by onLayoutReady do not run
            // it again.
            removeLayoutListener(view, this);
            onLayoutReady();
        }
    }

    protected boolean isReady() {
        return true;
    }

    protected abstract void onLayoutReady();
}
