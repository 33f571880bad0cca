/*
 * Shows whether the offline map and database are present and lets the user act on them.
 * refreshList runs on every resume and after each listener callback. It reads the map's state from
 * its .map file and the database's from the patch expansion file's version, then sets the map
 * button to delete or startDownload. The map button reaches downloadMap, cancelDownload and
 * refreshDownloadState through this activity as its listener. The database button flags an update
 * and reopens StartActivity to fetch it, and the two switches write straight to Prefs.
 */
package com.beldario.appid719.preferences;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.activities.SubActivity;
import com.beldario.appid719.helper.DownloadHelper;
import com.beldario.appid719.helper.Helper;
import com.beldario.appid719.helper.Prefs;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.helper.V4Helper;
import com.beldario.appid719.listeners.MapDownloadListener;
import com.beldario.appid719.map_module.MapsforgeDownloadReceiver;
import com.beldario.appid719.menu.DownloadButton;
import com.beldario.appid719.offline.OfflineMapManager;
import com.beldario.appid719.start.StartActivity;

import java.io.File;

/**
 * The state of the offline map and database, each of which can be downloaded again, and the
 * switches for turn-by-turn instructions and distances in miles.
 */
public class SettingsActivity extends SubActivity implements MapDownloadListener {

    /**
     * The map's button; the download receiver updates it when the download ends.
     */
    public DownloadButton downloadButton;
    private DownloadHelper downloadHelper;
    private OfflineMapManager offlineMapManager;
    /**
     * The stored map name without ".zip". It names the downloaded file and the <name>-gh folder
     * that delete removes.
     */
    private String mapName;

    @Override
    public void setTag() {
        TAG = "SettingsActivity";
    }

    @Override
    public void setActionBarTitle() {
        getSupportActionBar().setTitle(R.string.settings);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        downloadHelper = new DownloadHelper(this);
        // updateZipStatus does nothing here, because this instance is only used to check files.
        offlineMapManager = new OfflineMapManager(this, new Settings().getAppId(this), myPreferencesManager) {
            @Override
            public void updateZipStatus(String status) {
            }
        };
        mapName = myPreferencesManager.loadStringPreferences("offline_map_name").replace(".zip", "");
        downloadButton = findViewById(R.id.settings_map_button);
        downloadButton.setOnMapDownload(this);
        // The folder path is fixed here from the mapName read above.
        downloadButton.setMyOnClickListener(this, new File(new Helper(this).getMobotexFolder() + mapName + "-gh"));
        findViewById(R.id.settings_db_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // StartActivity sets this flag back to 0 only after the database download
                // succeeds.
                myPreferencesManager.saveIntPreferences("is_db_need_update", 1);
                startActivity(new Intent(SettingsActivity.this, StartActivity.class));
            }
        });
        Switch turnSwitch = findViewById(R.id.settings_turn_switch);
        turnSwitch.setChecked(Prefs.isTurnEnabled());
        turnSwitch.setOnCheckedChangeListener((button, checked) -> Prefs.setIsTurnEnabled(checked));
        Switch milesSwitch = findViewById(R.id.settings_miles_switch);
        milesSwitch.setChecked(Prefs.isMiles());
        milesSwitch.setOnCheckedChangeListener((button, checked) -> Prefs.setIsMiles(checked));
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    public void refreshList() {
        // The map counts as present when the stored map name is not empty and its .map file is in
        // the -gh folder. The database counts as ready at version 1 or more.
        boolean mapExists = offlineMapManager.checkIsMapExists();
        ((TextView) findViewById(R.id.settings_map_state)).setText(mapExists ? R.string.offline_map_ready : R.string.offline_map_missing);
        // Delete when the map file exists, otherwise the download label. The progress and
        // expansion-file flags do not matter for these two types.
        downloadButton.setType(mapExists ? "delete" : "startDownload", 0, false, false);
        ((TextView) findViewById(R.id.settings_db_state)).setText(offlineMapManager.isDbExistAndVersionAtLeast(1)
                ? R.string.offline_db_ready : R.string.offline_db_missing);
    }

    @Override
    public void refreshDownloadState() {
        refreshList();
    }

    @Override
    public void cancelDownload() {
        downloadHelper.stopDownload(0);
        // Refreshing after the stop makes the button and state text match the files that are left.
        refreshList();
    }

    /**
     * Downloads the map zip of this app again; the receiver unpacks it when it is done.
     */
    @Override
    public void downloadMap() {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        // Each call registers a new receiver on the application context for the system's
        // download-complete broadcast, handing it this activity, the helper and mapName.
        getApplicationContext().registerReceiver(new MapsforgeDownloadReceiver(this, downloadHelper, mapName), intentFilter);
        String mapUrl = myPreferencesManager.loadStringPreferences("offline_map_url");
        // For example, a stored url ending in "map.zip" becomes "map-v4.zip" when the app must use
        // v4 maps, and "map-v3.zip" otherwise; every ".zip" in the url is replaced.
        String url = mapUrl.replace(".zip", V4Helper.isMapMustV4(new Settings().getAppId(this)) ? "-v4.zip" : "-v3.zip");
        float size = 0;
        try {
            // A missing or non-numeric stored size leaves the size at 0.
            size = Float.parseFloat(myPreferencesManager.loadStringPreferences("offline_map_file_size_v3"));
        } catch (NumberFormatException e) {
            size = 0;
        }
        // The button switches to cancel only when beginDownload reports that the download started;
        // otherwise its label stays.
        if (downloadHelper.beginDownload(size, url, mapName + ".zip", 0, true)) {
            downloadButton.setType("cancel", 0, false, false);
        }
    }
}
