// Stand-in for Fabric (io.fabric.sdk.android:fabric): Fabric was only published on its own
// repository, which is gone. Keeps the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Fabric {
    private static final Map<Class<? extends Kit>, Kit> kits = new HashMap<>();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... toStart) {
        synchronized (kits) {
            for (Kit kit : toStart) {
                kits.put(kit.getClass(), kit);
            }
        }
        return new Fabric();
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        synchronized (kits) {
            return type.cast(kits.get(type));
        }
    }
}
