/*
 * Fetches the app's center-menu JSON with OkHttp on the IntentService worker thread. saveSettings
 * then copies the entries of its "settings" object into preferences, and StartActivity calls it
 * with the same kind of response. On Android O and later the service shows a minimum-importance
 * notification while it runs in the foreground. An unsuccessful response is ignored and any
 * exception only goes to FlurryUtil, so stored settings are left as they were.
 */
package com.beldario.appid719.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;

import com.beldario.appid719.R;
import com.beldario.appid719.activities.SplashActivity;
import com.beldario.appid719.helper.FlurryUtil;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.NotificationHelper;
import com.beldario.appid719.helper.Settings;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Loads the app's settings (ads, ad unit ids, style level) from the server's "settings" object
 * into preferences.
 */
public class ConfigService extends IntentService {

    public ConfigService() {
        super("ConfigService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService on O and later, so it must enter the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses id 3 on the channel_info channel at minimum importance, with the SplashActivity
            // intent handed to NotificationHelper.
            startForeground(3, new NotificationHelper(this).getNotification(getString(R.string.app_name), "",
                    new Intent(this, SplashActivity.class), "channel_info", "Info", NotificationManager.IMPORTANCE_MIN));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = Settings.getCenterMenuUrl(new Settings().getAppId(this));
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (response.isSuccessful()) {
                // A body that parses to something other than a JSON object throws
                // ClassCastException, which is caught below along with network errors.
                saveSettings(new MyPreferencesManager(this), (JSONObject) new JSONParser().parse(response.body().string()));
            }
        } catch (Exception e) {
            FlurryUtil.onError("ConfigService", "load settings", e);
        }
    }

    /**
     * Numbers are stored as ints, everything else as strings.
     */
    public static void saveSettings(MyPreferencesManager preferences, JSONObject json) {
        Object settings = json.get("settings");
        // A missing settings entry, or one that is not an object, leaves preferences untouched.
        if (!(settings instanceof JSONObject)) {
            return;
        }
        for (Object key : ((JSONObject) settings).keySet()) {
            Object value = ((JSONObject) settings).get(key);
            if (value instanceof Number) {
                // Numbers are narrowed to int: 2.7 is stored as 2, and a long outside int range
                // wraps.
                preferences.saveIntPreferences(key.toString(), ((Number) value).intValue());
            } else if (value != null) {
                // Booleans, strings and nested values are stored as their text, so true becomes
                // "true"; null values are skipped.
                preferences.saveStringPreferences(key.toString(), value.toString());
            }
        }
    }
}
