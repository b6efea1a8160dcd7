// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics): Fabric/Crashlytics was only
// published on its own repository, which is gone. Once started through Fabric.with and not
// disabled, logs and exceptions are kept in memory; nothing is sent.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics extends Kit {
    private static final List<Object> recorded = new ArrayList<>();

    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void log(String message) {
        record(message);
    }

    public static void logException(Throwable throwable) {
        record(throwable);
    }

    private static void record(Object entry) {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit != null && !kit.core.isDisabled()) {
            synchronized (recorded) {
                recorded.add(entry);
            }
        }
    }

    public static List<Object> getRecorded() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
