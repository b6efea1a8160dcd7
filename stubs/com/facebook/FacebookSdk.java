// Stand-in for FacebookSdk of the Facebook SDK (com.facebook.android:facebook-core): the served
// 5.x needs the old support libraries, which clash with AndroidX here. No application id is
// configured unless one is set, so the app leaves Facebook off as it would when unconfigured.
package com.facebook;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    private static String applicationId;
    private static boolean limitEventAndDataUsage;
    private static boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setLimitEventAndDataUsage(Context context, boolean limit) {
        limitEventAndDataUsage = limit;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
