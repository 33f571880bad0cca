/*
 * Sends a named event with its parameters to Firebase Analytics, fetching the instance from the
 * application context on each call.
 */
package com.beldario.appid719.helper;

import android.os.Bundle;

import com.beldario.appid719.MyApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Firebase events through the application context.
 */
public class FirebaseUtil {

    public void logEvent(String name, Bundle params) {
        FirebaseAnalytics.getInstance(MyApplication.getAppContext()).logEvent(name, params);
    }
}
