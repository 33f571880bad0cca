/*
 * Tests of how map links given to SplashActivity as ACTION_VIEW intents are turned into map screen
 * extras. A point inside the installed region opens SearchGlActivity with latitude, longitude,
 * zoom and label extras, and the map then opens centred there. A point outside opens the store
 * page instead. A link that matches no template opens the map screen with zeroed extras.
 */
package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.beldario.appid719.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.MapPosition;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A map link opens the map screen at its point, or the store for a point outside the map.
 */
@RunWith(RobolectricTestRunner.class)
public class MapLinksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.installRegion(true);
    }

    /**
     * Returns the activity the splash started for the given link after it has finished.
     */
    private Intent open(String link) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        TestSupport.waitUntil(splash::isFinishing);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Each assertion carries the link as its message so a failing template can be told apart. Zoom
     * is read with a default of -1, so a link without zoom passes only if the extra is present as
     * 0. getStringExtra gives null when absent, so an expected "" means the label extra is always
     * set.
     */
    private void assertOpensMapAt(String link, double latitude, double longitude, int zoom, String label) {
        Intent next = open(link);
        assertEquals(link, SearchGlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, latitude, next.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(link, longitude, next.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(link, zoom, next.getIntExtra("zoom", -1));
        assertEquals(link, label, next.getStringExtra("label"));
    }

    @Test
    public void aPointInsideTheMapOpensTheMapCentredThere() {
        Intent next = open("geo:48.8566,2.3522?z=15");
        // The intent from the splash is fed to the map screen to show the extras take effect:
        // 48.8566, 2.3522 at zoom 15.
        SearchGlActivity map = Robolectric.buildActivity(SearchGlActivity.class, next).setup().get();
        MapPosition position = map.map.getMapPosition();
        assertEquals(48.8566, position.getLatitude(), 1e-6);
        assertEquals(2.3522, position.getLongitude(), 1e-6);
        assertEquals(15, position.getZoomLevel());
    }

    @Test
    public void eachTemplateYieldsItsPointZoomAndLabel() {
        // A bare point gives zoom 0 and an empty label.
        assertOpensMapAt("geo:48.8566,2.3522", 48.8566, 2.3522, 0, "");
        // A q point replaces the path point, its bracketed text becomes the label and z gives 16.
        assertOpensMapAt("geo:48.85,2.35?q=48.8606,2.3376(Louvre)&z=16", 48.8606, 2.3376, 16, "Louvre");
        assertOpensMapAt("geo:48.8566,2.3522?z=15", 48.8566, 2.3522, 15, "");
        assertOpensMapAt("geo:0,0?q=48.8606,2.3376", 48.8606, 2.3376, 0, "");
        // A second "?" before z still yields zoom 12.
        assertOpensMapAt("geo:?q=48.8606,2.3376?z=12", 48.8606, 2.3376, 12, "");
        // When z comes before q, the path point is kept and the zoom is 0, so neither q nor z is
        // used.
        assertOpensMapAt("geo:48.8566,2.3522?z=15&q=48.86,2.33", 48.8566, 2.3522, 0, "");
        // Spaces are removed from a label: "Louvre Museum" becomes "LouvreMuseum".
        assertOpensMapAt("geo:0,0?q=48.8606,2.3376(Louvre Museum)", 48.8606, 2.3376, 0, "LouvreMuseum");
        // A web link with "lat, lon" in its path, space included, also gives the point.
        assertOpensMapAt("https://maps.google.com/48.8566, 2.3522", 48.8566, 2.3522, 0, "");
    }

    @Test
    public void aPointOutsideOpensTheStoreAndAnUnmatchedLinkLaunchesNormally() {
        Intent store = open("geo:52.52,13.40");
        // A point outside the installed region opens the store page instead of the map screen.
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id=com.beldario.allinone"));

        // An unparsable link still starts the map screen, with a 0,0 point, zoom 0 and empty
        // label.
        assertOpensMapAt("geo:somewhere", 0, 0, 0, "");
    }
}
