// Stand-in for Kit of Fabric (io.fabric.sdk.android:fabric): Fabric was only published on its own
// repository, which is gone. A part that Fabric.with switches on.
package io.fabric.sdk.android;

public abstract class Kit {
}
