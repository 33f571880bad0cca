/*
 * Reads and writes the default SharedPreferences of the application context that
 * MyApplication.getAppContext returns. The int overloads take a string resource id, resolve it to
 * key text with getKey and delegate to the String-key overloads, so both forms reach the same
 * entry. Each call looks up the preferences again. Setters open an editor and call apply(), which
 * updates the in-memory values at once and writes them to disk in the background.
 */
package com.beldario.appid719.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.beldario.appid719.MyApplication;

import java.util.Collections;
import java.util.Set;

/**
 * Не создавать конструктор, так как класс содержит только статические методы.
 */
@SuppressWarnings({"WeakerAccess", "unused", "UnusedAssignment"})
public final class PrefsIoUtil {

//region Чтение/запись в ресурсы
	public static String getString(int ref, String defValue) {
		// With a resource id, the key is the resource's text, so renaming the resource string
		// moves the setting to a new entry.
		return getString(getKey(ref), defValue);
	}
	public static void setString(int ref, String value) {
		setString(getKey(ref), value);
	}
	public static Set<String> getStringSet(int ref, Set<String> defValue) {
		return getStringSet(getKey(ref), defValue);
	}
	public static void setStringSet(int ref, Set<String> value) {
		setStringSet(getKey(ref), value);
	}
	public static long getLong(int ref, long defValue) {
		return getLong(getKey(ref), defValue);
	}
	public static void setLong(int ref, long value) {
		setLong(getKey(ref), value);
	}
	public static int getInt(int ref, int defValue) {
		return getInt(getKey(ref), defValue);
	}
	public static void setInt(int ref, int value) {
		setInt(getKey(ref), value);
	}
	public static boolean getBoolean(int ref, boolean defValue) {
		return getBoolean(getKey(ref), defValue);
	}
	public static void setBoolean(int ref, boolean value) {
		setBoolean(getKey(ref), value);
	}
//endregion


//region Чтение/запись по ключу
	public static String getString(String key, String defValue) {return getPreferences().getString(key, defValue);}
	// apply() reports no failure. A get right after it already sees the new value.
	public static void setString(String key, String value) {edit().putString(key, value).apply();}
	public static Set<String> getStringSet(String key, Set<String> defValue) {
		Set<String> result = getPreferences().getStringSet(key, defValue);
		// SharedPreferences must not have the set it returns changed, so that set is wrapped
		// read-only. With no stored value and a null default, the result is null.
		return (result == null) ? null : Collections.unmodifiableSet(result);
	}
	public static void setStringSet(String key, Set<String> value) {edit().putStringSet(key, value).apply();}
	public static long getLong(String key, long defValue) {return getPreferences().getLong(key, defValue);}
	public static void setLong(String key, long value) {edit().putLong(key, value).apply();}
	public static int getInt(String key, int defValue) {return getPreferences().getInt(key, defValue);}
	public static void setInt(String key, int value) {edit().putInt(key, value).apply();}
	public static boolean getBoolean(String key, boolean defValue) {return getPreferences().getBoolean(key, defValue);}
	public static void setBoolean(String key, boolean value) {edit().putBoolean(key, value).apply();}
//endregion


//region Context utils
	public static void remove(int ref) {remove(getKey(ref));}
	public static void remove(String key) {edit().remove(key).apply();}
	public static boolean contains(int ref) {return getPreferences().contains(getKey(ref));}
	public static boolean contains(String key) {return getPreferences().contains(key);}
	// formatArgs go to Resources.getString, so a resource "map_%1$s" with the argument "v" yields
	// the key "map_v". An unknown id throws Resources.NotFoundException.
	public static String getKey(int ref, Object... formatArgs) {return getResources().getString(ref, formatArgs);}
	private static SharedPreferences.Editor edit() {return getPreferences().edit();}
	private static SharedPreferences getPreferences() {return PreferenceManager.getDefaultSharedPreferences(getContext());}
	private static Resources getResources() {return getContext().getResources();}
	// Every read and write depends on the context that MyApplication.getAppContext returns.
	private static Context getContext() { return MyApplication.getAppContext();}
//endregion


	private PrefsIoUtil() {}

}
