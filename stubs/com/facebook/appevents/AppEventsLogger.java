// Stand-in for AppEventsLogger of the Facebook SDK (com.facebook.android:facebook-core): the
// served 5.x needs the old support libraries, which clash with AndroidX here. Events are kept in
// memory; nothing is sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<Pair<String, Bundle>> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        synchronized (events) {
            events.add(Pair.create(eventName, parameters == null ? new Bundle() : new Bundle(parameters)));
        }
    }

    public static List<Pair<String, Bundle>> getRecordedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
