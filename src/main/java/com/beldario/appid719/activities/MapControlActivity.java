/*
 * Base map screen that builds the shared state its subclasses use: preferences, analytics,
 * billing, helpers, the view holder and MainView, the data store, the app id and zipChecker, whose
 * status callback writes to statusText on the UI thread. Preferences are created in
 * attachBaseContext so the stored language can wrap the context before onCreate. The class also
 * reads a target location from the launching intent and resolves the offline map's file path from
 * the stored map name. A trial counter kept in preferences gates a feature, showing a premium
 * dialog or the pro fragment when the limit is hit. Purchase results come back through
 * onActivityResult with request code 1001.
 */
package com.beldario.appid719.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldario.appid719.R;
import com.beldario.appid719.billing.BillingHelper;
import com.beldario.appid719.billing.OfflineMapPromptChecker;
import com.beldario.appid719.binder_module.BindHelper;
import com.beldario.appid719.data.MapDataStore;
import com.beldario.appid719.helper.FirebaseUtil;
import com.beldario.appid719.helper.FlurryUtil;
import com.beldario.appid719.helper.Helper;
import com.beldario.appid719.helper.LangHelper;
import com.beldario.appid719.helper.MyContextWrapper;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Prefs;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.layout.LayoutHolder;
import com.beldario.appid719.listeners.Callback;
import com.beldario.appid719.objects.Marker;
import com.beldario.appid719.offline.OfflineMapManager;
import com.beldario.appid719.style.MapStyleProvider;
import com.beldario.appid719.views.BigCircleView;
import com.beldario.appid719.views.MainView;
import com.beldario.appid719.views.SmallCircleView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public abstract class MapControlActivity extends AppCompatActivity implements Callback {

    public static boolean mapOpen = false;
    /**
     * Binder
     */
    protected BindHelper mapBinder;
    /**
     * Extras
     */
    protected double latitude = 0, longitude = 0;
    protected int zoom = 0;
    /**
     * Can become null after readIntentExtras when the intent carries no label.
     */
    protected String label = "";
    /**
     * MapController
     */
    protected MainView mapControlView;
    protected int mapStyle;
    protected LayoutHolder layoutHolder;
    /**
     * IDs
     */
    protected String appId = "";
    protected Helper helper;
    /**
     * Pixel sizes derived from dp values in onCreate, so layouts scale with screen density.
     */
    protected int smallMargin, margin, halfButtonSize, toolbarHeight, navHeight, largeMargin;
    private OfflineMapPromptChecker promptChecker;
    /**
     * Static, so the premium dialog from checkTrialLimit appears at most once per process, across
     * all activity instances.
     */
    private static boolean premiumDialogShown = false;
    protected FragmentManager fragmentManager;
    protected BillingHelper purchaseChecker;
    protected FirebaseUtil analytics;
    protected OfflineMapManager zipChecker;
    /**
     * While null, createMarker returns null.
     */
    protected Location currentLocation = null;
    /**
     * Can be null, so every write to it checks first.
     */
    protected TextView statusText;
    protected MapDataStore mapDataStore;
    protected LangHelper langHelper;
    protected MyPreferencesManager preferences;
    protected String pendingValue = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, which makes preferences available to all later setup.
        preferences = new MyPreferencesManager(newBase);
        String lang = preferences.loadStringPreferences("user_lang_pref");
        // An empty stored language leaves the system context unchanged; otherwise the context is
        // wrapped with that language.
        if (!lang.isEmpty()) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, lang));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.drawer_n_activity);

        analytics = new FirebaseUtil();
        fragmentManager = getSupportFragmentManager();
        promptChecker = new OfflineMapPromptChecker();
        purchaseChecker = new BillingHelper(this, false);
        purchaseChecker.restorePurchasesDelayed();
        helper = new Helper(this);
        langHelper = new LangHelper(preferences);
        mapBinder = new BindHelper(preferences);

        FrameLayout openGlCon = findViewById(R.id.open_gl_map_container);
        BigCircleView glCirclePlus = findViewById(R.id.open_gl_plus);
        BigCircleView glCircleMinus = findViewById(R.id.open_gl_minus);
        BigCircleView glCircle = findViewById(R.id.open_gl_circle);
        BigCircleView glCircleMy = findViewById(R.id.open_gl_my_position);
        SmallCircleView glCircleCompass = findViewById(R.id.open_gl_compass);
        SmallCircleView glCircle3D = findViewById(R.id.open_gl_3d);
        CardView cardView = findViewById(R.id.open_gl_relations_card);
        Button btnBackRel = findViewById(R.id.open_gl_relations_btn_back);
        LinearLayout bigCircle = findViewById(R.id.open_gl_big_circles);
        TextView mapAttribution = findViewById(R.id.license_text);
        FrameLayout layoutControlsCompass = findViewById(R.id.open_gl_compass_container);
        FrameLayout layoutControls3D = findViewById(R.id.open_gl_3d_container);
        Toolbar toolbar = findViewById(R.id.open_gl_toolbar);
        CoordinatorLayout coordinatorLayout = findViewById(R.id.map_main);
        FrameLayout mapFrame = findViewById(R.id.map_frame_container);
        ListView resultList = findViewById(R.id.open_gl_results_container);
        TextView searchNoResult = findViewById(R.id.open_gl_no_search_result);
        FrameLayout frameLayoutAds = findViewById(R.id.open_gl_ads_container);

        // All looked-up views are bundled in one holder that MainView then lays out and controls.
        layoutHolder = new LayoutHolder(glCirclePlus, glCircleMinus, glCircle, glCircleMy, glCircleCompass, glCircle3D, cardView,
                btnBackRel, bigCircle, mapAttribution, openGlCon, layoutControlsCompass, layoutControls3D, toolbar, coordinatorLayout,
                mapFrame, resultList, searchNoResult, frameLayoutAds);

        mapStyle = new MapStyleProvider(this).getStyle();
        mapControlView = new MainView(this, layoutHolder, mapStyle);
        mapControlView.layoutAll();
        
        layoutHolder.adContainer.setBackgroundColor(Color.BLACK);
        mapControlView.addAdBanner();

        // Built after mapControlView because it takes that view.
        mapDataStore = new MapDataStore(this, mapControlView);

        // The order matters: ensureUuid uses appId and throws when it is empty, and zipChecker
        // below takes appId in its constructor.
        readAppId();
        ensureUuid();

        zipChecker = new OfflineMapManager(MapControlActivity.this, appId, preferences) {
            @Override
            public void updateZipStatus(final String status) {
                // The status update is posted to the UI thread so it can be called from a worker
                // thread, for example while the map is copied in the background.
                MapControlActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MapControlActivity.this.statusText != null) {
                            MapControlActivity.this.statusText.setText(status);
                        }
                    }
                });
            }
        };
        smallMargin = (int) helper.dipToPixel(4.0f);
        margin = (int) helper.dipToPixel(16.0f);
        halfButtonSize = (int) helper.dipToPixel(50.0f);
        toolbarHeight = (int) helper.dipToPixel(72.0f);
        navHeight = (int) helper.dipToPixel(84.0f);
        largeMargin = (int) helper.dipToPixel(100.0f);

        // Reads the launch extras last, once all helpers are ready.
        readIntentExtras();
    }

    public void startDownload(int n) {
        // Starts a purchase flow through purchaseChecker; the result returns through
        // onActivityResult with request code 1001.
        purchaseChecker.startPurchase(false, n);
    }


    public void loadMapData() {
        mapDataStore.loadData(appId);
    }


    private void ensureUuid() {
        // Runs only on first launch, while no UUID is stored.
        if (Prefs.getUUID().isEmpty()) {
            String uuid = UUID.randomUUID().toString();
            // The install is registered with appId first, and the generated UUID is stored only
            // afterwards.
            if (!appId.isEmpty()) {
                mapDataStore.registerInstall(appId);
                Prefs.setUUID(uuid);
            } else {
                // Throws from onCreate, so an empty appId stops the activity on its first launch.
                throw new RuntimeException("Can't create UUID. AppId is empty.");
            }
        }
    }

    protected void readAppId() {
        // The analytics event is logged before the app id is read from Settings.
        analytics.logEvent("appId", new Bundle());
        appId = new Settings().getAppId(this);
    }

    protected Marker createMarker() {
        Marker marker = null;
        // Without a current location no marker is built, and the caller gets null.
        if (currentLocation != null) {
            marker = new Marker();
            marker.setLatitude(currentLocation.getLatitude());
            marker.setLongitude(currentLocation.getLongitude());
            marker.generateRandomId();
            // The marker name is the current time formatted as day.month.year hour:minute:second
            // in the default locale.
            marker.setName(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date()));
        }

        return marker;
    }

    /**
     * Определить местоположение, полученное от OpenGl
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            latitude = intent.getDoubleExtra("latitude", 0);
            Log.d("ControlGlActivity", "sentLatitude = " + latitude);
            // Each extra is removed after it is read, so later reads of the same intent object get
            // the defaults instead of the same target again.
            intent.removeExtra("latitude");
            longitude = intent.getDoubleExtra("longitude", 0);
            Log.d("ControlGlActivity", "sentLongitude = " + longitude);
            intent.removeExtra("longitude");
            zoom = intent.getIntExtra("zoom", 0);
            intent.removeExtra("zoom");
            // getStringExtra returns null when the extra is absent, so label can be null here even
            // though resetLocation sets it to "".
            label = intent.getStringExtra("label");
            intent.removeExtra("label");
        }
    }

    protected void resetLocation() {
        latitude = 0;
        longitude = 0;
        zoom = 0;
        label = "";
    }

    protected boolean hasLocation() {
        // A real point at exactly 0,0 counts as no location.
        return latitude != 0 || longitude != 0;
    }

    /**
     * Проверка количества бесплатных вызовов для карты
     */
    protected boolean checkTrialLimit(String string, int n) {
        boolean n2 = false;

        // When no offer is needed the limit is skipped and true is returned.
        if (promptChecker.isLanguageOfferNeeded(langHelper)) {
            // Shared counter that showTriesLeft increments; 5 is the free-use limit.
            int int1 = preferences.loadIntPreferences("offline_map_show_calculate_counter");
            boolean hasAlertFile = promptChecker.hasAlertFile(this);
            // A counter of 3 with no alert file returns true and offers the dialog with "try for
            // free (2)"; a counter of 5, or an existing alert file, calls handleTrialEnd and
            // returns false.
            if (int1 < 5 && !hasAlertFile) {
                n2 = true;
                // The static flag is set before showing, so later calls in the same process skip
                // the dialog but still return true.
                if (!premiumDialogShown) {
                    premiumDialogShown = true;
                    showPremiumDialog(int1, n2, string, n);
                }
            } else {
                handleTrialEnd(n);
            }
            return n2;
        } else {
            // No trial limit applies in this case.
            return true;
        }
    }

    public void handleTrialEnd(int n) {
        mapControlView.addProFragment(n);
        mapDataStore.requestPro(n, appId);
    }

    public void showTriesLeft() {
        // Without a needed offer, the counter is neither shown nor incremented.
        if (!promptChecker.isLanguageOfferNeeded(langHelper))
            return;
        // The counter is incremented before display: a stored 1 becomes 2, and the toast reports 5
        // - 2 = 3 tries left.
        int calculateCounter = preferences.loadIntPreferences("offline_map_show_calculate_counter") + 1;

        String message, message2, message3;
        message2 = getString(R.string.you_have_x_tries_left_1);
        message3 = getString(R.string.you_have_x_tries_left_2);

        message = message2 + " " + (5 - calculateCounter) + " " + message3;
        // At a counter of 4 one try remains, and the alternate "a" strings are used for the
        // message.
        if (calculateCounter == 4) {
            String message4, message5;
            message4 = getString(R.string.you_have_x_tries_left_1a);
            message5 = getString(R.string.you_have_x_tries_left_2a);
            message = message4 + " " + (5 - calculateCounter) + " " + message5;
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // Saved after the toast; checkTrialLimit reads the same key, so once it reaches 5 the
        // trial ends.
        preferences.saveIntPreferences("offline_map_show_calculate_counter", calculateCounter);
    }

    private void showPremiumDialog(int calculateCounter, boolean b, String textId, int n) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(textId);
        // Buying hides the keyboard and then takes the same path as an expired trial: the pro
        // fragment and requestPro.
        builder.setPositiveButton(getString(R.string.buy_premium),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mapControlView.hideKeyboard();
                        handleTrialEnd(n);
                    }
                });
        String text;
        // With b true the negative button shows the remaining free uses, 5 - calculateCounter;
        // otherwise it shows the default cancel text.
        if (b) {
            text = getString(R.string.try_for_free) + " (" + (5 - calculateCounter) + ")";
        } else {
            text = getString(R.string.default_cancel);
        }
        builder.setNegativeButton(text,
                new DialogInterface.OnClickListener() {
                    // No action beyond the default dismissal of the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    public void sendFirebaseEvent(String string) {
        analytics.logEvent(string, new Bundle());
    }
    /**
     * Here label is the parameter, which shadows the label field.
     */
    public void sendEvent(String label, String event, String value){
        // A null or empty value is logged as "load".
        if(value == null || value.isEmpty()){
            value = "load";
        }
        Map<String, String> map = new HashMap<>();
        map.put(event, value);
        // The event map is built on the calling thread and only logged on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlurryUtil.logEvent(label, map);
            }
        });

    }
    public String getMapPath() {
        String mapName = getMapName();
        // With "offline_map_name" set to "city.zip", the name is "city" and the path is the map
        // folder plus "city-gh/city.map".
        return helper.getMobotexFolder() + mapName + "-gh/" + mapName + ".map";
    }

    protected String getMapName() {
        // Every ".zip" in the stored name is removed.
        return preferences.loadStringPreferences("offline_map_name").replace(".zip", "");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the purchase request code 1001 is handled; other results are ignored here.
        if (requestCode == 1001) {
            purchaseChecker.handlePurchaseResult(resultCode, data);
        }
    }

    protected boolean mapExists() {
        String mapPath = getMapPath();
        // Only the .map file is checked; the rest of the "-gh" folder is not inspected.
        return new File(mapPath).exists();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Billing is unbound and the data store released together with the activity.
        purchaseChecker.unbind();
        mapDataStore.release();
    }

    protected boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            return permissionState == PackageManager.PERMISSION_GRANTED;
        } else {
            // Before Android M, storage permission is granted at install time, so no runtime check
            // is needed.
            return true;
        }
    }

}
