/*
 * Passes every broadcast it receives, unchanged, to a new Google Play services install-referrer
 * receiver.
 */
package de.calbezo.core.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new com.google.android.gms.measurement.AppMeasurementInstallReferrerReceiver().onReceive(context, intent);
    }
}
