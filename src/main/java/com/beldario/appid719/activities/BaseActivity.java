package com.beldario.appid719.activities;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.ads.AppPromoHelper;
import com.beldario.appid719.menu.DownloadButton;

import org.oscim.android.MapView;
import org.oscim.core.Box;
import org.oscim.map.Map;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the interstitial, download and directions layers of the map screen share: the map and
 * its bounds, the download views, search state, permissions and the hooks the concrete screen
 * fills in.
 */
public abstract class BaseActivity extends InfoWindowActivity {

    protected AppPromoHelper adLimiter = new AppPromoHelper();
    protected DownloadButton downloadButton;
    protected MapView mapView;
    protected Map map;
    /**
     * Latitudes on x, longitudes on y, so contains(latitude, longitude) tells a point on the map.
     */
    protected Box mapBounds = new Box();
    protected boolean searchMode = false;
    protected ArrayList<HashMap<String, String>> searchResults = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusText = findViewById(R.id.open_gl_download_status);
    }

    /**
     * Public, so that PremiumListener.onStart is this activity's onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    public abstract void showInterstitial();

    /**
     * The map and every file of its routing graph are in place.
     */
    public abstract boolean hasValidMapFiles();

    public abstract void setupActionBarIcon();

    public abstract void clear();

    abstract SparseArray<HashMap<String, String>> getDownloadMaps();

    public abstract void openMap(String path);

    protected boolean hasRequiredPermissions() {
        return hasStoragePermission();
    }

    protected void askPermission(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
    }

    /**
     * True when storage may be written; otherwise asks for it and the answer comes to
     * onRequestPermissionsResult with requestCode.
     */
    protected boolean checkStoragePermission(int requestCode) {
        if (hasStoragePermission()) {
            return true;
        }
        askPermission(requestCode);
        return false;
    }

    protected void onStoragePermissionGranted() {
        loadMapData();
    }

    protected boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Each shown route is one use of the free tries.
     */
    protected void onRouteShown() {
        showTriesLeft();
    }

    protected void refreshMenu() {
        supportInvalidateOptionsMenu();
    }

    protected abstract void initDrawer();

    protected abstract boolean isPanelOpen();

    protected abstract void closePanel();

    protected abstract void hideMenuControls();

    protected abstract void updateRouteState(String state);

    protected abstract void updateMyLocation(Location location);

    protected abstract void followLocation();

    protected abstract void collapsePanels();

    protected abstract void setSearchText(String text);

    protected abstract void clearSearch();

    protected abstract void removeSearchMarkers();

    protected abstract void restoreMarkers();
}
