/*
 * Robolectric tests of the favorites list screen. Rows are put into the user table,
 * FavoriteListActivity is built with setup(), and rows are read or clicked through the list
 * adapter's getView. A row click returns the place as an activity result, the star flips the
 * favorite column in the database, and ordering runs through MapHelper.sortData. A place starred
 * in the map's info window appears in the same list. Each helper that touches UserTable opens its
 * own instance and closes the database afterwards.
 */
package com.beldario.appid719.map_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.activities.SearchGlActivity;
import com.beldario.appid719.database.UserTable;
import com.beldario.appid719.helper.MyPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The favorites list of this app, its order, the pick and the star.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts one place with a fixed longitude of 2.35. The latitude is stored as text, and the
     * first test expects it back as a double. favorite is 1 or 0, and appId decides which app's
     * list the row belongs to.
     */
    private void point(String serverId, String name, String latitude, int favorite, String appId) {
        ContentValues values = new ContentValues();
        values.put("server_id", serverId);
        values.put("name", name);
        values.put("latitude", latitude);
        values.put("longitude", "2.35");
        values.put("favorite", favorite);
        values.put("app_id", appId);
        UserTable table = new UserTable(app);
        table.insert(values);
        table.closeDatabase();
    }

    private FavoriteListActivity open() {
        return Robolectric.buildActivity(FavoriteListActivity.class, new Intent(app, FavoriteListActivity.class))
                .setup().get();
    }

    /**
     * Asks the adapter for the row at position with no view to reuse, so the test works on the
     * view the adapter builds.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.contacts_listview_title)).getText().toString();
    }

    /**
     * Reads the favorite column back as a string from the first row with that server_id, straight
     * from the table, so a star click's write is what gets checked.
     */
    private static String favorite(String serverId) {
        UserTable table = new UserTable(RuntimeEnvironment.getApplication());
        String favorite = table.select(new String[]{"favorite"}, "server_id=?", new String[]{serverId}).get(0).get("favorite");
        table.closeDatabase();
        return favorite;
    }

    @Test
    public void tapOnAFavoriteReturnsItsPlace() {
        point("1", "Louvre", "48.86", 1, "719");
        FavoriteListActivity activity = open();
        ListView list = activity.findViewById(R.id.map_listView);

        // A row click finishes the activity with RESULT_OK and the place's name and coordinates as
        // extras. The latitude "48.86" was stored as text and must come back as the double 48.86.
        row(list, 0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(48.86, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(2.35, result.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("Louvre", result.getStringExtra("name"));
    }

    @Test
    public void onlyThisAppsFavoritesListInTheSavedOrder() {
        // Of these four rows only two are expected in the list: Arc has favorite 0, and Prado
        // belongs to app 720.
        point("1", "Orsay", "48.86", 1, "719");
        point("2", "Louvre", "48.87", 1, "719");
        point("3", "Arc", "48.88", 0, "719");
        point("4", "Prado", "40.41", 1, "720");
        // Sort type 1 is stored before the activity opens; with it, Louvre, inserted second, is
        // expected before Orsay.
        new MyPreferencesManager(app).saveIntPreferences("maplist_sort_type", 1);

        ListView list = open().findViewById(R.id.map_listView);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Louvre", title(list, 0));
        assertEquals("Orsay", title(list, 1));
        // A bare TextView offered as the view to reuse is not a row layout; the adapter must still
        // return a row that has the title view, filled with Louvre.
        View recycledAdRow = list.getAdapter().getView(0, new TextView(app), list);
        assertEquals("Louvre", ((TextView) recycledAdRow.findViewById(R.id.contacts_listview_title)).getText().toString());
    }

    @Test
    public void recommendedPlacesComeFirst() {
        new MyPreferencesManager(app).saveIntPreferences("maplist_sort_type", 1);
        SparseArray<HashMap<String, String>> rows = new SparseArray<>();
        rows.put(0, new HashMap<>(Map.of("name", "Abbey", "recommended", "0")));
        rows.put(1, new HashMap<>(Map.of("name", "Zoo", "recommended", "1")));
        // sortData gets null as its first argument here. Zoo, at index 1 with recommended "1",
        // must come before Abbey at index 0.
        MarkersSorted[] sorted = new MapHelper(new MyPreferencesManager(app)).sortData(null, rows);
        assertEquals("Zoo", sorted[0].item.get("name"));
    }

    @Test
    public void theStarRemovesAndAddsTheFavorite() {
        point("1", "Louvre", "48.86", 1, "719");
        ListView list = open().findViewById(R.id.map_listView);
        // The same star view is clicked twice: the first click must leave favorite at 0 and the
        // second at 1, each read back from the table.
        View star = row(list, 0).findViewById(R.id.contacts_listview_favorite_button);

        star.performClick();
        assertEquals("0", favorite("1"));
        star.performClick();
        assertEquals("1", favorite("1"));
    }

    @Test
    public void aPlaceStarredInTheInfoWindowIsListedAndUnstarredThere() {
        // The region is installed and the map must finish initializing before marker 1001 can be
        // opened in its info window, whose star is then clicked.
        TestSupport.installRegion(true);
        SearchGlActivity map = Robolectric.buildActivity(SearchGlActivity.class, new Intent(app, SearchGlActivity.class))
                .setup().get();
        TestSupport.waitUntil(map::isInitialized);
        map.setPendingMarker("1001");
        map.openPendingMarker();
        View star = map.findViewById(R.id.infowindow_favorite);

        star.performClick();
        // After one click the list holds a single entry, named "Louvre Museum" from the map data.
        // The second click, on the info window star still held from the map activity, must set the
        // favorite for server_id 1001 back to 0.
        ListView list = open().findViewById(R.id.map_listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Louvre Museum", title(list, 0));
        star.performClick();
        assertEquals("0", favorite("1001"));
    }

    @Test
    public void withoutFavoritesTheTipShows() {
        // The only favorite belongs to app 720, so this app has none: the tip view must be visible
        // and the list gets no adapter at all.
        point("4", "Prado", "40.41", 1, "720");
        FavoriteListActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_listView_no_user_markers_tip).getVisibility());
        assertNull(((ListView) activity.findViewById(R.id.map_listView)).getAdapter());
    }
}
