// Stand-in for FirebaseAnalytics (com.google.firebase:firebase-analytics): the served versions
// pull ~46 GMS artifacts and need google-services setup. Events are kept in memory while
// collection is enabled; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each logged event in memory with a copied bundle, drops events while collection is off,
 * and sends nothing, unlike Firebase Analytics, which uploads them.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private boolean collectionEnabled = true;
    private String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            events.add(Pair.create(name, params == null ? new Bundle() : new Bundle(params)));
        }
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized List<Pair<String, Bundle>> getRecordedEvents() {
        return new ArrayList<>(events);
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_NAME = "item_name";
    }
}
