package com.beldario.appid719.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.SparseArray;

import com.beldario.appid719.database.VersionTable;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Storage, network and language helpers shared by the screens and services.
 */
public class Helper {

    /**
     * Languages the offline database has names and texts in; other languages read English.
     */
    private static final List<String> DATA_LANGUAGES = Arrays.asList("en", "de", "es", "fr", "it", "ja", "ko", "pt", "ru", "zh");

    private final Context context;
    private final String appId;

    public Helper(Context context) {
        this.context = context;
        this.appId = new Settings().getAppId(context);
    }

    /**
     * The folder of the offline map, its graph and the downloaded archives, ending with a
     * separator.
     */
    public String getMobotexFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "mobotex");
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public float dipToPixel(float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The language chosen in "user_lang_pref", else the device language; either falls back to
     * English when the data has no texts in it.
     */
    public String getPersistLang() {
        String lang = new MyPreferencesManager(context).loadStringPreferences("user_lang_pref");
        if (lang.isEmpty()) {
            lang = Locale.getDefault().getLanguage();
        }
        return DATA_LANGUAGES.contains(lang) ? lang : "en";
    }

    /**
     * Size in bytes of the offline database on the server, 0 when unknown.
     */
    public long getDbSize(MyPreferencesManager preferences) {
        return parseLong(preferences.loadStringPreferences("sqlite_size_" + appId));
    }

    /**
     * Free bytes on the storage that holds the offline database.
     */
    public long getTotalSpaceOnStorage() {
        return new File(getMobotexFolder()).getFreeSpace();
    }

    public boolean isHaveFreeSpaceForDb(MyPreferencesManager preferences) {
        return getTotalSpaceOnStorage() > getDbSize(preferences);
    }

    /**
     * Build date, in seconds, of the offline database on this device, 0 without one.
     */
    public long getDbUpdateSeconds() {
        String dbPath = new Settings().getDbFileName(context, "Helper");
        if (dbPath.isEmpty()) {
            return 0;
        }
        VersionTable versionTable = new VersionTable(context, dbPath);
        SparseArray<HashMap<String, String>> rows = versionTable.select(new String[]{"build_date"});
        versionTable.closeDatabase();
        return rows.size() > 0 ? parseLong(rows.get(0).get("build_date")) : 0;
    }

    /**
     * True when the unpacked map was built on another date than the server's current map.
     */
    public boolean isMapHaveUpdate() {
        String mapDate = new MyPreferencesManager(context).loadStringPreferences("offline_map_build_date_" + appId);
        String serverDate = Prefs.getMapDateFromServer(appId);
        return !mapDate.isEmpty() && !serverDate.isEmpty() && !mapDate.equals(serverDate);
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
