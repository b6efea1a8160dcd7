package de.calbezo.core.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Utility class to help with showing and hiding the soft keyboard.
 */
public class KeyboardUtil {
    private static final int
        MIN_KEYBOARD_HEIGHT_DP = 128,
        LEGACY_STATUS_BAR_DP = 25,
        STATUS_BAR_DP = 24;
    private final View decorView;
    private final View contentView;
    private final int paddingLeft,
        paddingTop,
        paddingRight,
        paddingBottom;
    /**
     * The field initializer runs before the constructor assigns decorView, but the listener reads
     * it only when it fires, after registration at the end of the constructor.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Calculate display height without action bar and status bar
            Rect availableBounds = new Rect();
            decorView.getWindowVisibleDisplayFrame(availableBounds);
            float density = decorView.getResources()
                .getDisplayMetrics().density;
            boolean isStatusBarShown = isStatusBarShown(
                availableBounds.top, density);
            // Check current keyboard state against the current padding
            int bottomCropThreshold = isStatusBarShown ? contentView.getBottom() - availableBounds.bottom : contentView
                .getBottom() - availableBounds.bottom - availableBounds.top;
            // The extra height is added on top of the base bottom padding; when the keyboard
            // hides, the base padding comes back.
            if (bottomCropThreshold >= MIN_KEYBOARD_HEIGHT_DP * density) {
                // keyboard probably just became visible
                // adjust the bottom padding
                if (contentView.getPaddingBottom() !=
                        bottomCropThreshold)
                    contentView.setPadding(paddingLeft, paddingTop,
                        paddingRight,
                        paddingBottom + bottomCropThreshold);
            }
            // keyboard probably just became hidden
            // adjust back to normal
            else if (contentView.getPaddingBottom() !=
                    paddingBottom)
                contentView.setPadding(paddingLeft, paddingTop,
                    paddingRight, paddingBottom);
        }
    };

    /**
     * Constructs a new {@link KeyboardUtil}.
     *
     * @param act         The {@link Activity} to retrieve the UI components from
     * @param contentView The content view which visibility is to be changed
     */
    public KeyboardUtil(Activity act, View contentView) {
        this(act, contentView, 0, 0, 0, 0);
    }

    private static boolean isStatusBarShown(int statusBarHeight, float density) {
        // Below API 23 a frame top of at least 25 dp counts as a status bar. From API 23 it must
        // be at least 24 dp rounded up: density 2.625 gives 63 px.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? statusBarHeight >= LEGACY_STATUS_BAR_DP * density :
            statusBarHeight >= Math.ceil(STATUS_BAR_DP * density);
    }

    /**
     * Hides keyboard from the view.
     *
     * @param act         The {@link Activity} to hide the keyboard from
     * @param currentFocus The currently focussed {@link View} from which the keyboard should be hidden
     */
    public static void hideKeyboard(Activity act, View currentFocus) {
        if (act != null && act.getCurrentFocus() != null)
            ((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                currentFocus.getApplicationWindowToken(), 0);
    }

    /**
     * Constructs a new {@link KeyboardUtil}.
     *
     * @param act           The {@link Activity} to retrieve the UI components from
     * @param contentView   The content view which visibility is to be changed
     * @param paddingLeft   The left padding
     * @param paddingTop    The top padding
     * @param paddingRight  The right padding
     * @param paddingBottom The bottom padding
     */
    public KeyboardUtil(Activity act, View contentView, int paddingLeft, int paddingTop,
                        int paddingRight, int paddingBottom) {
        decorView = act.getWindow()
            .getDecorView();
        this.contentView = contentView;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
        // Registered last, after every field the listener reads has been assigned.
        decorView.getViewTreeObserver()
            .addOnGlobalLayoutListener(layoutListener);
    }
}
