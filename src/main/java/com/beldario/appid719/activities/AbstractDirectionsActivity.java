/*
 * Plans and shows offline routes between a start and an end point, then hands turn-by-turn
 * guidance to a navigator fragment fed by GPS fixes and spoken through TextToSpeech. isReady
 * checks the endpoints, generateRoute starts loadGraph and polls isHopperReady on a worker thread,
 * onRouteReady and routeToPoints move out-of-map points to the stored center, and calculatePath
 * routes with GraphHopper off the UI thread. On the UI thread the result is either drawn by
 * onRouteCalculated and showRouteResponse or dropped through deleteRoute. The route layer, the
 * response list, totalDistance and instructionList form the shared route state;
 * onSaveInstanceState writes them and onCreate reads them back under the same keys. The
 * GraphHopper instance is closed after every calculation, so each route needs a new generateRoute
 * call to reload the graph.
 */
package com.beldario.appid719.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Path;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.PathWrapper;
import com.graphhopper.util.InstructionList;
import com.graphhopper.util.PointList;
import com.beldario.appid719.R;
import com.beldario.appid719.helper.LogUtils;
import com.beldario.appid719.helper.Prefs;
import com.beldario.appid719.helper.V4Helper;
import com.beldario.appid719.billing.OfflineMapPromptChecker;
import com.beldario.appid719.controls.MapMenuControls;
import com.beldario.appid719.controls.ToolbarSearchController;
import com.beldario.appid719.fragment.GetDirectionFragment;
import com.beldario.appid719.fragment.NavigatorFragment;
import com.beldario.appid719.listeners.GuidanceListener;
import com.beldario.appid719.listeners.MapViewListener;
import com.beldario.appid719.map_module.FavoriteListActivity;
import com.beldario.appid719.map_module.GHAsyncTask;
import com.beldario.appid719.map_module.MapHelper;
import com.beldario.appid719.objects.Direction;
import com.beldario.appid719.objects.MyGeoPoint;
import com.beldario.appid719.objects.MyInstructionList;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.layers.PathLayer;

/**
 * Implements the location, TTS-init, map-view and guidance callbacks on the activity itself, so
 * fixes, engine readiness and fragment requests all arrive here. Members such as map, mapBounds,
 * preferences, currentLocation, layoutHolder, fragmentManager and appId are inherited, not
 * declared here.
 */
public abstract class AbstractDirectionsActivity extends MarkerStoreActivity implements LocationListener, TextToSpeech.OnInitListener, MapViewListener, GuidanceListener {

    public final int routeRequestCode = 5444;
    final String logTag = "DirectionsActivity";
    public final String editableType = "Editable";
    private TextToSpeech tts;
    private SparseArray<HashMap<String, String>> lookupCache = new SparseArray();
    /**
     * The route endpoints; a latitude or longitude of exactly 0.0 counts as unset in isReady.
     * Replaced wholesale by restore, loadSavedStart/loadSavedEnd or swapDirections, and mutated in
     * place by the setters.
     */
    private Direction startDirection = null;
    private Direction endDirection = null;
    private GetDirectionFragment directionsFragment;
    protected boolean routeShown = false;
    private double totalDistance = 0;
    private GraphHopper graphHopper;
    /**
     * Successful responses since the last deleteRoute; showRoute acts only when this holds at
     * least one.
     */
    private ArrayList<GHResponse> routeResponses = new ArrayList<>();
    /**
     * The layer from the most recent drawRoute, or null before any route is drawn; its points are
     * what acceptLocation checks and onSaveInstanceState stores.
     */
    private PathLayer routeLayer = null;
    /**
     * Read once in onCreate, so a preference change takes effect here only when the activity is
     * recreated, while isReady reads Prefs.isTurnEnabled() afresh.
     */
    private boolean turnInstructionsEnabled = false;
    /**
     * Set when showRouteResponse opens the navigator, restored from the bundle in onCreate, and
     * reset to null by deleteRoute; getInstructions hands out this reference.
     */
    protected MyInstructionList instructionList;
    protected LinearLayout routeInfoPanel;
    private ProgressBar loadingBar;
    protected ImageView deleteIcon;
    private TextView routeSizeText;
    /**
     * True while a graph load or its retries are running; isHopperReady reports ready only when
     * this is false and graphHopper is set.
     */
    private boolean graphLoading;
    private final int minAccuracy = 40;
    private boolean ttsReady = false;
    private LocationManager locationManager;
    /**
     * Destination after routeToPoints has clamped it to the map; centerMapOnRoute moves to this
     * point rather than fitting the whole path.
     */
    private double routeLatitude;
    private double routeLongitude;
    OfflineMapPromptChecker routeValidator;
    /**
     * Counts load attempts in loadGraph and goes back to 0 once loading stops, either on success
     * or after the last failed retry.
     */
    int hopperRetryCount = 0;

    protected Menu optionsMenu;
    protected ToolbarSearchController mapOverlayControls;
    protected MapMenuControls mapMenuControls;

    /**
     * Toggles the directions sheet from the circle button: hides it when the fragment is attached,
     * otherwise opens it with history loading on.
     */
    private class OpenGlCircleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.open_gl_circle) {
                if (directionsFragment.isAdded()) {
                    directionsFragment.hideSheet();
                } else {
                    openDirections(true);
                }
            }
        }

    }

    /**
     * Does nothing until at least one route response exists; deleteRoute empties the list.
     */
    public void showRoute() {
        if (routeResponses != null && routeResponses.size() > 0) {
            restoreToolbarPosition();
            hideMenuControls();
            routeShown = true;
            showRouteInfoPanel();
            updateRouteState("showRouteInfo");
        }
    }

    /**
     * Final panel state after a calculation: the delete icon comes back and the spinner goes, the
     * reverse of showRouteLoading, which runs between onRouteReady and the result.
     */
    protected void showRouteInfoPanel() {
        routeInfoPanel.setVisibility(View.VISIBLE);
        deleteIcon.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    protected void showRouteLoading() {
        deleteIcon.setVisibility(View.GONE);
        routeInfoPanel.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so both endpoints already exist if the superclass reaches
        // code that reads them.
        startDirection = new Direction();
        endDirection = new Direction();
        super.onCreate(savedInstanceState);
        OpenGlCircleClickListener openGlCircleClickListener = new OpenGlCircleClickListener();
        layoutHolder.directionsButton.setOnClickListener(openGlCircleClickListener);
        // Engine start-up is asynchronous; onInit flips ttsReady, and speak only logs until then.
        tts = new TextToSpeech(this, this);
        turnInstructionsEnabled = Prefs.isTurnEnabled();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        deleteIcon = findViewById(R.id.map_routing_delete_icon);
        loadingBar = findViewById(R.id.map_routing_loader);
        routeInfoPanel = findViewById(R.id.map_routing_info);
        // Tapping the route panel collapses open panels and deletes the route; passing true also
        // leaves search mode.
        routeInfoPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapsePanels();
                deleteRoute(true);
            }
        });
        routeSizeText = findViewById(R.id.map_routing_size);
        setSupportActionBar(layoutHolder.toolbarLayout);
        initDrawer();
        setupActionBarIcon();
        directionsFragment = new GetDirectionFragment();
        routeValidator = new OfflineMapPromptChecker();
        // Restores the keys written by onSaveInstanceState; a name that is empty leaves the
        // fragment text as it was.
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("startDirection") != null) {
                startDirection = (Direction) savedInstanceState.getSerializable("startDirection");
                applyStartName(startDirection.getName());
            }
            if (savedInstanceState.getSerializable("endDirection") != null) {
                endDirection = (Direction) savedInstanceState.getSerializable("endDirection");
                applyEndName(endDirection.getName());
            }
            Log.d("savedInstanceState", "startDirection = " + startDirection);
            Log.d("savedInstanceState", "endDirection = " + endDirection);
            // route_points is present only if a drawn layer had points when the state was saved,
            // and total_distance was written with it, so the distance is restored rather than
            // recomputed.
            Serializable serializable = savedInstanceState.getSerializable("route_points");
            if (serializable != null && serializable instanceof ArrayList) {
                ArrayList<MyGeoPoint> pointList = (ArrayList<MyGeoPoint>) serializable;
                hideMenuControls();
                showRouteInfoPanel();
                totalDistance = savedInstanceState.getDouble("total_distance");
                showRouteDistance(totalDistance);
                Log.d("Test", "drawRoute");
                // false skips centering so the restored map keeps its own position.
                drawRoute(pointList, false);
            }
            // Restores the instruction list so the navigator can keep reading it through
            // getInstructions.
            Serializable savedInstructionList = savedInstanceState.getSerializable("instructionList");
            if (savedInstructionList != null && savedInstructionList instanceof MyInstructionList) {
                instructionList = (MyInstructionList) savedInstructionList;
            }
        }
        mapControlView.showAllControls();
    }

    /**
     * Does nothing until optionsMenu has been set or when the menu has no search item.
     */
    public void setSearchMenuVisible(boolean visible) {
        if (optionsMenu != null) {
            MenuItem searchItem = optionsMenu.findItem(R.id.action_bar_search);
            if (searchItem != null) {
                searchItem.setVisible(visible);
            }
        }
    }

    @Override
    public void deleteRoute(final boolean leaveSearch) {
        Log.d("GetDirectionsActivity", "deleteRoute");
        sendEvent("map", "vector", "delete route");
        routeShown = false;
        totalDistance = 0;
        if (routeLayer != null) {
            routeLayer.clearPath();
        }
        routeResponses.clear();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideRouteInfoPanel();
                instructionList = null;
                // Undoes the keep-screen-on flag that showRouteResponse and onResume add.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (searchMode && leaveSearch) {
                    setupActionBarIcon();
                    setSearchText("");
                    clearSearch();
                    searchResults.clear();
                    removeSearchMarkers();
                    restoreMarkers();
                    searchMode = false;
                    setSearchMenuVisible(true);
                }
                updateRouteState("deleteRoute");
                map.updateMap(true);
            }
        });
    }

    @Override
    public void swapDirections() {
        // Swaps start and end and persists both under their appId-suffixed keys. A side with an
        // empty name keeps its old start text in the fragment, while the end side falls back to
        // showing coordinates.
        Direction tempDirection = startDirection;
        startDirection = endDirection;
        applyStartName(startDirection.getName());
        preferences.saveSerializable("from_direction_saved" + appId, startDirection);
        endDirection = tempDirection;
        applyEndName(endDirection.getName());
        preferences.saveSerializable("to_direction_saved" + appId, endDirection);
    }

    /**
     * Looks the navigator up by the same tag openNavigatorFragment uses when adding it.
     */
    private boolean isNavigatorShown() {
        return getSupportFragmentManager().findFragmentByTag("navigator_fragment") != null;
    }

    /**
     * closeDirections pops the back stack first. popBackStack is asynchronous, so a navigator already on
     * the stack still counts as shown in the check below.
     */
    public void openNavigatorFragment(double distance) {
        LogUtils.debug("GetDirectionsActivity", "openNavigatorFragment");
        closeDirections();
        if (!isNavigatorShown()) {
            LogUtils.debug("GetDirectionsActivity", "add NavigatorFragment");
            // The fragment gets the route distance in kilometers, the current map style and the
            // status-bar height.
            NavigatorFragment navigatorFragment = NavigatorFragment.newInstance(distance, mapStyle, mapControlView.getStatusBarHeight());
            if (isPanelOpen()) {
                closePanel();
            }
            mapControlView.setOverlayState(true);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.map_frame_container, navigatorFragment, "navigator_fragment");
            transaction.addToBackStack(null);
            // commitAllowingStateLoss lets the transaction run even after the activity state has
            // been saved, at the cost of it not being restored.
            transaction.commitAllowingStateLoss();
            return;
        }
        // Reached only when a navigator fragment is still found under its tag.
        Toast.makeText(this, "Error to open navigation", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openDirections(boolean loadHistory) {
        Log.d("GetDirectionsActivity", "openDirectionFragment 1");
        analytics.logEvent("openDirectionFragment", new Bundle());
        String premiumMessage = getString(R.string.buy_premium_to_trace_route_offline);
        if (!directionsFragment.isAdded() && checkTrialLimit(premiumMessage, 1)) {
            Log.d("GetDirectionsActivity", "openDirectionFragment 2");
            if (isPanelOpen()) {
                closePanel();
            }
            mapOverlayControls.close();
            mapControlView.setOverlayState(true);
            directionsFragment.setLoadHistory(loadHistory);
            routeShown = true;
            directionsFragment.setPanelBackgroundColor(mapStyle);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.map_frame_container, directionsFragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean hasValidMapFiles() {
        return zipChecker.checkIsMapFilesValid();
    }

    /**
     * BigDecimal.ROUND_HALF_UP is applied to the decimal text of value, so 51.50735
     * at scale 4 gives 51.5074. The result is narrowed to float.
     */
    private float roundToDecimals(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    @Override
    public void loadSavedStart() {
        Object saved = preferences.loadSerializable("from_direction_saved" + appId, Direction.class);
        Log.d("GetDirectionsActivity", "fromObject: " + saved);
        if (saved != null) {
            startDirection = (Direction) saved;
            if (startDirection.isMyPosition()) {
                useMyLocation(true);
            } else {
                applyStartName(startDirection.getName());
            }
        }
    }

    /**
     * null or empty names are ignored, leaving both the Direction and the fragment fields
     * unchanged.
     */
    private void applyStartName(String name) {
        if (name != null && !name.equals("")) {
            startDirection.setName(name);
            directionsFragment.setFromAddress(name);
            directionsFragment.setFromText(name);
        }
    }

    /**
     * With a real name the fragment shows it; otherwise it shows the end coordinates at four
     * decimals, e.g. 51.50735 and -0.12776 become "51.5074, -0.1278", without storing that text as
     * the name.
     */
    private void applyEndName(String name) {
        if (name != null && !name.equals("")) {
            endDirection.setName(name);
            directionsFragment.setToAddress(name);
            directionsFragment.setToText(name);
            return;
        }
        String coordinates = String.format("%s, %s", new Object[]{Float.valueOf(roundToDecimals(endDirection.getLatitude(), 4)), Float.valueOf(roundToDecimals(endDirection.getLongitude(), 4))});
        directionsFragment.setToAddress(coordinates);
        directionsFragment.setToText(coordinates);
    }

    @Override
    public void loadSavedEnd() {
        Object saved = preferences.loadSerializable("to_direction_saved" + appId, Direction.class);
        Log.d("GetDirectionsActivity", "toObject: " + saved);
        if (saved != null) {
            endDirection = (Direction) saved;
            if (endDirection.isMyPosition()) {
                useMyLocation(false);
            } else {
                applyEndName(endDirection.getName());
            }
        }
    }

    /**
     * Null-checked so it can run even if the panel view was not found.
     */
    public void hideRouteInfoPanel() {
        if (routeInfoPanel != null) {
            routeInfoPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows two decimals followed by the localized unit string; if the text view is missing it
     * does nothing.
     */
    public void showRouteDistance(double distance) {
        if (routeSizeText != null) {
            if (Prefs.isMiles()) {
                // distance is in kilometers; dividing by 1.60934 gives miles, so 10 km shows as "6.21".
                // The decimal separator follows the default locale.
                routeSizeText.setText(String.format(Locale.getDefault(), "%.2f %s", Double.valueOf(distance / 1.60934d), getString(R.string.mile)));
            } else {
                routeSizeText.setText(String.format(Locale.getDefault(), "%.2f %s", Double.valueOf(distance), getString(R.string.km_abbr)));
            }
        }
    }

    @Override
    public void closeDirections() {
        LogUtils.debug("GetDirectionsActivity", "closeDirectionFragment");
        LogUtils.debug("MainView", "closeDirectionFragment");
        mapControlView.showAllControls();
        fragmentManager.popBackStack();
    }

    @Override
    public void closeNavigator() {
        hideRouteInfoPanel();
        LogUtils.debug("MainView", "closeNavigatorFragment");
        mapControlView.showAllControls();
        fragmentManager.popBackStack();
    }

    @Override
    public boolean isReady() {
        if (routeValidator.shouldShowOfflineMapPrompt(this, preferences, langHelper)) {
            return true;
        }
        if (startDirection.getLatitude() == 0.0d || startDirection.getLongitude() == 0.0d) {
            mapControlView.showMessage("\"" + getString(R.string.routing_from) + "\" - " + getString(R.string.field_is_required));
            return true;
        } else if (endDirection.getLatitude() == 0.0d || endDirection.getLongitude() == 0.0d) {
            mapControlView.showMessage("\"" + getString(R.string.routing_to) + "\" - " + getString(R.string.field_is_required));
            return true;
        } else {
            if (Prefs.isTurnEnabled()) {
                closeNavigator();
            }
            Intent intent = new Intent();
            intent.putExtra("startLat", startDirection.getLatitude());
            intent.putExtra("startLng", startDirection.getLongitude());
            intent.putExtra("endLat", endDirection.getLatitude());
            intent.putExtra("endLng", endDirection.getLongitude());
            intent.putExtra("startName", startDirection.getName());
            intent.putExtra("endName", endDirection.getName());
            // "foot" and "car" go straight to GHRequest.setVehicle, so they must match a vehicle
            // profile present in the loaded graph.
            String vehicle = "foot";
            if (!Prefs.isRouteTypeFoot()) {
                Log.d("DirectionsActivity", "car");
                vehicle = "car";
                sendEvent("routing", "generate", "car");
            } else {
                Log.d("DirectionsActivity", "foot");
                sendEvent("routing", "generate", "foot");
            }
            intent.putExtra("routingType", vehicle);
            generateRoute(vehicle, startDirection.getLatitude(), startDirection.getLongitude(), endDirection.getLatitude(), endDirection.getLongitude(), true);
            return false;
        }
    }

    /**
     * loadGraph returns at once and loads on its own task; the thread below polls once a second
     * for at most 7 tries and then calls onRouteReady whether or not the graph is ready. If it is
     * not, graphHopper.route throws in calculatePath and the route-not-found toast is shown.
     */
    public void generateRoute(final String vehicle, final double fromLatitude, final double fromLongitude, final double toLatitude, final double toLongitude, final boolean centerOnRoute) {
        analytics.logEvent("route_generate", new Bundle());
        LogUtils.debug("GetDirectionsActivity", "generateRoute for " + vehicle);
        loadGraph(vehicle);
        // Waits up to 7 seconds for the graph to finish loading before routing
        new Thread() {
            int retries = 0;

            @Override
            public void run() {
                while (!AbstractDirectionsActivity.this.isHopperReady() && this.retries < 7) {
                    try {
                        Log.d("GetDirectionsActivity", "x= " + this.retries);
                        sleep(1000);
                        this.retries++;
                    } catch (InterruptedException e) {
                    }
                }
                AbstractDirectionsActivity.this.onRouteReady(fromLatitude, fromLongitude, toLatitude, toLongitude, vehicle, centerOnRoute);
            }
        }.start();
    }

    /**
     * Runs on the polling thread, so the panel changes are posted to the UI thread.
     * deleteRoute(false) first drops the previous route and resets totalDistance.
     */
    public void onRouteReady(final double fromLatitude, final double fromLongitude, final double toLatitude, final double toLongitude, final String vehicle, final boolean centerOnRoute) {
        analytics.logEvent("route_ready", new Bundle());
        deleteRoute(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRouteLoading();
                hideMenuControls();
            }
        });
        routeToPoints(fromLatitude, fromLongitude, toLatitude, toLongitude, vehicle, centerOnRoute);
    }

    public void routeToPoints(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude, String vehicle, boolean centerOnRoute) {
        // Endpoints outside mapBounds are replaced by the stored map center and adjusted triggers
        // the outside-the-map toast. If that center preference is empty it becomes 0.0, which
        // makes calculatePath skip routing and report route not found.
        boolean adjusted = false;
        if (!mapBounds.contains(fromLatitude, fromLongitude)) {
            fromLatitude = getCenterLatitude();
            fromLongitude = getCenterLongitude();
            adjusted = true;
        }
        if (!mapBounds.contains(toLatitude, toLongitude)) {
            toLatitude = getCenterLatitude();
            toLongitude = getCenterLongitude();
            adjusted = true;
        }
        routeLatitude = toLatitude;
        routeLongitude = toLongitude;
        calculatePath(fromLatitude, fromLongitude, toLatitude, toLongitude, adjusted, vehicle, centerOnRoute);
    }

    /**
     * routeInBackground runs on the thread pool and handleRouteResult runs on the UI thread
     * through onPostExecute; errorCode carries the failure kind between them.
     */
    private void calculatePath(final double fromLatitude, final double fromLongitude, final double toLatitude, final double toLongitude, final boolean adjusted, final String vehicle, final boolean centerOnRoute) {
        Log.d("GetDirectionsActivity", "calculating path ..." + fromLatitude + ", " + fromLongitude + "," + toLatitude + "," + toLongitude + ", type = " + vehicle);
        sendEvent("map", "vector", "start calc route");
        analytics.logEvent("route_start_calculate", new Bundle());
        new AsyncTask<Void, Void, GHResponse>() {
            int errorCode = 0;

            public GHResponse routeInBackground(Void... voidArr) {
                // A start at 0.0 returns null without touching GraphHopper, which leaves errorCode
                // at 0.
                if (fromLatitude != 0.0d && fromLongitude != 0.0d) {
                    try {
                        // "astarbi" selects GraphHopper's bidirectional A* search, and the
                        // instructions hint makes the best path carry the turn list later used by
                        // the navigator.
                        GHRequest request = new GHRequest(fromLatitude, fromLongitude, toLatitude, toLongitude).setVehicle(vehicle).setAlgorithm("astarbi");
                        request.getHints().put("instructions", "true");
                        return graphHopper.route(request);
                    } catch (IllegalStateException e) {
                        errorCode = 1;
                        return null;
                    } catch (NullPointerException e2) {
                        errorCode = 2;
                        return null;
                    } catch (RuntimeException e3) {
                        errorCode = 2;
                        return null;
                    }
                } else {
                    return null;
                }
            }

            public void handleRouteResult(GHResponse gHResponse) {
                Log.d("GetDirectionsActivity", "onPostExecute");
                if (adjusted) {
                    Toast.makeText(AbstractDirectionsActivity.this, AbstractDirectionsActivity.this.getString(R.string.location_outside_the_map), Toast.LENGTH_LONG).show();
                }
                // The graph is closed after every result, success or failure, which is why each
                // new route goes back through loadGraph.
                AbstractDirectionsActivity.this.clearHopper();
                // All three error branches delete the route; they differ only in the message
                // shown.
                if (gHResponse == null || gHResponse.hasErrors()) {
                    sendEvent("map", "vector", "end calc route with error");
                    if (errorCode == 1) {
                        Toast.makeText(AbstractDirectionsActivity.this, getString(R.string.update_your_map), Toast.LENGTH_SHORT).show();
                        AbstractDirectionsActivity.this.deleteRoute(false);
                    } else if (errorCode == 2) {
                        Toast.makeText(AbstractDirectionsActivity.this, AbstractDirectionsActivity.this.getString(R.string.routing_route_not_found), Toast.LENGTH_SHORT).show();
                        AbstractDirectionsActivity.this.deleteRoute(false);
                    } else {
                        Toast.makeText(AbstractDirectionsActivity.this, AbstractDirectionsActivity.this.getString(R.string.routing_route_not_found), Toast.LENGTH_SHORT).show();
                        AbstractDirectionsActivity.this.deleteRoute(false);
                    }
                } else {
                    AbstractDirectionsActivity.this.onRouteCalculated(gHResponse, centerOnRoute);
                    AbstractDirectionsActivity.this.hideMenuControls();
                }
            }

            @Override
            protected GHResponse doInBackground(Void[] objects) {
                return routeInBackground(objects);
            }

            @Override
            protected void onPostExecute(GHResponse result) {
                handleRouteResult(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{(Void) null});
    }

    /**
     * Stores the response first, so showRoute can act on it, then shows the panel, notifies
     * updateRouteState and onRouteShown, draws the path and refreshes the menu.
     */
    private void onRouteCalculated(GHResponse response, boolean centerOnRoute) {
        LogUtils.debug("GetDirectionsActivity", "calc success");
        sendEvent("activation", "get directions", "load");
        analytics.logEvent("route_end_calculate", new Bundle());
        sendEvent("map", "vector", "end calc route success");
        // Appending at index size() is a plain append. The list only empties in deleteRoute.
        routeResponses.add(routeResponses.size(), response);
        showRouteInfoPanel();
        updateRouteState("showRoute");
        onRouteShown();
        showRouteResponse(response, centerOnRoute);
        refreshMenu();
    }

    /**
     * Errors are only logged here; handleRouteResult already filtered them before calling
     * onRouteCalculated.
     */
    private void showRouteResponse(GHResponse response, boolean centerOnRoute) {
        if (!response.hasErrors()) {
            PathWrapper path = response.getBest();
            drawRoute(AbstractDirectionsActivity.this.fromPointList(path.getPoints()), centerOnRoute);
            // Distance in meters converted to kilometers
            totalDistance = path.getDistance() / 100.0d / 10.0d + totalDistance;
            // The navigator opens only when turn instructions are on, a fix exists and that fix
            // lies inside mapBounds; in every other case only the distance text is shown.
            if (turnInstructionsEnabled && currentLocation != null && mapBounds.contains(currentLocation.getLatitude(), currentLocation.getLongitude())) {
                instructionList = new MyInstructionList(path.getInstructions(), null);
                openNavigatorFragment(totalDistance);
            } else {
                showRouteDistance(totalDistance);
            }
            // Kept on until deleteRoute clears it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return;
        }
        Log.d(logTag, "calc error:" + response.getErrors());
    }

    @Override
    public InstructionList getInstructions() {
        return instructionList;
    }

    @Override
    public Location getLocation() {
        return currentLocation;
    }

    /**
     * A null list, which fromPointList returns for an empty path, leaves the map unchanged and
     * keeps the previous routeLayer reference.
     */
    private void drawRoute(ArrayList<MyGeoPoint> points, boolean centerOnRoute) {
        Log.d("DirectionsActivity", "draw calc");
        if (points == null) {
            return;
        }
        // A new layer is created on each call and becomes the one that deleteRoute clears and
        // onSaveInstanceState saves.
        routeLayer = new PathLayer(map, Color.parseColor("#ff7f50"), 6.0f);
        for (int i = 0; i < points.size(); i++) {
            GeoPoint geoPoint = new GeoPoint(points.get(i).getLatitude(), points.get(i).getLongitude());
            routeLayer.addPoint(geoPoint);
        }
        // Centering happens before the layer is added, and updateMap redraws both changes at once.
        if (centerOnRoute) {
            centerMapOnRoute();
        }
        map.layers().add(routeLayer);
        map.updateMap(true);
    }

    /**
     * Keeps zoom and the other fields of the current position and only moves the center; it is
     * skipped when the destination has a 0.0 coordinate.
     */
    private void centerMapOnRoute() {
        if (map != null && routeLatitude != 0.0d && routeLongitude != 0.0d) {
            MapPosition mapPosition = map.getMapPosition();
            mapPosition.setPosition(routeLatitude, routeLongitude);
            map.setMapPosition(mapPosition);
        }
    }

    /**
     * Closing releases the loaded graph files; setting the field to null makes isHopperReady false
     * until the next load.
     */
    private void clearHopper() {
        Log.d("DirectionsActivity", "Clear hopper");
        if (graphHopper != null) {
            graphHopper.close();
        }
        graphHopper = null;
        System.gc();
    }

    /**
     * Logs its message on every false result, including polls made while a load is simply still
     * running.
     */
    private boolean isHopperReady() {
        if (graphHopper != null && !graphLoading) {
            return true;
        }
        Log.d(logTag, "Prepare finished but hopper not ready. This happens when there was an error while loading the files");
        return false;
    }

    /**
     * GHAsyncTask runs safeDoInBackground off the UI thread, and onPostExecute then checks
     * hasError. Attempts are capped at three: failures at counts 1 and 2 start a new load, and a
     * failure at count 3 ends with the count and graphLoading reset.
     */
    private void loadGraph(final String vehicle) {
        new GHAsyncTask<Void, Void, Path>() {
            @Override
            protected Path safeDoInBackground(Void[] params) throws Exception {
                return loadGraphInBackground(params);
            }

            public Path loadGraphInBackground(Void[] voidArr) throws Exception {
                hopperRetryCount++;
                graphLoading = true;
                graphHopper = new GraphHopper().forMobile();
                // When V4Helper.isMapMustV4(appId) is true, contraction hierarchies are turned
                // off, so routing runs on the plain graph.
                if (V4Helper.isMapMustV4(appId)) {
                    graphHopper.setCHEnabled(false);
                }
                File parent = new File(helper.getMobotexFolder());
                String filePath = getMapName();
                String path = new File(parent, filePath).getAbsolutePath();
                // Makes sure the path names the graph folder, e.g. ".../region" becomes
                // ".../region-gh", while a name that already ends in "-gh" is kept as is.
                if (!path.endsWith("-gh")) {
                    path = path + "-gh";
                }
                Log.d("GetDirectionsActivity", "Path: " + path);
                graphHopper.load(path);
                return null;
            }

            public void handleLoadResult(Path result) {
                if (hasError()) {
                    Log.d(logTag, "An error happend while creating graph: " + getErrorMessage());
                    if (hopperRetryCount < 3) {
                        // The failed instance is closed before the retry replaces it; the count
                        // and graphLoading stay set until the retries end.
                        clearHopper();
                        loadGraph(vehicle);
                        return;
                    }
                } else {
                    Log.d(logTag, "Finished loading graph.");
                }
                // Reached on success or on the last failure; after a last failure graphHopper
                // stays set and isHopperReady reports it ready.
                hopperRetryCount = 0;
                graphLoading = false;
            }

            @Override
            protected void onPostExecute(Path result) {
                handleLoadResult(result);
            }
        }.execute(new Void[0]);
    }

    @Override
    public void openCatalog(boolean isStart) {
        if (!hasRequiredPermissions()) {
            askPermission(544);
            return;
        }
        directionsFragment.resetFields();
        closeDirections();
        mapControlView.hideKeyboard();
        mapControlView.hideAllControls();
        mapControlView.setOverlayState(true);
        hideRouteInfoPanel();
        hideMenuControls();
        mapMenuControls.setVisible(true);
        mapOverlayControls.setSearchVisible(true);
        mapOverlayControls.setToolbarVisible(true);
        mapControlView.setCatalogTab(isStart);
        showCatalog(true);
        if (isStart) {
            mapMenuControls.setCatalogSelected(true);
        } else {
            mapMenuControls.setCatalogSelected(false);
        }
    }

    /**
     * Puts the map controls into overlay mode before the catalog is shown.
     */
    public void showCatalog(boolean catalogFlag) {
        analytics.logEvent("showCatalog", new Bundle());
        mapControlView.setOverlayState(true);
        mapControlView.showCatalog(catalogFlag);
    }

    /**
     * Uses the last fix as the start, or the stored center (with a toast) when the fix is outside
     * the map. The name becomes the rounded coordinates and is persisted for loadSavedStart. It does
     * nothing if location is off.
     */
    private void setFromToMyLocation() {
        Log.d("GetDirectionsActivity", "setMyLocationToFrom");
        if (!isLocationEnabled()) {
            return;
        }
        // Without a fix, the start stays unchanged, and only an analytics event and a "position
        // not found" toast result.
        if (currentLocation != null) {
            startDirection.setMyPosition(true);
            if (!MapHelper.isPointInMap(currentLocation.getLatitude(), currentLocation.getLongitude())) {
                startDirection.setLatitude(getCenterLatitude());
                startDirection.setLongitude(getCenterLongitude());
                Toast.makeText(this, getString(R.string.location_outside_the_map), Toast.LENGTH_LONG).show();
            } else {
                startDirection.setLatitude(currentLocation.getLatitude());
                startDirection.setLongitude(currentLocation.getLongitude());
            }
            String coordinates = String.format("%s, %s", Float.valueOf(roundToDecimals(startDirection.getLatitude(), 4)), Float.valueOf(roundToDecimals(startDirection.getLongitude(), 4)));
            Log.d("GetDirectionsActivity", "name = " + coordinates);
            startDirection.setName(coordinates);
            preferences.saveSerializable("from_direction_saved" + appId, startDirection);
            directionsFragment.setFromAddress(coordinates);
            directionsFragment.setFromText(coordinates);
            return;
        }
        sendEvent("routing", "start point", "my location not found");
        Toast.makeText(this, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
    }

    /**
     * Mirror of setFromToMyLocation for the end point, persisted for loadSavedEnd.
     */
    private void setToMyLocation() {
        if (!isLocationEnabled()) {
            return;
        }
        if (currentLocation != null) {
            endDirection.setMyPosition(true);
            if (!MapHelper.isPointInMap(currentLocation.getLatitude(), currentLocation.getLongitude())) {
                endDirection.setLatitude(getCenterLatitude());
                endDirection.setLongitude(getCenterLongitude());
                Toast.makeText(this, getString(R.string.location_outside_the_map), Toast.LENGTH_LONG).show();
            } else {
                endDirection.setLatitude(currentLocation.getLatitude());
                endDirection.setLongitude(currentLocation.getLongitude());
            }
            String coordinates = String.format("%s, %s", Float.valueOf(roundToDecimals(endDirection.getLatitude(), 4)), Float.valueOf(roundToDecimals(endDirection.getLongitude(), 4)));
            endDirection.setName(coordinates);
            preferences.saveSerializable("to_direction_saved" + appId, endDirection);
            directionsFragment.setToAddress(coordinates);
            directionsFragment.setToText(coordinates);
            return;
        }
        sendEvent("routing", "end point", "my location not found");
        Toast.makeText(this, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void useMyLocation(boolean isStart) {
        if (isStart) {
            setFromToMyLocation();
        } else {
            setToMyLocation();
        }
    }

    @Override
    public void pickFavorite(boolean isStart) {
        if (isStart) {
            sendEvent("routing", "start point", "favorite");
            startActivityForResult(new Intent(this, FavoriteListActivity.class), 464);
            return;
        }
        sendEvent("routing", "end point", "favorite");
        startActivityForResult(new Intent(this, FavoriteListActivity.class), 741);
    }

    /**
     * An empty preference yields 0.0, which isReady treats as unset and calculatePath refuses to
     * route from; non-numeric text makes Double.valueOf throw NumberFormatException.
     */
    public double getCenterLatitude() {
        String centerLatitudeString = preferences.loadStringPreferences("latitude_center");
        Log.d(logTag, "centerLatitudeString= " + centerLatitudeString);
        return !centerLatitudeString.equals("") ? Double.valueOf(centerLatitudeString).doubleValue() : 0.0d;
    }

    /**
     * Same as getCenterLatitude, for "longitude_center".
     */
    public double getCenterLongitude() {
        String centerLongitudeString = preferences.loadStringPreferences("longitude_center");
        Log.d(logTag, "centerLongitudeString= " + centerLongitudeString);
        return !centerLongitudeString.equals("") ? Double.valueOf(centerLongitudeString).doubleValue() : 0.0d;
    }

    /**
     * Slides the toolbar back over 200 ms, only when it has been moved off its resting offset.
     */
    public void restoreToolbarPosition() {
        if (layoutHolder.toolbarLayout.getTranslationY() != 0.0f) {
            layoutHolder.toolbarLayout.animate().translationY(0.0f).setDuration(200);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("GetDirectionsActivity", "onActivityResult");
        if (requestCode == 464 && resultCode == RESULT_OK) {
            setFromLocation(data.getDoubleExtra("latitude", 0.0d), data.getDoubleExtra("longitude", 0.0d), data.getStringExtra("name"));
            openDirections(false);
        }
        if (requestCode == 741 && resultCode == RESULT_OK) {
            setToLocation(data.getDoubleExtra("latitude", 0.0d), data.getDoubleExtra("longitude", 0.0d), data.getStringExtra("name"));
            openDirections(false);
        }
    }

    /**
     * Clears the my-position mark so loadSavedStart later uses these stored coordinates. An empty
     * name becomes the rounded coordinates, e.g. 48.85661 and 2.35222 give "48.8566, 2.3522".
     */
    public void setFromLocation(double latitude, double longitude, String name) {
        startDirection.setLatitude(latitude);
        startDirection.setLongitude(longitude);
        startDirection.setMyPosition(false);
        if (name == null || name.isEmpty()) {
            name = String.format("%s, %s", Float.valueOf(roundToDecimals(startDirection.getLatitude(), 4)), Float.valueOf(roundToDecimals(startDirection.getLongitude(), 4)));
        }
        startDirection.setName(name);
        applyStartName(name);
        preferences.saveSerializable("from_direction_saved" + appId, startDirection);
    }

    @Override
    public void setToLocation(double latitude, double longitude, String name) {
        endDirection.setLatitude(latitude);
        endDirection.setLongitude(longitude);
        endDirection.setMyPosition(false);
        if (name == null || name.isEmpty()) {
            name = String.format("%s, %s", Float.valueOf(roundToDecimals(endDirection.getLatitude(), 4)), Float.valueOf(roundToDecimals(endDirection.getLongitude(), 4)));
        }
        endDirection.setName(name);
        applyEndName(name);
        preferences.saveSerializable("to_direction_saved" + appId, endDirection);
    }

    @Override
    public void setupActionBarIcon() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null && supportActionBar.getThemedContext() != null) {
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (directionsFragment.isAdded()) {
            bundle.putBoolean("is_direction_added", true);
            closeDirections();
        }
        bundle.putSerializable("endDirection", endDirection);
        bundle.putSerializable("startDirection", startDirection);
        if (routeLayer != null && routeLayer.getPoints().size() > 0) {
            bundle.putSerializable("route_points", fromGeoPointList(routeLayer.getPoints()));
            bundle.putDouble("total_distance", totalDistance);
        }
        if (instructionList != null) {
            bundle.putSerializable("instructionList", instructionList);
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * Copies GraphHopper's points into a list of MyGeoPoint; a null or empty list gives null,
     * which drawRoute ignores.
     */
    private ArrayList<MyGeoPoint> fromPointList(PointList pointList) {
        if (pointList == null || pointList.getSize() == 0) {
            return null;
        }
        ArrayList<MyGeoPoint> points = new ArrayList<>();
        for (int i = 0; i < pointList.getSize(); i++) {
            points.add(new MyGeoPoint(pointList.getLatitude(i), pointList.getLongitude(i)));
        }
        return points;
    }

    @Override
    public void onBackPressed() {
        if (directionsFragment == null || !directionsFragment.isAdded()) {
            if (isNavigatorShown()) {
                deleteRoute(false);
                closeNavigator();
                return;
            }
            super.onBackPressed();
            return;
        }
        closeDirections();
    }

    /**
     * Gives null for a null or empty list; onSaveInstanceState calls it only when the layer has
     * points.
     */
    private ArrayList<MyGeoPoint> fromGeoPointList(List<GeoPoint> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        ArrayList<MyGeoPoint> points = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            points.add(new MyGeoPoint(list.get(i).getLatitude(), list.get(i).getLongitude()));
        }
        return points;
    }

    @Override
    public void onLocationChanged(Location location) {
        LogUtils.debug("GetDirectionsActivity", "onLocationChanged: " + location.getAccuracy());
        // Fixes without an accuracy or with 40 m or worse are ignored entirely and do not update
        // currentLocation.
        if (location.hasAccuracy() && location.getAccuracy() < minAccuracy) {
            updateMyLocation(location);
            currentLocation = location;
            LogUtils.debug("GetDirectionsActivity", "onLocationChanged isNavigatorAdded: " + isNavigatorShown());
            LogUtils.debug("GetDirectionsActivity", "onLocationChanged pathLayer: " + routeLayer);
            // The navigator gets the fix only when turn instructions are on, a route with points
            // is drawn and the fragment is present; the cast relies on that tag always holding a
            // NavigatorFragment.
            if (turnInstructionsEnabled && routeLayer != null && routeLayer.getPoints().size() > 0 && isNavigatorShown()) {
                LogUtils.debug("GetDirectionsActivity", "onLocationChanged showInstructions");
                ((NavigatorFragment) getSupportFragmentManager().findFragmentByTag("navigator_fragment")).updateLocation(location);
                followLocation();
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Needs either fine or coarse permission; without both it returns before seeding
     * currentLocation or requesting updates.
     */
    private void registerLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            LogUtils.debug("Test", "Return");
            return;
        }
        LogUtils.debug("Test", "currentLocation: " + currentLocation);
        // Seeds currentLocation from the cached GPS fix, then from the network fix, before any new
        // update arrives.
        if (currentLocation == null) {
            currentLocation = locationManager.getLastKnownLocation("gps");
            LogUtils.debug("Test", "Last location from GPS: " + currentLocation);
            updateMyLocation(currentLocation);
        }
        if (currentLocation == null) {
            currentLocation = locationManager.getLastKnownLocation("network");
            LogUtils.debug("Test", "Last location from Network: " + currentLocation);
            updateMyLocation(currentLocation);
        }
        // Removing this listener first avoids duplicate registrations when onResume runs again.
        locationManager.removeUpdates(this);
        for (String provider : locationManager.getProviders(true)) {
            if ("gps".equals(provider) || "network".equals(provider)) {
                LogUtils.debug("Test", "requestLocationUpdates: " + provider);
                // Updates come at most once per 1000 ms and only after at least 5 m of movement,
                // from GPS and network only.
                locationManager.requestLocationUpdates(provider, 1000, 5.0f, this);
            }
        }
    }

    @Override
    public void clear() {
    }

    @Override
    public void speak(String text) {
        if (!ttsReady) {
            Log.e("GetDirectionsActivity", "TTS isn't init!");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        } else {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    @Override
    public boolean acceptLocation(Location location) {
        if (routeLayer == null || routeLayer.getPoints() == null) {
            return false;
        }
        for (GeoPoint geoPoint : routeLayer.getPoints()) {
            Location routePoint = new Location("");
            routePoint.setLatitude(geoPoint.getLatitude());
            routePoint.setLongitude(geoPoint.getLongitude());
            if (routePoint.distanceTo(location) < 100.0f) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInit(int status) {
        // 0 is TextToSpeech.SUCCESS. Until then speak only logs.
        if (status == TextToSpeech.SUCCESS) {
            ttsReady = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        locationManager.removeUpdates(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerLocationUpdates();
        // Re-applies keep-screen-on, since a navigator shown means guidance is still running.
        if (isNavigatorShown()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tts.shutdown();
    }
}
