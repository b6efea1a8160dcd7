/*
 * Routes app logging either to Logcat or to Crashlytics, depending on a debug flag that init reads
 * from a compile-mode string resource. init also sets the log tag to the package name, starts
 * Crashlytics through Fabric with reporting disabled in debug mode, and turns on WebView remote
 * debugging in debug builds. Errors and exceptions go to Logcat in debug mode and to Crashlytics
 * otherwise. Warning, info and debug output is written only in debug mode and dropped otherwise.
 */
package de.calbezo.core.base;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

/**
 * Static utility class for logging data to Crashalytics, Logcat or the Browser console (on Android 4.4+).
 *
 * Must be initialized with a value "COMPILE_MODE".
 */
public final class AppLog {

    /**
     * Stays false until init runs, so calls made earlier take the Crashlytics branch or are
     * dropped; tag is null until init or setTag.
     */
    private static boolean debugMode;
    private static String tag;

    public static void init(Context context) {
        setTag(context.getPackageName());
        try {
            // The match ignores case: "DEBUG" gives true, "release" gives false; if the resource
            // lookup throws, the catch below forces false.
            debugMode = "debug".equalsIgnoreCase(context.getString(AppResources.StringIds.COMPILE_MODE));
        } catch (Exception e) {
            debugMode = false;
            // Crashlytics is started here before logException, because with the flag now false
            // that exception is sent to Crashlytics.
            io.fabric.sdk.android.Fabric.with(context,
                    new com.crashlytics.android.Crashlytics.Builder().core(
                            new com.crashlytics.android.core.CrashlyticsCore.Builder().disabled(isDebug())
                                    .build()).build());
            logException(e);
            return;
        }
        // Passing isDebug() to disabled means debug builds start Crashlytics with reporting
        // switched off.
        io.fabric.sdk.android.Fabric.with(context,
                new com.crashlytics.android.Crashlytics.Builder().core(new com.crashlytics.android.core.CrashlyticsCore.Builder()
                        .disabled(isDebug())
                        .build()).build());
        // setWebContentsDebuggingEnabled exists only from API 19, hence the version check.
        if (debugMode &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Gets whether the app is in debug-mode.
     */
    public static boolean isDebug() {
        return debugMode;
    }

    /**
     * init calls this with the package name, so a later call replaces that tag.
     */
    public static void setTag(String t) {
        tag = t;
    }

    /**
     * Outside debug mode the text goes to Crashlytics.log, never to Logcat.
     */
    public static void logError(String error) {
        if (debugMode) {
            Log.e(tag, error);
        } else {
            com.crashlytics.android.Crashlytics.log(error);
        }
    }

    /**
     * A null throwable is ignored in both modes.
     */
    public static void logException(Throwable e) {
        if (debugMode && e != null) {
            Log.e(tag, e.getClass().getName(), e);
        } else if (e != null) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
    }

    public static void logException(String message, Throwable e) {
        if (debugMode && e != null) {
            Log.e(tag, message, e);
        } else if (e != null) {
            // Outside debug mode, message and stack trace are sent as one Crashlytics log entry
            // rather than as a recorded exception.
            com.crashlytics.android.Crashlytics.log(message + "\n" + getStackTrace(e));
        }
    }

    /**
     * This method and every warning, info and debug method below write only in debug mode;
     * otherwise nothing is recorded.
     */
    public static void logWarning(Throwable e) {
        if (debugMode && e != null) {
            Log.w(tag, e.getClass().getName(), e);
        }
    }

    public static void logWarning(String message) {
        if (debugMode) {
            Log.w(tag, message);
        }
    }

    public static void logWarning(String message, Throwable e) {
        if (debugMode && e != null) {
            Log.w(tag, message, e);
        }
    }

    public static void logInfo(String message) {
        if (debugMode) {
            Log.i(tag, message);
        }
    }

    public static void logInfo(Throwable e) {
        if (debugMode && e != null) {
            Log.i(tag, e.getClass().getName(), e);
        }
    }

    public static void logDebug(String message) {
        if (debugMode) {
            Log.d(tag, message);
        }
    }

    public static void logDebug(Throwable e) {
        if (debugMode && e != null) {
            Log.d(tag, e.getClass().getName(), e);
        }
    }

    public static void logDebug(String message, Throwable e) {
        if (debugMode && e != null) {
            Log.d(tag, message, e);
        }
    }
    
    public static String getStackTrace(Throwable error) {
        return Log.getStackTraceString(error);
    }
}
