/*
 * Tests StartActivity's first-run setup against the server TestSupport starts. On success it must
 * store the region's map URL, database hash and ad id, and write the offline database file. It
 * then finishes after starting SearchGlActivity with the point from its intent. Without the server
 * it must show a network error and stay open.
 */
package com.beldario.appid719.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.activities.SearchGlActivity;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Prefs;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.objects.MyGeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * First-run setup loads the region data, settings and offline database, then opens the map.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void setupLoadsRegionSettingsAndDatabaseThenOpensTheMapAtThePoint() {
        TestSupport.startServer();
        // With is_need_easymap_activity set, setup ends by starting SearchGlActivity. The
        // MyGeoPoint's latitude 48.8606, zoom 16 and label "Louvre" must come through as separate
        // extras on that intent.
        Intent intent = new Intent(app, StartActivity.class)
                .putExtra("is_need_easymap_activity", true)
                .putExtra("my_geo_point", new MyGeoPoint(48.8606, 2.3376, 16, "Louvre"));
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // waitUntil polls until setup finishes the activity, and only then are the stored results
        // checked.
        TestSupport.waitUntil(start::isFinishing);

        MyPreferencesManager preferences = new MyPreferencesManager(app);
        assertEquals("http://mt.example/files/maps/offlineMap719.zip", preferences.loadStringPreferences("offline_map_url"));
        assertEquals("5f1e0c2a", preferences.loadStringPreferences("sqlite_hash_719"));
        assertEquals("ca-app-pub-0000000000000000/2222222222", Prefs.getAdmobBanner());
        // The database path comes from Settings.getDbFileName with the "test" argument; a
        // non-empty file there shows the database was written.
        String db = new Settings().getDbFileName(app, "test");
        assertTrue(new File(db).length() > 0);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchGlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(48.8606, next.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(16, next.getIntExtra("zoom", 0));
        assertEquals("Louvre", next.getStringExtra("label"));
    }

    @Test
    public void withoutTheServerSetupSaysSoAndStays() {
        // http.proxyPort is set to 1 for this test, and setup must show network_error and not
        // finish. The finally block clears the property and calls startServer again for the tests
        // that follow.
        System.setProperty("http.proxyPort", "1");
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class)).setup().get();
            TestSupport.waitUntil(() -> ((TextView) start.findViewById(R.id.start_status)).getText()
                    .toString().equals(app.getString(R.string.network_error)));
            assertTrue(!start.isFinishing());
        } finally {
            System.clearProperty("http.proxyPort");
            TestSupport.startServer();
        }
    }
}
