/*
 * Shows offline regions read from a SQLite table in a list and hands clicks to subclass hooks.
 * onCreate attaches an adapter over the displayed names; onPostCreate fills three parallel lists
 * through loadRegions and then tells the adapter to refresh. A click looks up the id and title at
 * the clicked position, asks canOpenRegion, and only then records two tracking events and calls
 * onRegionClick.
 */
package com.beldario.mapbinder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beldario.appid719.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The list of offline regions from the "region" table of the database file: the region holding
 * the current location first, then by name. A subclass sets the database file, the mobotex
 * folder and mapStyle before onCreate, and handles the clicks.
 */
public abstract class BaseBinderActivity extends AppCompatActivity {

    /**
     * Used as the ARGB colour of the action bar background; it is read only in onCreate, so a
     * later change does not repaint the bar.
     */
    protected int mapStyle;
    private File databaseFile;
    /**
     * Joined straight to "offlineMap" with no separator, so it needs a trailing separator for the
     * checked file to land inside the folder.
     */
    private String mobotexFolder = "";
    /**
     * The three lists are parallel: one index describes one region in each. regionNames holds the
     * shown text with its check mark, and regionTitles holds the plain name passed to
     * onRegionClick. Rows are only ever appended, so each loadRegions call adds a full set.
     */
    private final ArrayList<String> regionIds = new ArrayList<>();
    private final ArrayList<String> regionNames = new ArrayList<>();
    private final ArrayList<String> regionTitles = new ArrayList<>();

    public void setDatabaseFile(File databaseFile) {
        this.databaseFile = databaseFile;
    }

    public void setMobotexFolder(String mobotexFolder) {
        this.mobotexFolder = mobotexFolder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.region_list);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(mapStyle));
            actionBar.setTitle(R.string.offline_regions);
        }
        ListView listView = findViewById(R.id.region_list);
        // The adapter keeps a reference to regionNames, so rows added later by loadRegions show up
        // once notifyDataSetChanged is called.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, regionNames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String regionId = regionIds.get(position);
                // A refused region is ignored entirely: no tracking events and no callback.
                if (canOpenRegion(regionId)) {
                    trackEvent("region", "click", regionId);
                    trackFirebaseEvent("region_click");
                    onRegionClick(regionId, regionTitles.get(position));
                }
            }
        });
    }

    /**
     * The regions load once the subclass has finished its onCreate, so that its location is known.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The adapter was attached in onCreate while the lists were still empty, so it must be
        // notified after loading.
        loadRegions();
        ((ArrayAdapter<?>) ((ListView) findViewById(R.id.region_list)).getAdapter()).notifyDataSetChanged();
    }

    /**
     * A region whose map is already in the mobotex folder is marked with a check.
     */
    private void loadRegions() {
        // A missing database leaves the list empty without any error.
        if (databaseFile == null || !databaseFile.exists()) {
            return;
        }
        Location location = getCurrentLocation();
        // With no location, the point 0,0 is used, so a region is sorted first only if its box
        // holds 0,0.
        double latitude = location == null ? 0 : location.getLatitude();
        double longitude = location == null ? 0 : location.getLongitude();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The ORDER BY test is 1 when the point is strictly inside the box, with longitude
        // compared to coordinate_1 and coordinate_3 and latitude to coordinate_2 and coordinate_4.
        // DESC puts matching regions first, and name orders each group. For example, longitude
        // 2.35 inside 2.2–2.5 and latitude 48.85 inside 48.8–48.9 gives 1; a point on an edge
        // gives 0.
        Cursor cursor = db.rawQuery("SELECT id, name FROM region ORDER BY "
                + "(coordinate_1 < ? AND ? < coordinate_3 AND coordinate_2 < ? AND ? < coordinate_4) DESC, name",
                new String[]{String.valueOf(longitude), String.valueOf(longitude), String.valueOf(latitude), String.valueOf(latitude)});
        while (cursor.moveToNext()) {
            regionIds.add(cursor.getString(0));
            regionTitles.add(cursor.getString(1));
            // For folder "/maps/" and id "21", the checked file is "/maps/offlineMap21-gh".
            boolean downloaded = new File(mobotexFolder + "offlineMap" + cursor.getString(0) + "-gh").exists();
            regionNames.add(cursor.getString(1) + (downloaded ? " ✓" : ""));
        }
        cursor.close();
        db.close();
    }

    /**
     * Returning false makes the click do nothing.
     */
    protected abstract boolean canOpenRegion(String regionId);

    protected abstract void trackEvent(String category, String action, String label);

    /**
     * May return null; loadRegions then sorts around 0,0.
     */
    protected abstract Location getCurrentLocation();

    protected abstract void trackFirebaseEvent(String eventName);

    public abstract void onRegionClick(String regionId, String title);

    public abstract String getAppId();
}
