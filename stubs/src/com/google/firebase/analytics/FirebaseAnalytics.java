// Stand-in for the analytics service (stubs/, see README): it writes what it is given to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = false;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.d("Firebase", "collection enabled: " + enabled);
    }

    public void logEvent(String name, Bundle params) {
        Log.d("Firebase", name + " " + params + (collectionEnabled ? "" : " (collection off)"));
    }
}
