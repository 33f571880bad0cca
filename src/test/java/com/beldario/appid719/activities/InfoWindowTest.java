/*
 * Tests of the info window that SearchGlActivity shows for a map marker, with a ready region
 * installed. The fragment is found by its tag, and markers are looked up by server_id in the
 * activity's marker store. The tests check that a place marker shows its texts and pages, and that
 * a user point added at the current position can be renamed through EditPointActivity. They also
 * check the dialog shown when there is no network.
 */
package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.database.UserTable;
import com.beldario.appid719.fragment.InfoWindowFragment;
import com.beldario.appid719.objects.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

/**
 * A marker opens in the info window with its texts; a user point is stored and renamed.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoWindowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SearchGlActivity activity;

    @Before
    public void setUp() {
        // installRegion(true) gives a ready map and database, so the markers the tests look up can
        // be loaded.
        TestSupport.installRegion(true);
        activity = Robolectric.buildActivity(SearchGlActivity.class, new Intent(app, SearchGlActivity.class)).setup().get();
        // Markers load off the main thread, so the tests wait until the store is non-empty before
        // looking one up.
        TestSupport.waitUntil(() -> !activity.mapDataStore.getMarkers().isEmpty());
    }

    private InfoWindowFragment infoWindow() {
        // The info window fragment is registered under the tag "InfoWindowActivity", so this is
        // how it is found.
        return (InfoWindowFragment) activity.getSupportFragmentManager().findFragmentByTag("InfoWindowActivity");
    }

    /**
     * Linear scan over the loaded rows; returns null when no row has that server_id, as when a new
     * point has not loaded yet.
     */
    private HashMap<String, String> marker(String serverId) {
        for (HashMap<String, String> row : activity.mapDataStore.getMarkers()) {
            if (serverId.equals(row.get("server_id"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Reads a text from the info window's current view by id.
     */
    private String text(int id) {
        return ((TextView) infoWindow().getView().findViewById(id)).getText().toString();
    }

    @Test
    public void aMarkerOpensWithItsTitleTypeAndTextAndBackHidesIt() {
        activity.openMarkerFromMap(marker("1001"));
        // The window must report state 3 once a marker is opened; after back it must report 5.
        assertEquals(3, infoWindow().getState());
        assertEquals("Louvre Museum", text(R.id.infowindow_title));
        assertEquals("Art museums", text(R.id.infowindow_type));
        ViewPager pages = (ViewPager) infoWindow().getView().findViewById(R.id.infowindow_pager);
        // Pages are filled in after the window opens, so the test waits for both adapter items and
        // laid-out children before reading page 0.
        TestSupport.waitUntil(() -> pages.getAdapter().getCount() > 0 && pages.getChildCount() > 0);
        TextView page = (TextView) pages.getChildAt(0).findViewById(R.id.infowindow_fragment_pager_tv);
        assertTrue(page.getText().toString(), page.getText().toString().contains("Louvre"));
        // Editing stays disabled for a place from the data set; it is enabled only for the user
        // point in the next test.
        assertFalse(infoWindow().getView().findViewById(R.id.infowindow_edit).isEnabled());

        pages.getChildAt(0).findViewById(R.id.infowindow_fragment_pager_unblock).performClick();
        TestSupport.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("pro_fragment") != null);

        // The pro screen is popped first so that the back press reaches the info window and not
        // the fragment on top of it.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.onBackPressed();
        assertEquals(5, infoWindow().getState());
    }

    @Test
    public void aPointAtMyPositionIsStoredAndRenamedThroughEditPoint() {
        Location fix = new Location("gps");
        fix.setLatitude(48.8570);
        fix.setLongitude(2.3500);
        fix.setAccuracy(5);
        // A 5 m fix gives the activity a current position for the added point.
        activity.onLocationChanged(fix);
        // The add-point menu item stores a row with user_point=1 in UserTable.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_bar_add_point));
        UserTable points = new UserTable(app);
        // The first such row is taken; the marker store picks it up only later, hence the wait on
        // its server_id.
        String serverId = points.select(new String[]{"server_id"}, "user_point=?", new String[]{"1"}).get(0).get("server_id");
        TestSupport.waitUntil(() -> marker(serverId) != null);

        activity.openMarkerFromMap(marker(serverId));
        // The edit button is enabled only once the window knows the marker is a user point, which
        // can take a moment.
        TestSupport.waitUntil(() -> infoWindow().getView().findViewById(R.id.infowindow_edit).isEnabled());
        infoWindow().getView().findViewById(R.id.infowindow_edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        Marker renamed = (Marker) edit.getSerializableExtra("marker");
        assertNotNull(renamed);
        renamed.setName("Home");
        // Stands in for EditPointActivity returning the renamed marker, so onActivityResult must
        // update both the database row and the title.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("marker", renamed));

        assertEquals("Home", points.select(new String[]{"name"}, "server_id=?", new String[]{serverId}).get(0).get("name"));
        assertEquals("Home", text(R.id.infowindow_title));
        // The test's own UserTable handle is closed so it is not left open.
        points.closeDatabase();
    }

    @Test
    public void withoutInternetTheInfoWindowSaysSo() {
        // A null active network means no connection, so opening a marker must show the alert
        // instead of loading its texts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.openMarkerFromMap(marker("1001"));
        assertEquals(app.getString(R.string.no_internet_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
