/*
 * Runs the map screen on top of the directions, pop-up and info window layers. onCreate wires the
 * map buttons and opens the offline map file when storage access and the file allow it, and
 * otherwise hides the footer. openMap builds a fresh MapView with a MarkersLayer and takes the
 * map's bounds. The layer's markers list, which a tap searches, is replaced by a search, a catalog
 * filter, a chosen result or restoreMarkers. searchMode marks that the list holds a subset, so
 * onComplete then leaves it alone, and the remaining callbacks route drawer, menu, catalog, offer,
 * pop-up and navigator events to the inherited helpers.
 */
package com.beldario.appid719.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.beldario.appid719.R;
import com.beldario.appid719.binder_module.NewBindActivity;
import com.beldario.appid719.binder_module.RegionBindActivity;
import com.beldario.appid719.controls.MapMenuControls;
import com.beldario.appid719.controls.ToolbarSearchController;
import com.beldario.appid719.database.EasySearchHistoryTable;
import com.beldario.appid719.database.UserTable;
import com.beldario.appid719.fragment.SinglePopUpFragment;
import com.beldario.appid719.listeners.RouteListener;
import com.beldario.appid719.map_module.FavoriteListActivity;
import com.beldario.appid719.objects.Marker;
import com.beldario.appid719.preferences.SettingsActivity;

import org.oscim.android.MapView;
import org.oscim.core.BoundingBox;
import org.oscim.core.Box;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.Point;
import org.oscim.event.Gesture;
import org.oscim.event.GestureListener;
import org.oscim.event.MotionEvent;
import org.oscim.layers.Layer;
import org.oscim.map.Map;
import org.oscim.tiling.source.mapfile.MapFileTileSource;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The map screen: the offline map, its markers, the drawer, the toolbar search and the catalog,
 * and the callbacks of the info window, the offers and the pop-ups.
 */
public class SearchGlActivity extends AbstractDirectionsActivity implements RouteListener, SearchView.OnQueryTextListener {

    /**
     * Drawer row targets by position: row i of drawer_rows opens DRAWER_SCREENS[i], so both must
     * list the same screens in the same order, with at most four rows.
     */
    private static final Class<?>[] DRAWER_SCREENS = {RegionBindActivity.class, NewBindActivity.class,
            FavoriteListActivity.class, SettingsActivity.class};

    private DrawerLayout drawerLayout;
    /**
     * Created anew by each openMap and null until a map opens, which is why every writer of its
     * markers checks for null first.
     */
    MarkersLayer markersLayer;
    /**
     * Set by the my-location button; while true, each location passed to updateMyLocation is
     * stored and recentres the map.
     */
    private boolean followMyLocation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapOverlayControls = new ToolbarSearchController(layoutHolder.toolbarLayout);
        mapMenuControls = new MapMenuControls();

        layoutHolder.zoomInButton.setOnClickListener(v -> zoomBy(1));
        layoutHolder.zoomOutButton.setOnClickListener(v -> zoomBy(-1));
        layoutHolder.myLocationButton.setOnClickListener(v -> showMyLocation());
        layoutHolder.compassButton.setOnClickListener(v -> turnNorth());
        layoutHolder.threeDButton.setOnClickListener(v -> toggleTilt());
        // A tap on a result row picks the row of searchResults at the same position, which holds
        // because onQueryTextSubmit builds the names from that list in order.
        layoutHolder.firstPanelBelowToolbar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSearchResult(searchResults.get(position));
            }
        });

        if (label != null && !label.isEmpty() && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(label);
        }
        // Opens the map only with storage access and an existing file, and offers the outdated-map
        // dialog only in that branch; otherwise the footer stays hidden.
        if (hasStoragePermission() && mapExists()) {
            openMap(getMapPath());
            if (helper.isMapHaveUpdate()) {
                mapControlView.showOutdatedDialog();
            }
        } else {
            mapControlView.hideFooter();
        }
        // Runs in both branches, so ad visibility is set even when no map is open.
        refreshState();
    }

    /**
     * Opens the offline map file into a new map view, takes its bounds as the routing bounds and
     * centres it on the point the screen was opened with, or on the region's centre.
     */
    @Override
    public void openMap(String path) {
        MapFileTileSource tileSource = new MapFileTileSource();
        tileSource.setMapFile(path);
        // A file that fails to open leaves any current map and views untouched and just asks the
        // user to update the map.
        if (!tileSource.open().isSuccess()) {
            mapControlView.showMessage(getString(R.string.update_your_map));
            return;
        }
        // The previous map is destroyed before its view is replaced, so only one map is alive
        // after a reopen.
        if (map != null) {
            map.destroy();
        }
        mapView = new MapView(this);
        map = mapView.map();
        layoutHolder.layoutBelowAd.removeAllViews();
        layoutHolder.layoutBelowAd.addView(mapView);
        map.setBaseMap(tileSource);
        markersLayer = new MarkersLayer(map);
        map.layers().add(markersLayer);
        BoundingBox box = tileSource.getMapInfo().boundingBox;
        // Box takes min x, min y, max x, max y, so latitudes land on x and longitudes on y.
        mapBounds = new Box(box.getMinLatitude(), box.getMinLongitude(), box.getMaxLatitude(), box.getMaxLongitude());

        MapPosition position = new MapPosition();
        // A point given when the screen opened wins over the region centre; zoom 0 falls back to
        // 15 and zoom 12 stays 12, while the centre always uses 14.
        if (hasLocation()) {
            position.setPosition(latitude, longitude);
            position.setZoomLevel(zoom > 0 ? zoom : 15);
            resetLocation();
        } else {
            position.setPosition(getCenterLatitude(), getCenterLongitude());
            position.setZoomLevel(14);
        }
        map.setMapPosition(position);
        // These run only after a successful open; loadMapData comes last, once markersLayer
        // exists.
        mapOpen = true;
        mapControlView.showFooter();
        loadMapData();
    }

    /**
     * Adds levels to the current zoom and clamps at 1, so zooming out from 1 with -1 gives max(1,
     * 0) = 1.
     */
    private void zoomBy(int levels) {
        if (map != null) {
            MapPosition position = map.getMapPosition();
            position.setZoomLevel(Math.max(1, position.getZoomLevel() + levels));
            map.setMapPosition(position);
        }
    }

    private void turnNorth() {
        if (map != null) {
            map.setMapPosition(map.getMapPosition().setBearing(0));
            onAzimuthChange();
        }
    }

    private void toggleTilt() {
        if (map != null) {
            MapPosition position = map.getMapPosition();
            // Only two tilts: a flat map (0) goes to 60 degrees, and any other tilt, such as 30,
            // goes back to 0.
            map.setMapPosition(position.setTilt(position.getTilt() == 0 ? 60 : 0));
        }
    }

    private void showMyLocation() {
        // Without a known fix nothing changes: following stays off and the user sees a short
        // toast.
        if (currentLocation == null) {
            Toast.makeText(this, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        followMyLocation = true;
        followLocation();
    }

    @Override
    protected void followLocation() {
        if (currentLocation != null) {
            centerOn(currentLocation.getLatitude(), currentLocation.getLongitude());
        }
    }

    /**
     * Moves the map's centre, keeping its zoom.
     */
    private void centerOn(double lat, double lon) {
        // Reads the current position, changes only latitude and longitude, and sets it back, so
        // bearing and tilt are kept as well.
        if (map != null) {
            MapPosition position = map.getMapPosition();
            position.setPosition(lat, lon);
            map.setMapPosition(position);
        }
    }

    @Override
    protected void updateMyLocation(Location location) {
        // Fixes are ignored until the my-location button turns following on, and a null location
        // is always ignored.
        if (location != null && followMyLocation) {
            currentLocation = location;
            followLocation();
        }
    }

    @Override
    protected void initDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView drawerList = findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.drawer_rows)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closePanel();
                startActivity(new Intent(SearchGlActivity.this, DRAWER_SCREENS[position]));
            }
        });
    }

    @Override
    protected boolean isPanelOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    protected void closePanel() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map_menu, menu);
        optionsMenu = menu;
        mapMenuControls.setMenu(menu);
        mapOverlayControls.setMenu(menu, this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isPanelOpen()) {
                closePanel();
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        } else if (item.getItemId() == R.id.action_bar_catalog) {
            mapControlView.setOverlayState(true);
            mapControlView.addCatalogFragment(false);
            mapMenuControls.setCatalogSelected(true);
            return true;
        } else if (item.getItemId() == R.id.action_bar_add_point) {
            saveMyPosition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void hideMenuControls() {
        mapControlView.hideAllControls();
        mapMenuControls.setVisible(false);
    }

    @Override
    protected void updateRouteState(String state) {
        // Only the deleteRoute state brings the controls back; every other state leaves them as
        // hideMenuControls set them.
        if ("deleteRoute".equals(state)) {
            mapControlView.showAllControls();
            mapMenuControls.setVisible(true);
        }
    }

    @Override
    protected void collapsePanels() {
        closePanel();
        mapOverlayControls.close();
    }

    // Search

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchResults.clear();
        searchResults.addAll(mapDataStore.search(query));
        searchMode = true;
        mapControlView.hideKeyboard();
        ArrayList<String> names = new ArrayList<>();
        for (HashMap<String, String> row : searchResults) {
            names.add(row.get("name"));
        }
        layoutHolder.firstPanelBelowToolbar.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // Exactly one of the two panels is visible: the results list when something matched, the
        // second panel when nothing did.
        layoutHolder.firstPanelBelowToolbar.setVisibility(searchResults.isEmpty() ? View.GONE : View.VISIBLE);
        layoutHolder.secondPanelBelowToolbar.setVisibility(searchResults.isEmpty() ? View.VISIBLE : View.GONE);
        if (markersLayer != null) {
            // The layer gets a copy, so clearing searchResults on the next search or catalog
            // filter does not empty the markers it hit-tests.
            markersLayer.markers = new ArrayList<>(searchResults);
        }
        return true;
    }

    /**
     * Clearing the query leaves search mode and brings the markers back.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText.isEmpty() && searchMode) {
            deleteRoute(true);
        }
        // Returning false lets the SearchView carry out its default handling of the change.
        return false;
    }

    /**
     * Shows a chosen result on the map; a place is kept in the search history, whose rows act on
     * places only, and opens as its full marker row.
     */
    private void showSearchResult(HashMap<String, String> row) {
        clearSearch();
        // The row must carry parseable latitude and longitude strings; a missing or malformed
        // value throws.
        GeoPoint point = new GeoPoint(Double.parseDouble(row.get("latitude")), Double.parseDouble(row.get("longitude")));
        centerOn(point.getLatitude(), point.getLongitude());
        // Only the chosen result stays as a tappable marker until markers are restored.
        if (markersLayer != null) {
            markersLayer.markers = new ArrayList<>();
            markersLayer.markers.add(row);
        }
        // Rows without server_id are centred and marked but never recorded or opened.
        if (row.get("server_id") == null) {
            return;
        }
        EasySearchHistoryTable history = new EasySearchHistoryTable(this);
        history.createTableIfNotExists();
        ContentValues values = new ContentValues();
        values.put("name", valueOf(row, "name"));
        values.put("address", valueOf(row, "address"));
        values.put("server_id", valueOf(row, "server_id"));
        values.put("latitude", row.get("latitude"));
        values.put("longitude", row.get("longitude"));
        values.put("map_id", valueOf(row, "map_id"));
        history.insert(values);
        history.closeDatabase();
        HashMap<String, String> marker = findMarker(row.get("server_id"));
        // Prefers the loaded marker row with the same server_id, which carries map_id and the
        // other fields, and falls back to the search row itself.
        openMarkerFromMap(marker != null ? marker : row);
    }

    /**
     * The full row of a loaded marker, with its map_id, or null.
     */
    private HashMap<String, String> findMarker(String serverId) {
        // Linear scan returning the first match; serverId must not be null, since equals is called
        // on it.
        for (HashMap<String, String> row : mapDataStore.getMarkers()) {
            if (serverId.equals(row.get("server_id"))) {
                return row;
            }
        }
        return null;
    }

    private static String valueOf(HashMap<String, String> row, String key) {
        return row.get(key) == null ? "" : row.get(key);
    }

    @Override
    protected void setSearchText(String text) {
        mapOverlayControls.setQuery(text);
    }

    @Override
    protected void clearSearch() {
        layoutHolder.firstPanelBelowToolbar.setVisibility(View.GONE);
        layoutHolder.secondPanelBelowToolbar.setVisibility(View.GONE);
        mapControlView.hideKeyboard();
    }

    @Override
    protected void removeSearchMarkers() {
        if (markersLayer != null) {
            markersLayer.markers = new ArrayList<>();
        }
    }

    @Override
    protected void restoreMarkers() {
        if (markersLayer != null) {
            // Copies all loaded markers into a fresh list, so later search filtering cannot change
            // the store's own list.
            markersLayer.markers = new ArrayList<>(mapDataStore.getMarkers());
        }
    }

    // Markers and info window

    /**
     * The markers of the database and the user's points are loaded.
     */
    @Override
    public void onComplete() {
        // While searchMode is on, the filtered markers of a search or catalog map are kept instead
        // of being replaced by all markers.
        if (!searchMode) {
            restoreMarkers();
        }
    }

    @Override
    protected void refreshMarkers() {
        loadMapData();
    }

    /**
     * A route shown before the marker was opened comes back.
     */
    @Override
    public void onInfoWindowClosed() {
        showInterstitial();
        showRoute();
    }

    @Override
    protected boolean isPopUpDisabled() {
        // PopUpActivity.onResume treats true as a pop-up already shown, so nothing covers a shown
        // route or an expanded info window.
        return routeShown || isInfoWindowExpanded();
    }

    /**
     * Ads show only when they may: with internet and without premium.
     */
    @Override
    protected void refreshState() {
        // GONE rather than INVISIBLE, so the ad container takes no space when ads are off.
        layoutHolder.adContainer.setVisibility(adLimiter.shouldShowAds(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRedraw() {
        if (map != null) {
            map.updateMap(true);
        }
    }

    @Override
    public void onAzimuthChange() {
        if (map != null) {
            // The compass turns by the negative bearing to keep pointing north: a map bearing of
            // 90 rotates it to -90.
            mapControlView.rotateCompass(-map.getMapPosition().getBearing());
        }
    }

    @Override
    public boolean isUsable() {
        return map != null;
    }

    @Override
    public boolean isInitialized() {
        return !mapDataStore.getMarkers().isEmpty();
    }

    @Override
    public void onAbort() {
        deleteRoute(true);
    }

    @Override
    public boolean isRunning() {
        return getSupportFragmentManager().findFragmentByTag("navigator_fragment") != null;
    }

    /**
     * Saves my position as a point of the user.
     */
    @Override
    public void saveMyPosition() {
        // A null marker is reported as no position found and nothing is saved.
        Marker marker = createMarker();
        if (marker == null) {
            Toast.makeText(this, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored as a user point with an empty address, then the markers are reloaded through
        // refreshMarkers.
        insertPoint(marker.getServerId(), marker.getName(), "", String.valueOf(marker.getLatitude()),
                String.valueOf(marker.getLongitude()));
        refreshMarkers();
    }

    @Override
    public boolean fillState(SparseArray<HashMap<String, String>> state) {
        ArrayList<HashMap<String, String>> markers = mapDataStore.getMarkers();
        // Keys the state by list position, 0 to size minus 1, and reports whether there was
        // anything to put.
        for (int i = 0; i < markers.size(); i++) {
            state.put(i, markers.get(i));
        }
        return !markers.isEmpty();
    }

    @Override
    public void savePoint(HashMap<String, String> hashMap) {
        insertPoint(hashMap.get("server_id"), hashMap.get("name"), hashMap.get("address"),
                hashMap.get("latitude"), hashMap.get("longitude"));
    }

    @Override
    public boolean isSupported(String cap) {
        return getPackageManager().hasSystemFeature(cap);
    }

    @Override
    public void removeMarker(Marker marker) {
        UserTable userTable = new UserTable(this);
        // The selection matches only rows with user_point 1, so only the user's own point with
        // that server_id is deleted before the info window closes.
        userTable.delete("server_id=? AND user_point=?", new String[]{marker.getServerId(), "1"});
        userTable.closeDatabase();
        closeInfoWindow();
        refreshMarkers();
    }

    /**
     * "Get full version" in the info window opens the PRO offer.
     */
    @Override
    public void openProOffer(int position) {
        handleTrialEnd(position);
    }

    @Override
    public void selectMarker(Marker marker) {
        centerOn(marker.getLatitude(), marker.getLongitude());
    }

    // Offers and pop-ups

    @Override
    public void refreshOptionsMenu() {
        refreshMenu();
    }

    /**
     * Buy in the PRO offer.
     */
    @Override
    public void setStep(int position) {
        startDownload(position);
    }

    @Override
    public void refreshAds() {
        refreshState();
    }

    /**
     * Cancel in the PRO offer.
     */
    @Override
    public void closeProOffer() {
        mapControlView.removeProFragment();
    }

    @Override
    public void reloadMarkers() {
        refreshMarkers();
    }

    /**
     * The promo pop-up's choice: never show it again, or open the PRO offer.
     */
    @Override
    public void onPopUpChoice(int mode) {
        // closePopUp(true) logs the close event and pops the back stack before the choice is acted
        // on; any mode other than the two below only closes.
        closePopUp(true);
        if (mode == SinglePopUpFragment.MODE_NEVER_SHOW) {
            // Saved under popUpDontShowKey, the key showPopUpActivity checks before showing the
            // promo.
            preferences.saveBooleanPreferences(popUpDontShowKey, true);
        } else if (mode == SinglePopUpFragment.MODE_OPEN_OFFER) {
            handleTrialEnd(0);
        }
    }

    @Override
    public void hideKeyboard() {
        mapControlView.hideKeyboard();
    }

    // Catalog

    @Override
    public void closeCatalog() {
        // Pops the back stack and clears the catalog mark set when the catalog opened.
        fragmentManager.popBackStack();
        mapMenuControls.setCatalogSelected(false);
    }

    @Override
    public void logCatalogClick() {
        sendFirebaseEvent("catalog_click");
    }

    @Override
    public void clearRoute() {
        deleteRoute(true);
    }

    /**
     * A map of the catalog: only its markers show, under its name.
     */
    @Override
    public void showMapMarkers(String mapId) {
        // Replaces the results with the loaded markers of that map id only; mapId must not be
        // null.
        searchResults.clear();
        for (HashMap<String, String> row : mapDataStore.getMarkers()) {
            if (mapId.equals(row.get("map_id"))) {
                searchResults.add(row);
            }
        }
        // searchMode keeps onComplete from putting all markers back over this filtered set.
        searchMode = true;
        if (markersLayer != null) {
            markersLayer.markers = new ArrayList<>(searchResults);
        }
    }

    @Override
    public void showSearchText(boolean refresh, String name) {
        setSearchText(name);
        if (refresh) {
            onRedraw();
        }
    }

    /**
     * A marker of the history: it opens when openPendingMarker is called.
     */
    @Override
    public void setPendingMarker(String serverId) {
        // Only the last id set is kept; a second call before openPendingMarker replaces it.
        pendingValue = serverId;
    }

    @Override
    public void openPendingMarker() {
        // An id no loaded marker carries opens nothing; the pending id is cleared in both cases,
        // so each id opens at most once.
        HashMap<String, String> row = findMarker(pendingValue);
        if (row != null) {
            selectMarker(new Marker(row));
            openMarkerFromMap(row);
        }
        pendingValue = "";
    }

    @Override
    public void onLocationPicked(String latitude, String longitude, String name, boolean showRoute) {
        double lat = Double.parseDouble(latitude);
        double lon = Double.parseDouble(longitude);
        closeCatalog();
        // The catalog's start selection decides whether the picked place becomes the route's start
        // or its end.
        if (mapControlView.isCatalogStartSelected()) {
            setFromLocation(lat, lon, name);
        } else {
            setToLocation(lat, lon, name);
        }
        openDirections(true);
    }

    @Override
    public void onRouteSaved(String name, String startName, String endName, boolean avoidTolls) {
        sendEvent("routing", "saved", name);
    }

    @Override
    public void onAnnounce() {
        closeNavigator();
    }

    @Override
    public void onRecalculate() {
        isReady();
    }

    /**
     * The markers on the map; a tap opens the nearest one within 24 dp in the info window.
     */
    class MarkersLayer extends Layer implements GestureListener {

        /**
         * Replaced as a whole by the activity rather than changed in place; each row needs
         * latitude and longitude strings.
         */
        ArrayList<HashMap<String, String>> markers = new ArrayList<>();

        MarkersLayer(Map map) {
            super(map);
        }

        @Override
        public boolean onGesture(Gesture gesture, MotionEvent event) {
            // Only taps on an enabled layer are handled; every other gesture passes through with
            // false.
            if (gesture != Gesture.TAP || !isEnabled()) {
                return false;
            }
            // Starts as 24 dp in pixels and shrinks to each closer hit, so the nearest marker
            // inside the radius wins: with a limit of 72 px, markers 50 px and 30 px away leave
            // the 30 px one.
            double limit = helper.dipToPixel(24);
            HashMap<String, String> nearest = null;
            Point point = new Point();
            for (HashMap<String, String> row : markers) {
                map().viewport().toScreenPoint(new GeoPoint(Double.parseDouble(row.get("latitude")),
                        Double.parseDouble(row.get("longitude"))), false, point);
                double distance = Math.hypot(point.x - event.getX(), point.y - event.getY());
                if (distance < limit) {
                    limit = distance;
                    nearest = row;
                }
            }
            if (nearest != null) {
                openMarkerFromMap(nearest);
            }
            // True consumes the tap only when a marker was hit; a miss returns false so other
            // gesture listeners still get it.
            return nearest != null;
        }
    }
}
