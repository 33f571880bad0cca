package com.beldario.appid719.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Set;

/**
 * Reads and writes the default shared preferences, the same file Prefs uses. Unset values read
 * as "", 0 and 0.
 */
public class MyPreferencesManager {

    private final SharedPreferences preferences;

    public MyPreferencesManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String loadStringPreferences(String key) {
        return preferences.getString(key, "");
    }

    public void saveStringPreferences(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int loadIntPreferences(String key) {
        return preferences.getInt(key, 0);
    }

    public void saveIntPreferences(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long loadLongPreferences(String key) {
        return preferences.getLong(key, 0);
    }

    public void saveLongPreferences(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void saveBooleanPreferences(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when the key was never written.
     */
    public Set<String> loadStringSet(String key) {
        return preferences.getStringSet(key, null);
    }

    public void saveStringSet(String key, Set<String> values) {
        preferences.edit().putStringSet(key, values).apply();
    }

    /**
     * Stored as JSON, so loadSerializable needs the class to read it back.
     */
    public void saveSerializable(String key, Serializable value) {
        saveStringPreferences(key, new Gson().toJson(value));
    }

    /**
     * Returns null when nothing was stored under the key.
     */
    public Object loadSerializable(String key, Class<?> type) {
        String json = loadStringPreferences(key);
        return json.isEmpty() ? null : new Gson().fromJson(json, type);
    }
}
