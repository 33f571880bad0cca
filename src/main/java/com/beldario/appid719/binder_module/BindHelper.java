/*
 * Connects a chosen region to the map screen and answers geographic lookups. openRegion records
 * analytics and preferences for a region and starts StartActivity. findRegionAt scans a JSON file
 * of bounding boxes and reports the first box that holds a point through the KeyValueListener set
 * by setCallback. isWithinBorders tests a point against four borders read from preferences, which
 * are loaded on construction and again only when reloadBorders is called.
 */
package com.beldario.appid719.binder_module;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.beldario.appid719.helper.LogUtils;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.listeners.AnalyticsListener;
import com.beldario.appid719.listeners.KeyValueListener;
import com.beldario.appid719.objects.MyGeoPoint;
import com.beldario.appid719.start.RegionDataLoader;
import com.beldario.appid719.start.StartActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class BindHelper {
    /**
     * Tells openRegion which analytics label to send; Drawer's label is also the starting default.
     */
    public enum ClickSource {
        BinderModule,
        MapBinding,
        Drawer,
        Scheme
    }
    private KeyValueListener callback;
    private MyPreferencesManager preferences;

    public BindHelper(MyPreferencesManager preferencesManager){
        this.preferences = preferencesManager;
        // Field initializers run before this body, so all four borders are already 0.0 and stay so
        // for any missing preference.
        this.reloadBorders();
    }

    public void reloadBorders(){
        String left = preferences.loadStringPreferences("map_border_left");
        String bottom = preferences.loadStringPreferences("map_border_bottom");
        String right = preferences.loadStringPreferences("map_border_right");
        String top = preferences.loadStringPreferences("map_border_top");

        // A missing or empty value leaves the border unchanged, while a non-numeric one resets it
        // to 0.0; "12.5" gives 12.5 and "abc" gives 0.0.
        if (left != null && !left.equals("")){
            try {
                this.leftBorder = Double.parseDouble(left);
            } catch (NumberFormatException e){
                this.leftBorder = 0.0;
            }
        }
        if (bottom != null && !bottom.equals("")){
            try {
                this.bottomBorder = Double.parseDouble(bottom);
            } catch (NumberFormatException e){
                this.bottomBorder = 0.0;
            }
        }
        if (right != null && !right.equals("")){
            try {
                this.rightBorder = Double.parseDouble(right);
            } catch (NumberFormatException e){
                this.rightBorder = 0.0;
            }
        }
        if (top != null && !top.equals("")){
            try {
                this.topBorder = Double.parseDouble(top);
            } catch (NumberFormatException e){
                this.topBorder = 0.0;
            }
        }
    }

    public void openRegion(AnalyticsListener analyticsListener, Activity activity, String packageName, String title, MyGeoPoint point, ClickSource source) {

        String param = "drawer click";
        if (source.equals(ClickSource.BinderModule)){
            param = "item click";
        } else if (source.equals(ClickSource.MapBinding)) {
            param = "map click";
        } else if (source.equals(ClickSource.Scheme)) {
            param = "scheme click";
        }
        // The label carries the package name as the region identifier.
        analyticsListener.sendEvent("region", param, "ID = " + packageName);

        if (title != null){
            // A null title keeps any title stored earlier for the same package.
            preferences.saveStringPreferences("region_bind_activity_name_" + packageName, title);
        }

        preferences.saveStringPreferences("APP_ID", packageName);

        // Accumulates every package opened; because it is a set, repeat clicks add no duplicates.
        Set<String> clickId = preferences.loadStringSet("region_click_id");
        if (clickId == null){
            clickId = new HashSet<>();
        }
        clickId.add(packageName);
        preferences.saveStringSet("region_click_id", clickId);

        Intent intent = new Intent(activity, StartActivity.class);
        intent.putExtra("is_need_easymap_activity", true);
        intent.putExtra("refresh_map", true);
        if (point != null) {
            intent.putExtra("my_geo_point", point);
        }

        RegionDataLoader regionDataLoader = new RegionDataLoader(activity, preferences, packageName);
        Object cachedRegionJson = regionDataLoader.loadRegionJson();
        // Only a non-null cached result is applied, and this happens before the map screen is
        // started below.
        if (cachedRegionJson != null){
            regionDataLoader.applyRegionJson((JSONObject) cachedRegionJson);
        }

        activity.startActivity(intent);
    }

    public void setCallback(KeyValueListener callback){
        this.callback = callback;
    }

    /**
     * Returns nothing: a match is reported only through the callback, and no match, an unreadable
     * file or an unset callback all end silently.
     */
    public void findRegionAt(double newLatitude, double newLongitude, String regionsFile) {
        Object obj = this.parseRegionFile(regionsFile);
        if (obj == null) return;

        JSONArray regions = (JSONArray) obj;
        for (int i=0; i < regions.size(); i++){
            JSONObject region = (JSONObject) regions.get(i);
            if (region == null) continue;

            Object leftValue = region.get("coordinate_1"), bottomValue = region.get("coordinate_2");
            Object rightValue = region.get("coordinate_3"), topValue = region.get("coordinate_4");

            // Regions lacking any of the four corners are skipped; the values are parsed from
            // their string form, so numbers and numeric strings both work, but a non-numeric one
            // throws NumberFormatException out of this method.
            if (leftValue == null || bottomValue == null || rightValue == null || topValue == null) continue;

            double left = Double.valueOf(leftValue.toString());
            double bottom = Double.valueOf(bottomValue.toString());
            double right = Double.valueOf(rightValue.toString());
            double top = Double.valueOf(topValue.toString());


            // Comparisons are strict, so a point on an edge is outside: with left 10, right 20,
            // bottom 40 and top 50, the point at lat 45, lon 15 matches while lon 10 does not.
            // Only the first match in file order is reported.
            if (left < newLongitude && right > newLongitude && bottom < newLatitude && top > newLatitude){
                Object name = region.get("name");
                // A matching region that lacks its name or id stops the whole search instead of
                // trying later regions.
                if (name == null) return;
                String nameString = name.toString();

                Object objId = region.get("id");
                if (objId == null) return;
                String id = objId.toString();
                if (callback != null) callback.onResult(nameString, id);
                return;
            }
        }
    }

    Object cachedJson = null;

    /**
     * Returns the parsed JSON root, or null when the file can't be read or isn't valid JSON; the
     * caller casts that root to an array.
     */
    private Object parseRegionFile(String fileName) {
        if (this.cachedJson != null) return this.cachedJson;
        String fileString = null;
        try {
            File file = new File(fileName);
            fileString = FileUtils.readFileToString(file);
        } catch (IOException e) {
            Log.d("BindHelper", "File read failed: " + e.toString());
            return null;
        }

        JSONParser parser = new JSONParser();
        Object obj = null;
        try {
            obj = parser.parse(fileString);
        } catch (ParseException e) {
            return null;
        }
        return obj;
    }

    private double leftBorder = 0.0, bottomBorder = 0.0, rightBorder = 0.0, topBorder = 0.0;
    public boolean isWithinBorders(double latitude, double longitude){
        LogUtils.debug("BindHelper", "leftBorder: " + leftBorder);
        LogUtils.debug("BindHelper", "rightBorder: " + rightBorder);
        LogUtils.debug("BindHelper", "bottomBorder: " + bottomBorder);
        LogUtils.debug("BindHelper", "topBorder: " + topBorder);
        LogUtils.debug("BindHelper", "longitude: " + longitude);
        LogUtils.debug("BindHelper", "latitude: " + latitude);

        // Longitude is checked against left and right and latitude against bottom and top, all
        // strictly; with all four borders at 0.0, no point can pass.
        return (leftBorder < longitude && longitude < rightBorder && latitude > bottomBorder && latitude < topBorder);
    }
}
