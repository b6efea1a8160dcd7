// Stand-in for Piwik of the Piwik Android SDK (org.piwik.sdk:piwik-sdk): no registry serves it (it
// was only published on third-party repositories). Hands out trackers that send nothing.
package org.piwik.sdk;

import android.content.Context;

public class Piwik {
    private static Piwik instance;

    private Piwik() {
    }

    public static synchronized Piwik getInstance(Context context) {
        if (instance == null) {
            instance = new Piwik();
        }
        return instance;
    }

    private Tracker newest;

    public synchronized Tracker newTracker(TrackerConfig config) {
        return newest = new Tracker(config);
    }

    /** The tracker handed out last, whose hits a test reads. */
    public synchronized Tracker getNewestTracker() {
        return newest;
    }
}
