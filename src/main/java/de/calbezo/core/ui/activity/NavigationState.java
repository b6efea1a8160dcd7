package de.calbezo.core.ui.activity;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.fragment.BaseFragment;

/**
 * Shared navigation state: the resumed activity, the last tracked fragments, the busy flag of a
 * running transition and the lock that keeps reveal animations from overlapping.
 */
public final class NavigationState {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static BaseActivity currentActivity;
    private static BaseFragment primaryFragment;
    private static BaseFragment secondaryFragment;
    private static boolean activityBusy;
    private static boolean locked;

    private NavigationState() {
    }

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    static void setCurrentActivity(BaseActivity activity) {
        currentActivity = activity;
    }

    public static BaseFragment getPrimaryFragment() {
        return primaryFragment;
    }

    public static void setPrimaryFragment(BaseFragment fragment) {
        primaryFragment = fragment;
    }

    public static BaseFragment getSecondaryFragment() {
        return secondaryFragment;
    }

    public static void setSecondaryFragment(BaseFragment fragment) {
        secondaryFragment = fragment;
    }

    /**
     * The busy flag ends by itself once the main thread has finished the current work.
     */
    public static void beginTransition() {
        setActivityBusy(true);
    }

    static void setActivityBusy(boolean busy) {
        activityBusy = busy;
        if (busy) {
            handler.post(() -> activityBusy = false);
        }
    }

    public static boolean isActivityBusy() {
        return activityBusy;
    }

    public static boolean canNavigate() {
        return !locked;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static void lockTransitions() {
        locked = true;
    }

    public static void unlockTransitions() {
        locked = false;
    }

    /**
     * Pops the whole back stack. Popping after the state was saved throws, which is logged.
     */
    public static void popBackStackSafely(FragmentManager fragmentManager, boolean immediate) {
        try {
            if (immediate) {
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (IllegalStateException e) {
            AppLog.logException(e);
        }
    }
}
