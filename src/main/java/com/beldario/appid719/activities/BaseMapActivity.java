package com.beldario.appid719.activities;

import android.os.Bundle;

import com.beldario.appid719.helper.PrefsIoUtil;
import com.beldario.appid719.style.MapStyleProvider;

/**
 * What the pop-up and info window layers of the map screen share: the pop-up flag, the info
 * window's look, and static access to the counters they keep in preferences.
 */
public abstract class BaseMapActivity extends MapControlActivity {

    protected boolean isPopUpShown = false;
    /**
     * Header colour and peek height of the info window.
     */
    protected int infoWindowStyle;
    protected int infoWindowOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoWindowStyle = new MapStyleProvider(this).getThemeColor();
        infoWindowOptions = navHeight;
    }

    /**
     * Public, so that MapController.onStop is this activity's onStop.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    public static int loadIntPreferences(String key) {
        return PrefsIoUtil.getInt(key, 0);
    }

    public static boolean loadBooleanPreferences(String key) {
        return PrefsIoUtil.getBoolean(key, false);
    }

    public static void saveIntPreferences(String key, int value) {
        PrefsIoUtil.setInt(key, value);
    }

    protected boolean isMapReady() {
        return mapExists();
    }

    /**
     * Nothing is opened over the map (catalog, directions, navigator, offer).
     */
    protected boolean isUiReady() {
        return !isFinishing() && fragmentManager.getBackStackEntryCount() == 0;
    }

    /**
     * No pop-up may cover the map now, for example while a route is shown.
     */
    protected abstract boolean isPopUpDisabled();

    /**
     * Brings the screen in line with the connection and the premium state.
     */
    protected abstract void refreshState();

    protected abstract void refreshMarkers();

    public abstract void onInfoWindowClosed();

    /**
     * The user rated the app 1 or 2.
     */
    public void onReject() {
        sendFirebaseEvent("rate_app_reject");
    }
}
