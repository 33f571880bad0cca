/*
 * Robolectric tests of the catalog fragment on the map screen: drilling through the map directory
 * and back, switching to search history, choosing a history row as a route end, and the download
 * button. setUp installs a region with its map and stores one history row, so the history list has
 * exactly one entry. The helpers find the fragment by its tag and read row labels from its list
 * adapter.
 */
package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;

import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.database.EasySearchHistoryTable;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.offline.OfflineMapManager;
import com.beldario.appid719.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * The catalog's directory of maps and its search history.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SearchGlActivity activity;

    @Before
    public void setUp() {
        TestSupport.installRegion(true);
        EasySearchHistoryTable history = new EasySearchHistoryTable(app);
        // The insert needs the table, which fresh app data may not have yet.
        history.createTableIfNotExists();
        ContentValues louvre = new ContentValues();
        louvre.put("name", "Louvre Museum");
        louvre.put("address", "");
        louvre.put("server_id", "1001");
        louvre.put("latitude", "48.8606");
        louvre.put("longitude", "2.3376");
        louvre.put("map_id", "");
        history.insert(louvre);
        history.closeDatabase();
    }

    private void openMapScreen() {
        // setup() takes the activity through create, start, post-create and resume before the test
        // goes on.
        activity = Robolectric.buildActivity(SearchGlActivity.class, new Intent(app, SearchGlActivity.class)).setup().get();
    }

    private Fragment catalog() {
        return activity.getSupportFragmentManager().findFragmentByTag("catalog_fragment");
    }

    private ListView list() {
        return (ListView) catalog().getView().findViewById(R.id.catalog_fragment_listView);
    }

    private String row(int position) {
        Object item = list().getAdapter().getItem(position);
        // A row whose map holds "map_name_en" is labelled by it; any other row is labelled by
        // "name".
        return ((HashMap<?, ?>) item).get(item instanceof HashMap && ((HashMap<?, ?>) item).containsKey("map_name_en") ? "map_name_en" : "name").toString();
    }

    private void openCatalog() {
        // The fragment shows up only after posted work runs, so the wait lasts until both the
        // fragment and its view exist.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_bar_catalog));
        TestSupport.waitUntil(() -> catalog() != null && catalog().getView() != null);
    }

    @Test
    public void theDirectoryDrillsDownAndBackUpAndAMapShowsItsMarkers() {
        openMapScreen();
        // Markers must be loaded before the catalog opens.
        TestSupport.waitUntil(() -> !activity.mapDataStore.getMarkers().isEmpty());
        openCatalog();
        assertEquals("Museums", row(0));
        assertEquals("Sights", row(1));

        // Clicking a category replaces the rows with its children, and the up button returns to
        // the top level.
        list().performItemClick(null, 0, 0);
        assertEquals("Art museums", row(0));
        assertEquals("History museums", row(1));
        catalog().getView().findViewById(R.id.catalog_fragment_up_button_layout).performClick();
        assertEquals("Museums", row(0));

        // The first click enters Museums and the second picks Art museums. That closes the catalog
        // and turns on search mode, and every marker then shown must belong to map 21.
        list().performItemClick(null, 0, 0);
        list().performItemClick(null, 0, 0);
        TestSupport.waitUntil(() -> catalog() == null);
        assertTrue(activity.searchMode);
        for (HashMap<String, String> marker : activity.markersLayer.markers) {
            assertEquals("21", marker.get("map_id"));
        }
    }

    @Test
    public void theSwitchShowsTheHistoryWhoseMarkerOpens() {
        openMapScreen();
        TestSupport.waitUntil(() -> !activity.mapDataStore.getMarkers().isEmpty());
        openCatalog();
        ((Switch) catalog().getView().findViewById(R.id.catalog_fragment_switch)).setChecked(true);
        Adapter history = list().getAdapter();
        assertEquals(1, history.getCount() - list().getFooterViewsCount() - list().getHeaderViewsCount());
        list().performItemClick(null, 0, 0);
        // Clicking the history row must open the info window for its place.
        TestSupport.waitUntil(activity::isInfoWindowExpanded);
    }

    @Test
    public void aHistoryRowPickedAsARouteEndSetsThatEnd() {
        openMapScreen();
        // The start point is set first, so that picking a row fills only the route's destination.
        activity.setFromLocation(48.8566, 2.3522, "Start");
        // Opened through openCatalog(false) rather than the menu; the first history row is then
        // taken as the route end.
        activity.openCatalog(false);
        TestSupport.waitUntil(() -> catalog() != null && catalog().getView() != null);
        list().performItemClick(null, 0, 0);
        TestSupport.waitUntil(() -> catalog() == null && activity.findViewById(R.id.get_directions_drawer_to) != null);
        assertEquals("Start", ((Button) activity.findViewById(R.id.get_directions_drawer_from)).getText().toString());
        assertEquals("Louvre Museum", ((Button) activity.findViewById(R.id.get_directions_drawer_to)).getText().toString());
        // Once the map is ready, a route is computed and its size text is no longer empty.
        activity.isReady();
        TestSupport.waitUntil(() -> ((android.widget.TextView) activity.findViewById(R.id.map_routing_size)).getText().length() > 0);
    }

    @Test
    public void downloadDataOpensSetupWhenThereIsRoomElseSaysWhatIsMissing() {
        // Deleting the offline database that setUp installed leaves the data missing, so the
        // download button leads to StartActivity.
        new OfflineMapManager(app, "719", new MyPreferencesManager(app)) {
            @Override
            public void updateZipStatus(String status) {
            }
        }.getExpansionFile("patch").delete();
        openMapScreen();
        openCatalog();
        catalog().getView().findViewById(R.id.download_data_btn).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A stored size of Long.MAX_VALUE exceeds any free space, so the same button now shows the
        // no-space toast instead.
        new MyPreferencesManager(app).saveStringPreferences("sqlite_size_719", String.valueOf(Long.MAX_VALUE));
        catalog().getView().findViewById(R.id.download_data_btn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error. No free space."));
    }
}
