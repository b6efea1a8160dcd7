// Stand-in for LoggingBehavior of the Facebook SDK (com.facebook.android:facebook-core): the
// served 5.x needs the old support libraries, which clash with AndroidX here.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
