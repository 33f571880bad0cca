/*
 * Tests of turn-by-turn guidance on the map screen over a route in the installed region. setUp
 * turns on turn guidance, enables the GPS provider and marks text-to-speech as ready, then gives a
 * first fix at the route start. The test builds a route, starts guidance, and moves the fix onto
 * the first turn, then off the route. It checks the shown distances, the spoken hint, the reload
 * offer and closing the navigator.
 */
package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.helper.Prefs;
import com.graphhopper.util.PointList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Turn-by-turn guidance along a computed route.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SearchGlActivity activity;

    @Before
    public void setUp() {
        TestSupport.installRegion(true);
        // Turn guidance must be on before the screen is built, or no instruction would be spoken.
        Prefs.setIsTurnEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity = Robolectric.buildActivity(SearchGlActivity.class, new Intent(app, SearchGlActivity.class)).setup().get();
        // Calling onInit with SUCCESS stands in for the speech engine becoming ready, so speak
        // calls reach the shadow.
        activity.onInit(TextToSpeech.SUCCESS);
        // The first fix sits at the route start, so the route begins where the user is.
        activity.onLocationChanged(fix(48.8566, 2.3522));
    }

    /**
     * Builds a GPS fix with 5 m accuracy at the given point.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        return location;
    }

    private Fragment navigator() {
        // The navigator fragment is added under this tag and removed on close.
        return activity.getSupportFragmentManager().findFragmentByTag("navigator_fragment");
    }

    private String text(int id) {
        return ((TextView) navigator().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void goShowsAndSpeaksTheNextInstructionAndOffRouteOffersReload() {
        activity.setFromLocation(48.8566, 2.3522, "Hotel de Ville");
        activity.setToLocation(48.8606, 2.3376, "Louvre");
        // isReady starts the routing between the two set points; the navigator fragment appears
        // once the route is done, hence the wait.
        activity.isReady();
        TestSupport.waitUntil(() -> navigator() != null && navigator().getView() != null);
        assertEquals("1.51 km", text(R.id.navigator_total_distance));

        navigator().getView().findViewById(R.id.navigator_go).performClick();
        String hint = text(R.id.navigator_next_hint_text);
        assertTrue(hint, hint.contains("Avenue du Nord"));
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Pressing go shows the first hint but speaks nothing yet.
        assertTrue(speech.getSpokenTextList().isEmpty());

        PointList turn = activity.getInstructions().get(1).getPoints();
        // Moving onto the first point of instruction 1 puts the next turn at "0 m" and speaks the
        // shown hint.
        activity.onLocationChanged(fix(turn.getLatitude(0), turn.getLongitude(0)));
        assertEquals("0 m", text(R.id.navigator_next_hint_dist));
        assertEquals(hint, speech.getLastSpokenText());
        // A fix 0.0001 degrees north, about 11 m away, must not repeat the hint, so only one text
        // has been spoken.
        activity.onLocationChanged(fix(turn.getLatitude(0) + 0.0001, turn.getLongitude(0)));
        assertEquals(1, speech.getSpokenTextList().size());

        // 48.8525 is 0.0041 degrees, about 456 m, south of the start, far enough off the route to
        // offer a reload.
        activity.onLocationChanged(fix(48.8525, 2.3522));
        assertEquals(View.VISIBLE, navigator().getView().findViewById(R.id.navigator_reload_root).getVisibility());
        navigator().getView().findViewById(R.id.navigator_reload).performClick();
        // Reload computes a new route from the current fix, so the test waits until the total
        // distance no longer reads "1.51 km".
        TestSupport.waitUntil(() -> navigator() != null && navigator().getView() != null
                && !text(R.id.navigator_total_distance).equals("1.51 km"));

        navigator().getView().findViewById(R.id.navigator_close).performClick();
        TestSupport.waitUntil(() -> navigator() == null);
        // Closing removes the navigator and hides the routing info on the map.
        assertEquals(View.GONE, activity.findViewById(R.id.map_routing_info).getVisibility());
    }
}
