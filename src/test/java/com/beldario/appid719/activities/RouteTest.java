/*
 * Robolectric tests of routing between two points on the offline graph that TestSupport installs.
 * generate sets the start and end points and then calls isReady, which the tests use to start the
 * route. The tests then wait for either the length text and a PathLayer on the map, or for an
 * error toast or dialog. Prefs set before generate choose routing on foot and miles.
 */
package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.helper.Prefs;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.layers.Layer;
import org.oscim.layers.PathLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * A route between two points of the offline graph, drawn on the map with its length.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SearchGlActivity activity;
    private TextView routeSize;

    @Before
    public void setUp() {
        TestSupport.installRegion(true);
        // A new activity is built for each test, so no route carries over from one test to the
        // next.
        activity = Robolectric.buildActivity(SearchGlActivity.class, new Intent(app, SearchGlActivity.class)).setup().get();
        // Stays empty until a route finishes, so the waits use its length as the signal that
        // routing is done.
        routeSize = (TextView) activity.findViewById(R.id.map_routing_size);
    }

    /**
     * Returns the first PathLayer on the map, or null before any route is drawn.
     */
    private PathLayer routeLayer() {
        for (Layer layer : activity.map.layers()) {
            if (layer instanceof PathLayer) {
                return (PathLayer) layer;
            }
        }
        return null;
    }

    private void generate(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        activity.setFromLocation(fromLatitude, fromLongitude, "From");
        activity.setToLocation(toLatitude, toLongitude, "To");
        // Called only after both points are set.
        activity.isReady();
    }

    @Test
    public void aCarRouteIsDrawnWithItsLengthInKilometres() {
        generate(48.8566, 2.3522, 48.8606, 2.3376);
        TestSupport.waitUntil(() -> routeSize.getText().length() > 0 && routeLayer() != null);
        // At least three points show that the path follows the graph instead of a straight line
        // between the two ends.
        assertTrue(routeLayer().getPoints().size() >= 3);
        assertEquals(48.8566, routeLayer().getPoints().get(0).getLatitude(), 1e-4);
        // The car route between these two Paris points measures 1.51 km.
        assertEquals("1.51 km", routeSize.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_routing_info).getVisibility());
    }

    @Test
    public void onFootTheRouteTakesTheFootwaysAndMilesShowWhenChosen() {
        Prefs.setRouteType(true);
        Prefs.setIsMiles(true);
        generate(48.8566, 2.3522, 48.8606, 2.3376);
        TestSupport.waitUntil(() -> routeSize.getText().length() > 0 && routeLayer() != null);
        // 1.51 km would be about 0.94 mi, so 0.84 mi shows the foot route takes a shorter way
        // along footways, not just a unit change.
        assertEquals("0.84 mi", routeSize.getText().toString());
    }

    @Test
    public void routeErrorsGiveTheirMessages() {
        // A destination of 0,0 counts as an empty field and gives the "field is required" dialog.
        generate(48.8566, 2.3522, 0, 0);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains(app.getString(R.string.field_is_required)));

        // This end point has no route in the graph, so the "route not found" toast appears.
        generate(48.8566, 2.3522, 48.8462, 2.3320);
        TestSupport.waitUntil(() -> app.getString(R.string.routing_route_not_found).equals(ShadowToast.getTextOfLatestToast()));

        // Latitude 48.95 lies beyond the installed map, so the "outside the map" toast appears.
        generate(48.8566, 2.3522, 48.95, 2.3376);
        TestSupport.waitUntil(() -> app.getString(R.string.location_outside_the_map).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aMissingGraphIsTriedThreeTimesThenTheRouteFails() throws Exception {
        // Deleting the folder that holds the map file makes every attempt to build the graph fail.
        FileUtils.deleteDirectory(new File(activity.getMapPath()).getParentFile());
        generate(48.8566, 2.3522, 48.8606, 2.3376);
        TestSupport.waitUntil(() -> app.getString(R.string.update_your_map).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly three failed attempts are logged under DirectionsActivity before the "update
        // your map" toast.
        assertEquals(3, ShadowLog.getLogsForTag("DirectionsActivity").stream()
                .filter(log -> log.msg.startsWith("An error happend while creating graph")).count());
    }
}
