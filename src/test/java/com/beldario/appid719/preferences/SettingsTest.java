/*
 * Robolectric tests of SettingsActivity and the map-screen settings it controls. Each test starts
 * with neither the offline database file nor the unpacked map folder present, and with the map's
 * URL, name and size stored. It then creates only the files it needs before opening the screen.
 * The switch test reopens settings and then drives SearchGlActivity through routing and
 * navigation. The last test opens settings from MainView's outdated-map dialog.
 */
package com.beldario.appid719.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.Switch;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.activities.SearchGlActivity;
import com.beldario.appid719.helper.Helper;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.offline.OfflineMapManager;
import com.beldario.appid719.start.StartActivity;
import com.beldario.appid719.views.MainView;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stubserver.OfflineDatabase;

/**
 * The settings screen shows the map's and database's state and downloads either again; the
 * outdated-map dialog opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MyPreferencesManager preferences = new MyPreferencesManager(app);

    /**
     * The anonymous subclass only supplies a no-op updateZipStatus, so getExpansionFile can give
     * the path of the database file whose presence the screen reports.
     */
    private final File database = new OfflineMapManager(app, "719", preferences) {
        @Override
        public void updateZipStatus(String status) {
        }
    }.getExpansionFile("patch");
    /**
     * The unpacked map folder for app 719, under the Helper folder with the -gh suffix; the second
     * test shows a .map file inside it is enough for the ready state.
     */
    private final File mapFolder = new File(new Helper(app).getMobotexFolder() + "offlineMap719-gh");

    @Before
    public void setUp() {
        // Files left behind would change the state labels, so both are removed here as well as in
        // tearDown.
        FileUtils.deleteQuietly(database);
        FileUtils.deleteQuietly(mapFolder);
        preferences.saveStringPreferences("offline_map_url", "http://mt.example/files/maps/offlineMap719.zip");
        preferences.saveStringPreferences("offline_map_name", "offlineMap719.zip");
        // The size key carries a v3 suffix, and the download URL checked below has -v3 inserted
        // before .zip.
        preferences.saveStringPreferences("offline_map_file_size_v3", "1000");
    }

    @After
    public void tearDown() {
        FileUtils.deleteQuietly(database);
        FileUtils.deleteQuietly(mapFolder);
    }

    private SettingsActivity start() {
        Intent intent = new Intent(app, SettingsActivity.class).putExtra("is_from_service", true);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStatesAndDownloadsTheMapOrDatabaseAgain() throws Exception {
        // Only the database file is written, so the map must show missing and the database ready.
        FileUtils.writeByteArrayToFile(database, OfflineDatabase.bytes());
        SettingsActivity activity = start();
        assertEquals(app.getString(R.string.offline_map_missing), text(activity, R.id.settings_map_state));
        assertEquals(app.getString(R.string.offline_db_ready), text(activity, R.id.settings_db_state));

        activity.findViewById(R.id.settings_map_button).performClick();
        DownloadManager downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The enqueue id is read back from the download_helper_enqueue_vector preference to look
        // up the request. The stored offlineMap719.zip must become offlineMap719-v3.zip in its
        // URI.
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(preferences.loadLongPreferences("download_helper_enqueue_vector"));
        assertEquals("http://mt.example/files/maps/offlineMap719-v3.zip", shadowOf(request).getUri().toString());

        activity.findViewById(R.id.settings_db_button).performClick();
        // The database button must hand over to StartActivity, the screen that runs first-run
        // setup.
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnpackedMapShowsReadyAndAMissingDatabaseShowsMissing() throws Exception {
        // An empty offlineMap719.map in the folder must show the map as ready, and with no
        // database file the database shows missing.
        FileUtils.touch(new File(mapFolder, "offlineMap719.map"));
        SettingsActivity activity = start();
        assertEquals(app.getString(R.string.offline_map_ready), text(activity, R.id.settings_map_state));
        assertEquals(app.getString(R.string.offline_db_missing), text(activity, R.id.settings_db_state));
    }

    @Test
    public void theSwitchesShowTheStoredValuesAndTurnOnTheNavigatorAndMilesOnTheNextMapScreen() {
        SettingsActivity settings = start();
        Switch turn = settings.findViewById(R.id.settings_turn_switch);
        Switch miles = settings.findViewById(R.id.settings_miles_switch);
        // Both switches start unchecked. After one click each, a freshly started settings screen
        // must show them checked, so the values are stored and not just held in the views.
        assertFalse(turn.isChecked() || miles.isChecked());
        turn.performClick();
        miles.performClick();
        settings = start();
        assertTrue(((Switch) settings.findViewById(R.id.settings_turn_switch)).isChecked());
        assertTrue(((Switch) settings.findViewById(R.id.settings_miles_switch)).isChecked());

        TestSupport.installRegion(true);
        // GPS is enabled for the map screen. With miles on, the route from Hotel de Ville to the
        // Louvre must show its length as "0.94 mi" once routing fills map_routing_size.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SearchGlActivity map = Robolectric.buildActivity(SearchGlActivity.class, new Intent(app, SearchGlActivity.class)).setup().get();
        map.setFromLocation(48.8566, 2.3522, "Hotel de Ville");
        map.setToLocation(48.8606, 2.3376, "Louvre");
        map.isReady();
        TestSupport.waitUntil(() -> ((TextView) map.findViewById(R.id.map_routing_size)).getText().length() > 0);
        assertEquals("0.94 mi", ((TextView) map.findViewById(R.id.map_routing_size)).getText().toString());

        Location fix = new Location("gps");
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setAccuracy(5);
        // A fix accurate to 5 m at the route's start, followed by isReady, must bring up the
        // navigator_fragment, the turn switch having been turned on above.
        map.onLocationChanged(fix);
        map.isReady();
        TestSupport.waitUntil(() -> map.getSupportFragmentManager().findFragmentByTag("navigator_fragment") != null);
    }

    @Test
    public void theOutdatedMapDialogOpensSettings() {
        AppCompatActivity mapScreen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // MainView gets null and 0 as its other arguments. After the dialog's positive button is
        // clicked, the main looper is idled so anything the click posted runs before the started
        // activity is read.
        new MainView(mapScreen, null, 0).showOutdatedDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next = shadowOf(mapScreen).getNextStartedActivityForResult();
        // Settings must be started for a result with request code 242.
        assertEquals(242, next.requestCode);
        assertEquals(SettingsActivity.class.getName(), next.intent.getComponent().getClassName());
    }
}
