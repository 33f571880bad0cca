/*
 * Robolectric tests of choosing a region and of the app list from the binder service. database is
 * the "patch" expansion file of app id 719, and mapFolder is that app's map folder inside the
 * Mobotex folder; tearDown deletes both after every test. The region list reads its names from the
 * database that the tests write from OfflineDatabase.bytes(). findRegionAt reads a JSON file of
 * boxes. The app list loads from the server that TestSupport starts.
 */
package com.beldario.appid719.binder_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.helper.Helper;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.offline.OfflineMapManager;
import com.beldario.appid719.start.StartActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

import stubserver.OfflineDatabase;

/**
 * The offline regions list, the region lookup by point and the app list of the binder
 * service.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only getExpansionFile("patch") is used here; updateZipStatus is given an empty body.
     */
    private final File database = new OfflineMapManager(app, "719", new MyPreferencesManager(app)) {
        @Override
        public void updateZipStatus(String status) {
        }
    }.getExpansionFile("patch");
    private final File mapFolder = new File(new Helper(app).getMobotexFolder() + "offlineMap719-gh");

    @After
    public void tearDown() {
        FileUtils.deleteQuietly(database);
        FileUtils.deleteQuietly(mapFolder);
    }

    @Test
    public void regionListOpensStartActivityWithTheRegionStored() throws Exception {
        FileUtils.writeByteArrayToFile(database, OfflineDatabase.bytes());
        // With this folder present, Paris appears with a tick in the list.
        mapFolder.mkdirs();

        RegionBindActivity activity = Robolectric.buildActivity(RegionBindActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.region_list);
        // Three regions: Lyon first and Paris third with its tick.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Lyon", list.getAdapter().getItem(0));
        assertEquals("Paris ✓", list.getAdapter().getItem(2));

        // Choosing Paris stores app id 719 and the name "Paris", adds 719 to region_click_id, and
        // starts StartActivity with both flags.
        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_need_easymap_activity", false));
        assertTrue(next.getBooleanExtra("refresh_map", false));
        MyPreferencesManager preferences = new MyPreferencesManager(app);
        assertEquals("719", preferences.loadStringPreferences("APP_ID"));
        assertEquals("Paris", preferences.loadStringPreferences("region_bind_activity_name_719"));
        assertTrue(preferences.loadStringSet("region_click_id").contains("719"));
    }

    @Test
    public void theRegionHoldingTheLastKnownLocationListsFirst() throws Exception {
        FileUtils.writeByteArrayToFile(database, OfflineDatabase.bytes());
        // The location permission, an enabled GPS provider and a last position in Marseille
        // together let the list put Marseille ahead of Lyon.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        Location marseille = new Location(LocationManager.GPS_PROVIDER);
        marseille.setLatitude(43.2965);
        marseille.setLongitude(5.3698);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, marseille);

        ListView list = Robolectric.buildActivity(RegionBindActivity.class).setup().get().findViewById(R.id.region_list);
        assertEquals("Marseille", list.getAdapter().getItem(0));
        assertEquals("Lyon", list.getAdapter().getItem(1));
    }

    @Test
    public void findRegionAtReportsTheRegionWhoseBoxStrictlyHoldsThePoint() throws Exception {
        File file = File.createTempFile("regions", ".json");
        // The "Nowhere" entry has only coordinate_1, Lyon's coordinates are numbers and Paris's
        // are strings, so the lookup must handle all three cases.
        FileUtils.writeStringToFile(file, "[{\"name\": \"Nowhere\", \"id\": \"1\", \"coordinate_1\": 2.0},"
                + "{\"name\": \"Lyon\", \"id\": \"720\", \"coordinate_1\": 4.7, \"coordinate_2\": 45.7, \"coordinate_3\": 4.95, \"coordinate_4\": 45.85},"
                + "{\"name\": \"Paris\", \"id\": \"719\", \"coordinate_1\": \"2.2\", \"coordinate_2\": \"48.8\", \"coordinate_3\": \"2.5\", \"coordinate_4\": \"48.9\"}]",
                StandardCharsets.UTF_8);
        // An array lets the lambda pass the name and id back to the test.
        String[] found = new String[2];
        BindHelper bindHelper = new BindHelper(new MyPreferencesManager(app));
        bindHelper.setCallback((name, id) -> {
            found[0] = name;
            found[1] = id;
        });

        // Longitude 2.5 equals the east edge of Paris, so the point is not strictly inside and no
        // region is reported.
        bindHelper.findRegionAt(48.85, 2.5, file.getPath());
        assertNull(found[0]);
        // 2.35 lies between 2.2 and 2.5, and 48.85 between 48.8 and 48.9, so Paris with id 719 is
        // reported.
        bindHelper.findRegionAt(48.85, 2.35, file.getPath());
        assertEquals("Paris", found[0]);
        assertEquals("719", found[1]);
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.standart_listview_item_text)).getText().toString();
    }

    @Test
    public void appListGroupsCitiesByCountryAndACityOpensItsStorePage() {
        TestSupport.startServer();
        NewBindActivity activity = Robolectric.buildActivity(NewBindActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.new_binder_listview);
        // The adapter is set only once the server's answer arrives.
        TestSupport.waitUntil(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Two country groups; France has two cities, and Madrid is the first city of group 1.
        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("France", text(adapter.getGroupView(0, false, null, list)));
        assertEquals("Madrid", text(adapter.getChildView(1, 0, true, null, list)));

        list.expandGroup(0);
        // With group 0 expanded, flat position 0 is France, 1 its first city and 2 its second,
        // whose store page is appid720 with the binder referrer.
        list.performItemClick(null, 2, 0);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.beldario.appid720&referrer=utm_source%3Dmyapps%26utm_medium%3Dbinder%26utm_term%3Dbinder_list",
                store.getData().toString());
    }
}
