/*
 * Loads marker rows from an offline SQLite database and the user's table on a background thread,
 * then keeps them for getMarkers. Search runs full-text prefix queries on the same database. An
 * info window load fetches a JSON object from the server, splits its text into pages and hands
 * them to the activity, which must implement MapController. At most one content load is tracked,
 * so prepare and release can cancel it.
 */
package com.beldario.appid719.data;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid719.activities.MapControlActivity;
import com.beldario.appid719.database.AddressVirtualTable;
import com.beldario.appid719.database.MarkersTable;
import com.beldario.appid719.database.MarkersVirtualTable;
import com.beldario.appid719.database.UserTable;
import com.beldario.appid719.helper.FlurryUtil;
import com.beldario.appid719.helper.Helper;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.listeners.Callback;
import com.beldario.appid719.listeners.MapController;
import com.beldario.appid719.views.MainView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The map screen's data: the markers of the offline database and the user's points, the offline
 * search, and the info window texts the server holds for a marker. Results come back to the
 * screen through Callback (markers loaded) and MapController (info window content).
 */
public class MapDataStore {

    /**
     * Besides serving as the Context for database access, the activity is cast to Callback and
     * MapController to deliver results.
     */
    private final MapControlActivity activity;
    /**
     * Replaced as a whole when loadData finishes; until then it holds the rows of the previous
     * load, or an empty list.
     */
    private ArrayList<HashMap<String, String>> markers = new ArrayList<>();
    /**
     * The latest content load, kept only so that prepare and release can cancel it.
     */
    private AsyncTask<?, ?, ?> contentTask;

    /**
     * The screen's views are not needed: every result goes back through the activity.
     */
    public MapDataStore(MapControlActivity activity, MainView mainView) {
        this.activity = activity;
    }

    /**
     * Loads the markers of the offline database and the user's own points in the background,
     * then reports to the screen's Callback.
     */
    public void loadData(final String appId) {
        // Runs on the thread pool executor, so it does not wait behind other AsyncTasks on the
        // default serial executor.
        new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
            @Override
            protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {
                ArrayList<HashMap<String, String>> rows = new ArrayList<>();
                String dbPath = getDbPath();
                // An empty path means there is no offline database file, so only the user's points
                // are loaded.
                if (!dbPath.isEmpty()) {
                    MarkersTable markersTable = new MarkersTable(activity, dbPath);
                    addAll(rows, markersTable.select(new String[]{"latitude", "longitude", "name", "server_id", "map_id"}));
                    markersTable.closeDatabase();
                }
                UserTable userTable = new UserTable(activity);
                // Only rows with user_point equal to "1" count as the user's own points; they
                // follow the offline markers in the list.
                addAll(rows, userTable.select(new String[]{"latitude", "longitude", "name", "server_id", "map_id"},
                        "user_point=?", new String[]{"1"}));
                userTable.closeDatabase();
                return rows;
            }

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, String>> rows) {
                // onPostExecute runs on the main thread, so the list is swapped there before the
                // activity is told.
                markers = rows;
                if (activity instanceof Callback) {
                    ((Callback) activity).onComplete();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public ArrayList<HashMap<String, String>> getMarkers() {
        return markers;
    }

    /**
     * Places whose name, and addresses whose words, start with the query's words.
     */
    public ArrayList<HashMap<String, String>> search(String query) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        String dbPath = getDbPath();
        // Trims the query and strips double quotes and asterisks, so the typed text cannot inject
        // MATCH syntax characters.
        String words = query.trim().replaceAll("[\"*]", "");
        if (dbPath.isEmpty() || words.isEmpty()) {
            return rows;
        }
        // Turns each word into a prefix term: "red  hou" becomes "red* hou*", which matches
        // entries containing words that start with "red" and "hou".
        String match = words.replaceAll("\\s+", "* ") + "*";
        MarkersVirtualTable places = new MarkersVirtualTable(activity, dbPath);
        // Places come first in the result, then addresses.
        addAll(rows, places.select(new String[]{"name", "latitude", "longitude", "server_id"},
                "markers_virtual MATCH ?", new String[]{match}));
        places.closeDatabase();
        AddressVirtualTable addresses = new AddressVirtualTable(activity, dbPath);
        SparseArray<HashMap<String, String>> found = addresses.select(new String[]{"address", "latitude", "longitude"},
                "addr_search_virtual MATCH ?", new String[]{match});
        addresses.closeDatabase();
        for (int i = 0; i < found.size(); i++) {
            HashMap<String, String> row = found.get(i);
            // Address rows have no name column, so the address is copied into "name" to give every
            // row the same key.
            row.put("name", row.get("address"));
            rows.add(row);
        }
        return rows;
    }

    /**
     * Starts a new info window content: an earlier load still running is dropped.
     */
    public void prepare(String serverId) {
        if (contentTask != null) {
            // With cancel(false) a running request is not interrupted, but AsyncTask then skips
            // onPostExecute, so an older result never overwrites the new one.
            contentTask.cancel(false);
        }
        ((MapController) activity).onLoad();
    }

    /**
     * Fetches the texts of a marker in the language; without internet the screen is told so.
     */
    public void load(final String serverId, final String lang) {
        final MapController controller = (MapController) activity;
        // Without a connection no task starts, yet onLoadFinished is still sent so the screen
        // leaves its loading state.
        if (!new Helper(activity).isInternetAvailable()) {
            controller.showNoConnection();
            controller.onLoadFinished();
            return;
        }
        contentTask = new AsyncTask<Void, Void, JsonObject>() {
            @Override
            protected JsonObject doInBackground(Void... voids) {
                String url = Settings.MAIN_URL2 + "/api.php?action=getObjectInfo&id=" + serverId + "&lang=" + lang;
                // try-with-resources closes the response body after it is read, on success and on
                // failure.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    // A non-2xx status yields null, the same as a network or parse error, and
                    // leaves the pages empty.
                    return response.isSuccessful() ? JsonParser.parseString(response.body().string()).getAsJsonObject() : null;
                } catch (Exception e) {
                    FlurryUtil.onError("MapDataStore", "load " + serverId, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JsonObject info) {
                SparseArray<HashMap<String, String>> pages = new SparseArray<>();
                if (info != null && info.has("text")) {
                    // A blank line separates pages: "A\n\nB" gives two pages, keyed 0 and 1.
                    String[] paragraphs = info.get("text").getAsString().split("\n\n");
                    for (int i = 0; i < paragraphs.length; i++) {
                        HashMap<String, String> page = new HashMap<>();
                        page.put("text", paragraphs[i]);
                        pages.put(i, page);
                    }
                    // Read only when "text" is present, so a reply without text leaves the access
                    // setting unchanged.
                    controller.isAllowed(info.get("access").getAsString());
                }
                // Always called, even with no pages, so a failed load replaces the previous
                // marker's pages with an empty set.
                controller.restoreState(pages);
                controller.onLoadFinished();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void registerInstall(String appId) {
        FlurryUtil.logEvent("install", Collections.singletonMap("app_id", appId));
    }

    /**
     * Records that the PRO offer was shown, with the page it opened on.
     */
    public void requestPro(int position, String appId) {
        Map<String, String> params = new HashMap<>();
        params.put("position", String.valueOf(position));
        params.put("app_id", appId);
        FlurryUtil.logEvent("pro request", params);
    }

    public void release() {
        if (contentTask != null) {
            // Unlike prepare, this interrupts the background thread as well.
            contentTask.cancel(true);
        }
    }

    private String getDbPath() {
        String dbPath = new Settings().getDbFileName(activity, "MapDataStore");
        // Returns the path only when it is set and the file exists, otherwise an empty string,
        // which callers read as no offline database.
        return !dbPath.isEmpty() && new File(dbPath).exists() ? dbPath : "";
    }

    /**
     * Copies by key from 0 to size minus 1, so the keys of the found rows must be consecutive from
     * 0.
     */
    private static void addAll(ArrayList<HashMap<String, String>> rows, SparseArray<HashMap<String, String>> found) {
        for (int i = 0; i < found.size(); i++) {
            rows.add(found.get(i));
        }
    }
}
