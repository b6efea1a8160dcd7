// Stand-in for AppMeasurementInstallReferrerReceiver of Google measurement
// (com.google.android.gms:play-services-measurement): the served versions no longer have it.
// The install referrer is kept in memory; nothing is sent.
package com.google.android.gms.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppMeasurementInstallReferrerReceiver extends BroadcastReceiver {
    private static String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = intent.getStringExtra("referrer");
    }

    public static String getRecordedReferrer() {
        return referrer;
    }
}
