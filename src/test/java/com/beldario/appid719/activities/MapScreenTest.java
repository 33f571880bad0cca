/*
 * Tests of the map screen with a ready region installed: the offline map opens in its container,
 * its bounds become the routing bounds, and the starting view is checked. The zoom, 3D, compass
 * and my-location buttons are clicked against the map position. The toolbar's menu icon opens and
 * closes the drawer, whose rows start their screens. Drawer taps are followed by looper time so
 * the slide animation can finish before the drawer state is read.
 */
package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.map_module.FavoriteListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.MapPosition;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The map screen opens the offline map and its controls act on it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SearchGlActivity activity;

    @Before
    public void setUp() {
        TestSupport.installRegion(true);
        // Built fully set up so the map, layout holder and buttons exist before each test.
        activity = Robolectric.buildActivity(SearchGlActivity.class, new Intent(app, SearchGlActivity.class)).setup().get();
    }

    @Test
    public void theOfflineMapOpensAndItsBoundsBecomeTheRoutingBounds() {
        assertNotNull(activity.map);
        // The map view must be the first child of the area below the ad.
        assertSame(activity.mapView, activity.layoutHolder.layoutBelowAd.getChildAt(0));
        // The bounds hold the city centre but not a latitude of 48.80, so they come from the
        // installed map's extent.
        assertTrue(activity.mapBounds.contains(48.8566, 2.3522));
        assertFalse(activity.mapBounds.contains(48.80, 2.3522));
        assertEquals(View.GONE, activity.findViewById(R.id.open_gl_download_toolbar).getVisibility());
        MapPosition position = activity.map.getMapPosition();
        assertEquals(48.8566, position.getLatitude(), 1e-6);
        // The map opens at zoom 14, which the next test's zoom steps start from.
        assertEquals(14, position.getZoomLevel());
    }

    @Test
    public void controlsActOnTheMap() {
        activity.layoutHolder.zoomInButton.performClick();
        // One zoom-in from 14 gives 15; two zoom-outs then give 13.
        assertEquals(15, activity.map.getMapPosition().getZoomLevel());
        activity.layoutHolder.zoomOutButton.performClick();
        activity.layoutHolder.zoomOutButton.performClick();
        assertEquals(13, activity.map.getMapPosition().getZoomLevel());

        activity.layoutHolder.threeDButton.performClick();
        // The 3D button tilts the map to 60 degrees.
        assertEquals(60, activity.map.getMapPosition().getTilt(), 0.1);
        // A 45 degree bearing is set first so the compass button has something to reset to 0.
        activity.map.setMapPosition(activity.map.getMapPosition().setBearing(45));
        activity.layoutHolder.compassButton.performClick();
        assertEquals(0, activity.map.getMapPosition().getBearing(), 0.1);

        Location fix = new Location("gps");
        fix.setLatitude(48.8606);
        fix.setLongitude(2.3376);
        fix.setAccuracy(10);
        activity.onLocationChanged(fix);
        // After the fix, the my-location button must centre the map on 48.8606.
        activity.layoutHolder.myLocationButton.performClick();
        assertEquals(48.8606, activity.map.getMapPosition().getLatitude(), 1e-6);
    }

    /**
     * Clicks, then runs one second of main-looper time for the drawer's slide. computeScroll lets
     * the drawer settle, and a final idle runs any work that was posted.
     */
    private void tap(View view) {
        view.performClick();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMenuIconOpensTheDrawerWhoseRowsOpenTheirScreens() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.layoutHolder.toolbarLayout;
        View menuIcon = null;
        // The loop keeps the last ImageButton child of the toolbar, which the test takes as the
        // navigation icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                menuIcon = toolbar.getChildAt(i);
            }
        }
        assertNotNull(menuIcon);
        assertEquals(View.VISIBLE, menuIcon.getVisibility());
        tap(menuIcon);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        tap(menuIcon);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // A third tap leaves the drawer open so its list rows are laid out and can be clicked.
        tap(menuIcon);

        ListView rows = (ListView) activity.findViewById(R.id.drawer_list);
        // Row 2, passed as view, position and id, must open the favourites list.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        assertEquals(FavoriteListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
