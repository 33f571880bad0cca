/*
 * Static pass-throughs to FlurryAgent: one logs named events with string parameters, the other
 * reports errors with a tag, message and exception.
 */
package com.beldario.appid719.helper;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Flurry events and errors.
 */
public class FlurryUtil {

    public static void logEvent(String eventId, Map<String, String> params) {
        FlurryAgent.logEvent(eventId, params);
    }

    public static void onError(String tag, String message, Exception e) {
        FlurryAgent.onError(tag, message, e);
    }
}
