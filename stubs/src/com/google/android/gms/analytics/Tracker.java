// Stand-in for the analytics service (stubs/, see README): it writes each hit to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.d("GoogleAnalytics", trackingId + " " + hit);
    }
}
