// Stand-in for FirebaseMessagingService of Firebase Cloud Messaging (com.google.firebase:firebase-messaging):
// the served versions need the whole GMS/Firebase closure and google-services setup. Nothing
// arrives from a server here; deliver() hands a message to a new service instance the way the
// platform would (create, onMessageReceived, destroy).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void deliver(Context context, Class<? extends FirebaseMessagingService> service, RemoteMessage message) {
        FirebaseMessagingService instance = create(context, service);
        instance.onMessageReceived(message);
        instance.onDestroy();
    }

    public static void deliverNewToken(Context context, Class<? extends FirebaseMessagingService> service) {
        FirebaseMessagingService instance = create(context, service);
        instance.onNewToken(FirebaseInstanceId.getInstance().getToken());
        instance.onDestroy();
    }

    private static FirebaseMessagingService create(Context context, Class<? extends FirebaseMessagingService> service) {
        try {
            FirebaseMessagingService instance = service.getDeclaredConstructor().newInstance();
            instance.attachBaseContext(context.getApplicationContext());
            instance.onCreate();
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
