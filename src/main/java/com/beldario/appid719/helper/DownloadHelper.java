package com.beldario.appid719.helper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.beldario.appid719.R;

import java.io.File;

/**
 * Starts DownloadManager downloads into the mobotex folder and keeps their ids under the keys
 * ProgressManager reads: type 0 the vector map, 1 the raster map, any other the database.
 */
public class DownloadHelper {

    private final Activity activity;
    private final DownloadManager downloadManager;
    private final MyPreferencesManager preferences;

    public DownloadHelper(Activity activity) {
        this.activity = activity;
        this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        this.preferences = new MyPreferencesManager(activity);
    }

    /**
     * Returns false, with a message, when the storage has no room for size bytes.
     */
    public boolean beginDownload(float size, String url, String fileName, int type, boolean showNotification) {
        String folder = new Helper(activity).getMobotexFolder();
        if (new File(folder).getFreeSpace() < size) {
            Toast.makeText(activity, activity.getString(R.string.no_free_disk_space), Toast.LENGTH_LONG).show();
            return false;
        }
        File target = new File(folder, fileName);
        target.delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setDestinationUri(Uri.fromFile(target))
                .setNotificationVisibility(showNotification
                        ? DownloadManager.Request.VISIBILITY_VISIBLE
                        : DownloadManager.Request.VISIBILITY_HIDDEN);
        preferences.saveLongPreferences(getKey(type), downloadManager.enqueue(request));
        return true;
    }

    public long getEnqueue(int type) {
        return preferences.loadLongPreferences(getKey(type));
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * Cancels the download of this type, if one was started.
     */
    public void stopDownload(int type) {
        long id = getEnqueue(type);
        if (id != 0) {
            downloadManager.remove(id);
            preferences.saveLongPreferences(getKey(type), 0);
        }
    }

    private static String getKey(int type) {
        if (type == 0) {
            return "download_helper_enqueue_vector";
        } else if (type == 1) {
            return "download_helper_enqueue_raster";
        }
        return "download_helper_enqueue_db";
    }
}
