/*
 * Adapts the map binder base activity to this app by supplying the database file, data folder, map
 * style, current location, app id and analytics hooks, and turns a region click into
 * BindHelper.openRegion. It also serves as the AnalyticsListener passed to BindHelper, so region
 * events come back through sendEvent. Location updates run between onResume and onPause, and the
 * location client disconnects in onStop.
 */
package com.beldario.appid719.binder_module;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.beldario.appid719.helper.FirebaseUtil;
import com.beldario.appid719.helper.FlurryUtil;
import com.beldario.appid719.helper.Helper;
import com.beldario.appid719.helper.MyContextWrapper;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.listeners.AnalyticsListener;
import com.beldario.appid719.map_module.MyLocationManager;
import com.beldario.appid719.style.MapStyleProvider;
import com.beldario.mapbinder.BaseBinderActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RegionBindActivity extends BaseBinderActivity implements AnalyticsListener{
    private MyLocationManager locationManager;
    private FirebaseUtil firebaseUtil;
    private MyPreferencesManager preferences;

    /**
     * Every region id is allowed.
     */
    @Override protected boolean canOpenRegion(String s) { return true; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String mobotexFolder = new Helper(this).getMobotexFolder();
        String dbPath = new Settings().getDbFileName(this, "binder");
        String appPath = this.getDatabasePath("user_db.sqlite").getParent();
        File file;
        // A value recognised as a full database path is used as is; otherwise it is resolved
        // inside the app's databases folder, found as the parent of user_db.sqlite.
        if (Settings.isDbPath(dbPath)){
            file = new File(dbPath);
        } else {
            file = new File(appPath + "/" + dbPath);
        }

        // The file, folder and mapStyle are set before super.onCreate runs, while the location
        // manager is created only after it.
        setDatabaseFile(file);
        setMobotexFolder(mobotexFolder);

        this.preferences = new MyPreferencesManager(this);
        MapStyleProvider mapStyleProvider = new MapStyleProvider(this);
        this.mapStyle = mapStyleProvider.getStyle();
        this.firebaseUtil = new FirebaseUtil();


        super.onCreate(savedInstanceState);

        // Until this line runs, getCurrentLocation returns null.
        this.locationManager = new MyLocationManager(this, "");
    }

    @Override
    protected void trackEvent(String category, String action, String label) {
        // A null or empty label becomes "load", and the event holds a single pair from action to
        // label: ("region", "item click", null) logs {"item click": "load"} under "region".
        if (label == null || label.isEmpty()){
            label = "load";
        }
        final Map<String, String> params = new HashMap<String, String>();
        params.put(action, label);
        final String adapted_category = category;
        // Logging is posted to the UI thread, whichever thread calls this method.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlurryUtil.logEvent(adapted_category, params);
            }
        });
    }

    @Override
    protected Location getCurrentLocation() {
        if (this.locationManager != null){
            return this.locationManager.getLocation();
        }

        return null;
    }

    @Override
    protected void trackFirebaseEvent(String eventName) {
        this.firebaseUtil.logEvent(eventName, new Bundle());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so preferences is created here first and replaced in
        // onCreate; a non-empty saved language wraps the base context with that locale.
        this.preferences = new MyPreferencesManager(newBase);
        String lang = preferences.loadStringPreferences("user_lang_pref");
        if (!lang.isEmpty()){
            super.attachBaseContext(MyContextWrapper.wrap(newBase, lang));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void sendEvent(String category, String action, String label) {
        this.trackEvent(category, action, label);
    }

    @Override
    public void sendFirebaseEvent(String eventName) {
        this.firebaseUtil.logEvent(eventName, new Bundle());
    }

    @Override
    public void onRegionClick(String regionId, String title) {
        BindHelper bindHelper = new BindHelper(this.preferences);
        // A new BindHelper is built on each click, so the stored borders are read again each time;
        // this activity serves as both the analytics listener and the launching activity.
        bindHelper.openRegion(this, this, regionId, title, null, BindHelper.ClickSource.BinderModule);
    }

    @Override
    public String getAppId() {
        Settings settings = new Settings();
        return settings.getAppId(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            Log.d("RegionBindActivity", "home click");
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.locationManager != null){
            this.locationManager.startPeriodicUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.locationManager != null){
            this.locationManager.stopPeriodicUpdates();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.locationManager != null){
            this.locationManager.disconnectClient();
        }
    }
}
