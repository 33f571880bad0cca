/*
 * Robolectric tests of the toolbar search on the map screen, run against the offline database.
 * setUp waits until the data store has loaded its markers, since both the search results and the
 * restore after clearing are compared with that set. Results appear in firstPanelBelowToolbar and
 * are mirrored by markersLayer. The "no results" message appears in secondPanelBelowToolbar.
 */
package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.database.EasySearchHistoryTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The toolbar search finds places and addresses of the offline database.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SearchGlActivity activity;

    @Before
    public void setUp() {
        TestSupport.installRegion(true);
        activity = Robolectric.buildActivity(SearchGlActivity.class, new Intent(app, SearchGlActivity.class)).setup().get();
        TestSupport.waitUntil(() -> !activity.mapDataStore.getMarkers().isEmpty());
    }

    /**
     * Opens the history table, counts all its rows, and closes it again before returning.
     */
    private int historyRows() {
        EasySearchHistoryTable history = new EasySearchHistoryTable(app);
        int rows = history.select(history.ALL_COLUMNS).size();
        history.closeDatabase();
        return rows;
    }

    @Test
    public void aChosenPlaceOpensWithItsTypeAndEntersTheHistoryAndAnAddressOnlyShows() {
        activity.onQueryTextSubmit("notre");
        ListView results = activity.layoutHolder.firstPanelBelowToolbar;
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("Notre-Dame Cathedral", results.getAdapter().getItem(0));
        assertEquals("6 Parvis Notre-Dame, 75004 Paris", results.getAdapter().getItem(1));
        // Each result row has a matching marker on the map.
        assertEquals(results.getAdapter().getCount(), activity.markersLayer.markers.size());

        // Row 1 is an address: choosing it moves the map but leaves the history empty and the list
        // open.
        results.performItemClick(null, 1, 1);
        assertEquals(48.8533, activity.map.getMapPosition().getLatitude(), 1e-4);
        assertEquals(0, historyRows());

        // Row 0 is a place: choosing it closes the list, centres the map, adds a history row, and
        // expands the info window with the place's type.
        results.performItemClick(null, 0, 0);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(48.8530, activity.map.getMapPosition().getLatitude(), 1e-4);
        assertEquals(1, historyRows());
        TestSupport.waitUntil(activity::isInfoWindowExpanded);
        assertEquals("Churches", ((TextView) activity.findViewById(R.id.infowindow_type)).getText().toString());
    }

    @Test
    public void aQueryWithoutResultsSaysSoAndClearingRestoresTheMarkers() {
        activity.onQueryTextSubmit("zzzz");
        assertEquals(View.VISIBLE, activity.layoutHolder.secondPanelBelowToolbar.getVisibility());
        // With no results, the message panel shows and every marker is removed.
        assertEquals(0, activity.markersLayer.markers.size());

        // An empty query ends search mode through posted work, so the test waits for searchMode to
        // turn false.
        activity.onQueryTextChange("");
        TestSupport.waitUntil(() -> !activity.searchMode);
        assertEquals(activity.mapDataStore.getMarkers().size(), activity.markersLayer.markers.size());
        assertEquals(View.GONE, activity.layoutHolder.secondPanelBelowToolbar.getVisibility());
    }
}
