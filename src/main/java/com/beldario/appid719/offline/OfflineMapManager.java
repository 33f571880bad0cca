package com.beldario.appid719.offline;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.SparseArray;

import com.beldario.appid719.database.VersionTable;
import com.beldario.appid719.helper.FlurryUtil;
import com.beldario.appid719.helper.Helper;
import com.beldario.appid719.helper.MyPreferencesManager;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Checks the offline files of an app id: the map package (the zip in the main expansion file,
 * unpacked into the mobotex folder as <name>-gh/ with the GraphHopper graph and <name>.map) and
 * the offline database (the patch expansion file). Progress of a copy goes to updateZipStatus.
 */
public abstract class OfflineMapManager {

    private static final String[] GRAPH_FILES = {"edges", "nodes", "geometry", "location_index", "properties"};

    private final Context context;
    private final MyPreferencesManager preferences;

    public OfflineMapManager(Context context, String appId, MyPreferencesManager preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public abstract void updateZipStatus(String status);

    /**
     * Path of the "main" or "patch" expansion file, e.g. main.1.com.beldario.appid719.obb, or ""
     * when it is not there.
     */
    public String getAPKExpansionFiles(String type) {
        File file = getExpansionFile(type);
        return file.exists() ? file.getAbsolutePath() : "";
    }

    /**
     * Where the "main" or "patch" expansion file is kept, whether it is there or not: the shared
     * storage's Android/obb/<package> folder.
     */
    public File getExpansionFile(String type) {
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
        return new File(folder, type + "." + getVersionCode() + "." + context.getPackageName() + ".obb");
    }

    public boolean isObbMapExist() {
        return !getAPKExpansionFiles("main").isEmpty();
    }

    public boolean checkIsMapExists() {
        String mapName = getMapName();
        return !mapName.isEmpty() && new File(getGraphFolder(), mapName + ".map").exists();
    }

    /**
     * Unpacks the map zip of the main expansion file into the mobotex folder.
     */
    public void copyMap() {
        unzip(new File(getAPKExpansionFiles("main")));
    }

    /**
     * Unpacks a zip into the mobotex folder, reporting each entry and "" at the end, or
     * "Unzip error. No free space." when the storage is full. Returns false on any error.
     */
    public boolean unzip(File zip) {
        String folder = new Helper(context).getMobotexFolder();
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                updateZipStatus(entry.getName());
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    FileUtils.copyInputStreamToFile(zipFile.getInputStream(entry), file);
                }
            }
        } catch (IOException e) {
            FlurryUtil.onError("OfflineMapManager", "unzip " + zip, e);
            boolean noSpace = e.getMessage() != null && e.getMessage().contains("No space left");
            updateZipStatus(noSpace ? "Unzip error. No free space." : "");
            return false;
        }
        updateZipStatus("");
        return true;
    }

    /**
     * The map file and every file of the routing graph are in place.
     */
    public boolean checkIsMapFilesValid() {
        if (!checkIsMapExists()) {
            return false;
        }
        for (String name : GRAPH_FILES) {
            if (!new File(getGraphFolder(), name).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The offline database is there and its version table says at least minVersion.
     */
    public boolean isDbExistAndVersionAtLeast(int minVersion) {
        String dbPath = getAPKExpansionFiles("patch");
        if (dbPath.isEmpty()) {
            return false;
        }
        VersionTable versionTable = new VersionTable(context, dbPath);
        SparseArray<HashMap<String, String>> rows = versionTable.select(new String[]{"version"});
        versionTable.closeDatabase();
        if (rows.size() == 0) {
            return false;
        }
        try {
            return Integer.parseInt(rows.get(0).get("version")) >= minVersion;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String getMapName() {
        return preferences.loadStringPreferences("offline_map_name").replace(".zip", "");
    }

    private File getGraphFolder() {
        return new File(new Helper(context).getMobotexFolder() + getMapName() + "-gh");
    }

    private int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
