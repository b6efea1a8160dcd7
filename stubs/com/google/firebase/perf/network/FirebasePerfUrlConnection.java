// Stand-in for FirebasePerfUrlConnection of Firebase Performance (com.google.firebase:firebase-perf):
// only served in a far newer version with the GMS closure. No measuring here: the connection is
// handed back unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
