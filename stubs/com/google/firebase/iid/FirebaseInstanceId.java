// Stand-in for FirebaseInstanceId of Firebase instance id (com.google.firebase:firebase-iid): the
// served versions lack FirebaseInstanceIdService and need the GMS closure. The token is made up
// locally once and kept for the process; refreshToken replaces it and tells the service.
package com.google.firebase.iid;

import android.content.Context;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    public void refreshToken(Context context, Class<? extends FirebaseInstanceIdService> service) {
        synchronized (this) {
            token = null;
        }
        FirebaseInstanceIdService instance = FirebaseInstanceIdService.create(context, service);
        instance.onTokenRefresh();
        instance.onDestroy();
    }
}
