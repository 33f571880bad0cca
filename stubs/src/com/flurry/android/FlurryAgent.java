// Stand-in for the analytics service (stubs/, see README): it writes what it is given to the log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.d("Flurry", eventId + " " + parameters);
    }

    public static void onError(String errorId, String message, Throwable exception) {
        Log.d("Flurry", "error " + errorId + ": " + message + " " + exception);
    }

    public static class Builder {
        private boolean logEnabled;
        private int logLevel;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        /**
         * The argument is ignored here, as in withContinueSessionMillis.
         */
        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withLogLevel(int level) {
            logLevel = level;
            return this;
        }

        /**
         * Only logs: apiKey is ignored and no session starts.
         */
        public void build(Context context, String apiKey) {
            Log.d("Flurry", "session for " + context.getPackageName() + ", log " + logEnabled + "/" + logLevel);
        }
    }
}
