package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.beldario.appid719.TestSupport;
import com.beldario.appid719.database.EasySearchHistoryTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J6: the toolbar search finds places and addresses of the offline database.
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

    @Test
    public void aChosenResultShowsOnTheMapOpensItsMarkerAndEntersTheHistory() {
        activity.onQueryTextSubmit("louvre");
        ListView results = activity.layoutHolder.firstPanelBelowToolbar;
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("Louvre Museum", results.getAdapter().getItem(0));
        assertTrue(results.getAdapter().getCount() >= 3);
        assertEquals(results.getAdapter().getCount(), activity.markersLayer.markers.size());

        results.performItemClick(null, 0, 0);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(48.8606, activity.map.getMapPosition().getLatitude(), 1e-4);
        EasySearchHistoryTable history = new EasySearchHistoryTable(app);
        assertEquals("Louvre Museum", history.select(history.ALL_COLUMNS).get(0).get("name"));
        history.closeDatabase();
        TestSupport.waitUntil(activity::isInfoWindowExpanded);
    }

    @Test
    public void aQueryWithoutResultsSaysSoAndClearingRestoresTheMarkers() {
        activity.onQueryTextSubmit("zzzz");
        assertEquals(View.VISIBLE, activity.layoutHolder.secondPanelBelowToolbar.getVisibility());
        assertEquals(0, activity.markersLayer.markers.size());

        activity.onQueryTextChange("");
        TestSupport.waitUntil(() -> !activity.searchMode);
        assertEquals(activity.mapDataStore.getMarkers().size(), activity.markersLayer.markers.size());
        assertEquals(View.GONE, activity.layoutHolder.secondPanelBelowToolbar.getVisibility());
    }
}
