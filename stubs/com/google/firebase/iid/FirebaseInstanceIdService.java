// Stand-in for FirebaseInstanceIdService of Firebase instance id (com.google.firebase:firebase-iid):
// the class is gone from every served version (19.0.0 and newer). FirebaseInstanceId.refreshToken
// creates an instance and calls onTokenRefresh, as the platform would on a new token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static FirebaseInstanceIdService create(Context context, Class<? extends FirebaseInstanceIdService> service) {
        try {
            FirebaseInstanceIdService instance = service.getDeclaredConstructor().newInstance();
            instance.attachBaseContext(context.getApplicationContext());
            instance.onCreate();
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
