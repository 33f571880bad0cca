package com.beldario.appid719.map_module;

import android.app.IntentService;
import android.content.Intent;

import com.beldario.appid719.helper.Helper;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Prefs;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.offline.OfflineMapManager;

import java.io.File;

/**
 * Unpacks the downloaded map zip (extra "mapFileName", without ".zip") into the mobotex folder,
 * then deletes it, notes the map's build date and sends "com.beldario.supermap.downloadfinished".
 */
public class UnZipService extends IntentService {

    /**
     * The entry being unpacked; "" when done, "Unzip error. No free space." when the storage is
     * full.
     */
    public static volatile String entryName = "";

    public UnZipService() {
        super("UnZipService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String mapFileName = intent.getStringExtra("mapFileName");
        String appId = new Settings().getAppId(this);
        MyPreferencesManager preferences = new MyPreferencesManager(this);
        File zip = new File(new Helper(this).getMobotexFolder() + mapFileName + ".zip");
        entryName = zip.getName();
        boolean unpacked = new OfflineMapManager(this, appId, preferences) {
            @Override
            public void updateZipStatus(String status) {
                entryName = status;
            }
        }.unzip(zip);
        if (unpacked) {
            zip.delete();
            preferences.saveStringPreferences("offline_map_build_date_" + appId, Prefs.getMapDateFromServer(appId));
            sendBroadcast(new Intent("com.beldario.supermap.downloadfinished").setPackage(getPackageName()));
        }
    }
}
