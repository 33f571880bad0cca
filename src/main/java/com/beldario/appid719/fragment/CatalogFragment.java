/*
 * Shows either a two-level map catalog or the search history in one list, and turns a row tap into
 * calls on the host's RouteListener. refreshList lists top-level entries from MapListFirst while
 * parentMapId is null; tapping one stores its id and lists its children from MapList; the up
 * button clears the id again. The switch flips between catalog and history. In coordinate mode the
 * switch is hidden and history taps report a place's latitude and longitude instead of opening a
 * map. setUseCoordinates and setShowRoute must be called before the view is created to take effect
 * there.
 */
package com.beldario.appid719.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.beldario.appid719.R;
import com.beldario.appid719.adapter.HistoryAdapter;
import com.beldario.appid719.adapter.MapListAdapter;
import com.beldario.appid719.database.EasySearchHistoryTable;
import com.beldario.appid719.database.MapList;
import com.beldario.appid719.database.MapListFirst;
import com.beldario.appid719.offline.OfflineMapManager;
import com.beldario.appid719.helper.Helper;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.listeners.RouteListener;
import com.beldario.appid719.start.StartActivity;

import java.util.HashMap;

public class CatalogFragment extends Fragment implements View.OnClickListener{

    private LinearLayout upButtonLayout;

    private RouteListener listener;
    /**
     * Catalog rows now in the list, keyed by list position, each holding map_id and the localized
     * name column; null until refreshList finds the catalog table.
     */
    private SparseArray<HashMap<String, String>> mapIds;
    private ListView listView;
    /**
     * Set by refreshList: true after the top-level rows are listed, so a tap drills down rather
     * than opening a map.
     */
    private boolean isTopLevel;
    /**
     * Null means the top level; otherwise the map_id whose children are listed, matched against
     * map_id_first.
     */
    private String parentMapId = null;
    /**
     * Suffix of the map_name_ column read for names, e.g. "en" reads map_name_en; onCreateView
     * replaces it with the persisted language.
     */
    private String language = "en";
    private LinearLayout downloadDataContainer;
    private Helper helper;
    private MyPreferencesManager preferences;
    private Switch modeSwitch;
    /**
     * History rows as loaded in onCreateView, ordered newest first by _id; not reloaded when the
     * switch is toggled.
     */
    SparseArray<HashMap<String, String>> history;
    private String appId = "";
    /**
     * Read in onCreateView and in each tap, so setting it after the view exists changes taps but
     * not which list is first shown.
     */
    private boolean useCoordinates = false;
    private int topPadding;
    /**
     * Passed unchanged to onLocationPicked for history taps in coordinate mode.
     */
    private boolean showRoute = false;

    public static CatalogFragment newInstance() {
        CatalogFragment fragment = new CatalogFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        Log.d("CatalogFragment", "onAttach");
        super.onAttach(context);
        try {
            // The host must implement RouteListener; otherwise attaching fails with a message
            // naming the context.
            listener = (RouteListener) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement RouteListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("CatalogFragment", "onCreateView");
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        helper = new Helper(getContext());
        language = new Helper(getContext()).getPersistLang();
        View view = inflater.inflate(R.layout.catalog_fragment, container, false);
        LinearLayout layout = view.findViewById(R.id.catalog_fragment_container);

        preferences = new MyPreferencesManager(getContext());
        listView = view.findViewById(R.id.catalog_fragment_listView);
        layout.setPadding(0, topPadding, 0, 0);

        // History must be loaded before the coordinate-mode branch below calls showHistory with
        // it.
        loadHistory();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> viewGroup, View view, int position, long l) {
                // Catalog handling needs the switch off, loaded catalog rows and coordinate mode
                // off; any other tap is read as a history row.
                if (!modeSwitch.isChecked() && mapIds != null && !CatalogFragment.this.useCoordinates) {
                    //директория
                    HashMap<String, String> hash = mapIds.get(position);
                    String mapId = hash.get("map_id");
                    String name = hash.get("map_name_" + language);
                    onMapSelected(mapId, name);
                } else if (history != null) {
                    //история
                    HashMap<String, String> hash = history.get(position);
                    // A position with no history entry gives null, which shows the toast instead.
                    if (hash != null) {
                        String mapId = hash.get("map_id");
                        String serverId = hash.get("server_id");
                        String name = hash.get("map_name_" + language);
                        Log.d("CatalogFragment", "mapId = " + mapId);
                        Log.d("CatalogFragment", "serverId= " + serverId);
                        // A row may carry map_id, server_id or both; each non-empty one runs its
                        // own action, so one tap can do both.
                        if (mapId != null && !mapId.isEmpty()) {
                            openMap(mapId, name);
                        }
                        if (serverId != null && !serverId.isEmpty()) {
                            // In coordinate mode the row's place is handed back by coordinates
                            // rather than opened on the map.
                            if (useCoordinates) {
                                String lat = hash.get("latitude");
                                String lng = hash.get("longitude");
                                String placeName = hash.get("name");
                                listener.onLocationPicked(lat, lng, placeName, showRoute);
                            } else {
                                openServerMap(serverId);
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "History is empty", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        upButtonLayout = view.findViewById(R.id.catalog_fragment_up_button_layout);
        upButtonLayout.setOnClickListener(this);

        modeSwitch = view.findViewById(R.id.catalog_fragment_switch);

        modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("CatalogFragment", "isChecked = " + isChecked);
                if (isChecked) {
                    // The label names the mode the switch leads to: checked shows history, so it
                    // offers the catalog.
                    modeSwitch.setText(getString(R.string.directory));
                    showHistory();
                } else {
                    modeSwitch.setText(getString(R.string.history));
                    // refreshList rebuilds from parentMapId, so leaving history returns to the
                    // level that was open.
                    refreshList();
                }
            }
        });

        // The preference key is sqlite_hash_ followed by the app id, loaded before preferences is
        // handed to OfflineMapManager.
        appId = new Settings().getAppId(getContext());
        String keysName = "sqlite_hash_" + appId;
        preferences.loadStringPreferences(keysName);

        // Only the expansion-file lookup is used here, so the status callback is left empty.
        OfflineMapManager offlineMapManager = new OfflineMapManager(getContext(), appId, preferences) {
            @Override
            public void updateZipStatus(String message) {

            }
        };
        String obbDbPath = offlineMapManager.getAPKExpansionFiles("patch");
        Log.d("CatalogFragment", "obbDbPath: " + obbDbPath);
        // An empty patch path adds the download footer; listView is already assigned, which
        // addDownloadDataButton requires.
        if (obbDbPath.isEmpty()) {
            addDownloadDataButton();
        }

        // Coordinate mode shows only history and hides the switch, so the catalog cannot be
        // reached.
        if (useCoordinates) {
            modeSwitch.setVisibility(View.GONE);
            showHistory();
        }else {
            modeSwitch.setVisibility(View.VISIBLE);
            refreshList();
        }

        return view;
    }

    public void setShowRoute(boolean showRoute) {
        this.showRoute = showRoute;
    }

    public void setUseCoordinates(boolean useCoordinates) {
        this.useCoordinates = useCoordinates;
    }

    /**
     * The next refreshList starts at the top level; isTopLevel stays false until that refresh sets
     * it.
     */
    public void resetSelection() {
        this.parentMapId = null;
        this.isTopLevel = false;
    }

    private void loadHistory() {
        // The local name hides the history field. The table is created if missing so the first
        // select on a fresh install finds it.
        EasySearchHistoryTable history = new EasySearchHistoryTable(getContext());
        history.createTableIfNotExists();
        this.history = history.select(history.ALL_COLUMNS, "_id DESC");
        history.closeDatabase();
    }

    private void showHistory() {
        // Builds a new adapter over the cached rows; nothing is read from the database here.
        listView.setAdapter(new HistoryAdapter(getContext(), history));
    }

    /**
     * Example: with parentMapId null and language en, it selects map_id and map_name_en from
     * MapListFirst sorted by name; with parentMapId "12" it selects rows of MapList whose
     * map_id_first is "12".
     */
    public void refreshList() {
        Settings settings = new Settings();
        String dbName = settings.getDbFileName(getContext(), "CatalogFragment");

        MapListFirst mapListFirst = new MapListFirst(getContext(), dbName);
        Log.d("CatalogFragment", "Is exist: " + mapListFirst.isTableExistsWithoutCreating());
        MapListAdapter mAdapter;

        // Checks for the table without creating it, so a missing catalog database stays missing.
        if (mapListFirst.isTableExistsWithoutCreating()) {
            if (this.parentMapId == null) {
                modeSwitch.setVisibility(View.VISIBLE);
                upButtonLayout.setVisibility(View.GONE);
                this.mapIds = mapListFirst.select(new String[]{"map_id", "map_name_" + language},
                        "map_name_" + language + " ASC");
                Log.d("CatalogFragment", "mapIdes.size(): " + mapIds.size());
                mapListFirst.closeDatabase();
                isTopLevel = true;
                mAdapter = new MapListAdapter(getContext(), mapIds, language);
                // The download footer shows only on the top level and is hidden one level down.
                showDownloadButton();
            } else {
                modeSwitch.setVisibility(View.GONE);
                upButtonLayout.setVisibility(View.VISIBLE);
                MapList mapList = new MapList(getContext(), dbName);
                this.mapIds = mapList.select(new String[]{"map_id", "map_name_" + language},
                                             "map_id_first=?", new String[]{this.parentMapId},
                                             "map_name_" + language + " ASC");
                mapList.closeDatabase();
                isTopLevel = false;
                mAdapter = new MapListAdapter(getContext(), mapIds, language);
                hideDownloadButton();
            }
        } else {
            // No catalog table: the previous mapIds, possibly null, is shown, and switch and
            // up-button visibility stay as they were.
            Log.d("CatalogFragment", "mapListFirst is empty: " + mapIds);
            mAdapter = new MapListAdapter(getContext(), mapIds, language);
        }
        mapListFirst.closeDatabase();

        listView.setDividerHeight(1);
        listView.setAdapter(mAdapter);
    }

    private void hideDownloadButton() {
        if (downloadDataContainer != null) {
            downloadDataContainer.setVisibility(View.GONE);
        }
    }

    private void showDownloadButton() {
        if (downloadDataContainer != null) {
            downloadDataContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The footer is added only when listView exists; downloadDataContainer is set only here, so
     * the show and hide methods do nothing without it.
     */
    private void addDownloadDataButton() {
        if (listView != null) {
            Log.d("CatalogFragment", "addDownloadDataButton");
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footerView = inflater.inflate(R.layout.download_data, listView, false);
            downloadDataContainer = footerView.findViewById(R.id.download_data_container);
            footerView.findViewById(R.id.download_data_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("CatalogFragment", "onClick");
                    // With enough space, is_db_need_update is set to 1 and StartActivity is
                    // opened; otherwise the sizes are shown.
                    if (helper.isHaveFreeSpaceForDb(preferences)) {
                        preferences.saveIntPreferences("is_db_need_update", 1);
                        Intent intent = new Intent(getContext(), StartActivity.class);
                        startActivity(intent);
                    } else {
                        showNoSpaceError();
                    }
                }
            });
            listView.addFooterView(footerView);
        }
    }

    private void showNoSpaceError() {
        long size = helper.getDbSize(preferences);
        long freeSize = helper.getTotalSpaceOnStorage();
        // Both byte counts are divided by 1024 twice with integer division, e.g. 52428800 bytes
        // shows as 50 Mb.
        Toast.makeText(getContext(), "Error. No free space. You have: " + freeSize / 1024 / 1024 + " Mb. You need: " + size / 1024 / 1024 + " Mb.", Toast.LENGTH_LONG).show();
    }

    /**
     * logCatalogClick is called in both cases. At the top level a click drills into the entry's
     * children; one level down it opens the map.
     */
    private void onMapSelected(String mapId, String name) {
        Log.d("CatalogFragment", "mapId = " + mapId);
        this.listener.logCatalogClick();
        if (isTopLevel) {
            // Storing the id makes refreshList list this entry's children and switch to the
            // non-top-level layout.
            this.parentMapId = mapId;
            refreshList();
        } else {
            openMap(mapId, name);
        }
    }

    /**
     * Same first three calls as openServerMap; only the calls after clearRoute differ.
     */
    private void openMap(String mapId, String name) {
        this.listener.closeCatalog();
        this.listener.logCatalogClick();
        this.listener.clearRoute();
        this.listener.showMapMarkers(mapId);
        this.listener.showSearchText(true, name);
    }

    /**
     * The server id is stored as the pending marker first, then that pending marker is opened.
     */
    private void openServerMap(String serverId) {
        this.listener.closeCatalog();
        this.listener.logCatalogClick();
        this.listener.clearRoute();
        this.listener.setPendingMarker(serverId);
        this.listener.openPendingMarker();
    }

    /**
     * Used by the up button: clears the selection and relists the top level.
     */
    private void resetAndRefresh() {
        resetSelection();
        refreshList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.catalog_fragment_up_button_layout) {
            resetAndRefresh();
        }
    }
}
