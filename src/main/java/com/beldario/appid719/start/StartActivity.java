/*
 * Runs setup off the main thread. loadRegion downloads the center-menu JSON and stores it both as
 * region data and as settings. Only if that works does loadDatabase download the SQLite file into
 * the patch expansion file's location. When both succeed, openMapScreen may start SearchGlActivity
 * with the point's fields and then finishes. Otherwise the progress is hidden, a network error is
 * shown and the activity stays open.
 */
package com.beldario.appid719.start;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.activities.SearchGlActivity;
import com.beldario.appid719.helper.FlurryUtil;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.objects.MyGeoPoint;
import com.beldario.appid719.offline.OfflineMapManager;
import com.beldario.appid719.services.ConfigService;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * First-run setup: loads the region data and settings from the server into preferences, fetches
 * the offline database, then opens the map screen (extra is_need_easymap_activity) at the point
 * of extra my_geo_point, if any.
 */
public class StartActivity extends AppCompatActivity {

    /**
     * Both requests share this client, and reads may wait up to 60 seconds for data.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();
    private MyPreferencesManager preferences;
    private String appId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);
        preferences = new MyPreferencesManager(this);
        appId = new Settings().getAppId(this);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // && short-circuits, so the database is not fetched when the region load fails.
                return loadRegion() && loadDatabase();
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                if (loaded) {
                    openMapScreen();
                } else {
                    // Nothing here retries, so the error text stays until the user leaves.
                    findViewById(R.id.start_progress).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.start_status)).setText(R.string.network_error);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean loadRegion() {
        // try-with-resources closes the response and its body on every path.
        try (Response response = client.newCall(new Request.Builder().url(Settings.getCenterMenuUrl(appId)).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            JSONObject json = (JSONObject) new JSONParser().parse(response.body().string());
            new RegionDataLoader(this, preferences, appId).loadFromJson(json);
            // One parsed object feeds both: its plain values go to preferences by key, and its
            // nested settings object goes through saveSettings.
            ConfigService.saveSettings(preferences, json);
            return true;
        } catch (Exception e) {
            FlurryUtil.onError("StartActivity", "loadRegion", e);
            return false;
        }
    }

    /**
     * Fetches the database into the patch expansion file, where the app reads it.
     */
    private boolean loadDatabase() {
        // The manager is used only for the path, and getExpansionFile gives it whether the file
        // exists or not.
        File target = new OfflineMapManager(this, appId, preferences) {
            @Override
            public void updateZipStatus(String status) {
            }
        }.getExpansionFile("patch");
        try (Response response = client.newCall(new Request.Builder().url(new Settings().getSqliteUrl(this)).build()).execute()) {
            if (!response.isSuccessful()) {
                return false;
            }
            // The body is written beside the target first, so until it is complete and the copy
            // has not thrown, the old database stays in place.
            File download = new File(target.getPath() + ".part");
            FileUtils.copyInputStreamToFile(response.body().byteStream(), download);
            // moveFile refuses an existing destination, so the old file is removed first.
            FileUtils.deleteQuietly(target);
            FileUtils.moveFile(download, target);
            // Cleared only after the move succeeds; SettingsActivity sets it to 1 to ask for this
            // download.
            preferences.saveIntPreferences("is_db_need_update", 0);
            return true;
        } catch (Exception e) {
            FlurryUtil.onError("StartActivity", "loadDatabase", e);
            return false;
        }
    }

    private void openMapScreen() {
        // Without this extra nothing is started and the activity just finishes.
        if (getIntent().getBooleanExtra("is_need_easymap_activity", false)) {
            Intent intent = new Intent(this, SearchGlActivity.class);
            // The point is split into separate extras; a point built without zoom and label sends
            // zoom 0 and label "".
            MyGeoPoint point = (MyGeoPoint) getIntent().getSerializableExtra("my_geo_point");
            if (point != null) {
                intent.putExtra("latitude", point.getLatitude());
                intent.putExtra("longitude", point.getLongitude());
                intent.putExtra("zoom", point.getZoom());
                intent.putExtra("label", point.getLabel());
            }
            startActivity(intent);
        }
        // Runs in both branches, so this screen does not stay on the back stack.
        finish();
    }
}
