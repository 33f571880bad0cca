/*
 * Shows a marker's details in a bottom sheet: title, type, a ViewPager of text pages, and
 * favorite, edit and close buttons. Setters store their values in fields and call showContent,
 * which does nothing until onCreateView has found the views; onCreateView then calls it once, so
 * values set earlier appear at creation. The sheet's state is kept in a field so it survives view
 * recreation. Button and sheet events go back to the host activity through MapController calls
 * such as editMarker and closeInfoWindow.
 */
package com.beldario.appid719.fragment;

import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.database.MapList;
import com.beldario.appid719.database.UserTable;
import com.beldario.appid719.helper.Prefs;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.listeners.MapController;
import com.beldario.appid719.map_module.FavoriteHelper;
import com.beldario.appid719.objects.Marker;

import java.io.File;
import java.util.HashMap;

/**
 * The marker's bottom sheet: title, type, a pager of texts and the favorite, edit and close
 * actions. Its states are BottomSheetBehavior's: 3 expanded, 4 collapsed, 5 hidden. The host
 * implements MapController.
 */
public class InfoWindowFragment extends Fragment {

    private Marker marker;
    /**
     * Starts hidden; onCreateView applies whatever was last stored here to the new
     * BottomSheetBehavior.
     */
    private int state = BottomSheetBehavior.STATE_HIDDEN;
    /**
     * Pages are keyed 0 to size minus 1, because the pager adapter looks them up by position.
     */
    private SparseArray<HashMap<String, String>> pages = new SparseArray<>();
    private String title = "";
    private String type = "";
    private String access = "";
    /**
     * Edit is enabled only when this is true and a marker is set.
     */
    private boolean enabled = true;
    /**
     * Shows the progress bar while true; onLoad sets it and onLoadFinished clears it.
     */
    private boolean loading = false;

    private BottomSheetBehavior sheetBehavior;
    private TextView titleView;
    private TextView typeView;
    private ImageView favoriteButton;
    private ImageView editButton;
    private ProgressBar progressBar;
    private ViewPager pager;

    /**
     * accent colours the actions, headerColor the title bar; peekHeight is the collapsed height.
     */
    public static InfoWindowFragment newInstance(int accent, String appId, String text, int headerColor, int peekHeight) {
        InfoWindowFragment fragment = new InfoWindowFragment();
        Bundle args = new Bundle();
        args.putInt("accent", accent);
        args.putString("appId", appId);
        args.putString("text", text);
        args.putInt("headerColor", headerColor);
        args.putInt("peekHeight", peekHeight);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.infowindow_fragment, container, false);
        Bundle args = getArguments();
        LinearLayout sheet = root.findViewById(R.id.infowindow_sheet);
        root.findViewById(R.id.infowindow_header).setBackgroundColor(args.getInt("headerColor"));
        titleView = root.findViewById(R.id.infowindow_title);
        typeView = root.findViewById(R.id.infowindow_type);
        progressBar = root.findViewById(R.id.infowindow_progress);
        pager = root.findViewById(R.id.infowindow_pager);
        favoriteButton = root.findViewById(R.id.infowindow_favorite);
        favoriteButton.setColorFilter(args.getInt("accent"));
        editButton = root.findViewById(R.id.infowindow_edit);
        editButton.setColorFilter(args.getInt("accent"));
        // Reads the marker field at click time, so it sends whichever marker is current, or null
        // after clear.
        editButton.setOnClickListener(v -> ((MapController) getActivity()).editMarker(marker));
        root.findViewById(R.id.infowindow_close).setOnClickListener(v -> ((MapController) getActivity()).closeInfoWindow());

        sheetBehavior = BottomSheetBehavior.from(sheet);
        sheetBehavior.setHideable(true);
        sheetBehavior.setPeekHeight(args.getInt("peekHeight"));
        // Applies the stored state, so a sheet that was expanded before the view was rebuilt comes
        // back expanded.
        sheetBehavior.setState(state);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Dragging and settling pass on their way to the state that counts.
                if (newState != BottomSheetBehavior.STATE_DRAGGING && newState != BottomSheetBehavior.STATE_SETTLING) {
                    // Only the settled states (expanded, collapsed, hidden) are recorded, so
                    // getState never reports a state in passing.
                    state = newState;
                }
                // Checking marker avoids reporting a close when the sheet is hidden after clear
                // has already dropped the marker.
                if (newState == BottomSheetBehavior.STATE_HIDDEN && marker != null) {
                    ((MapController) getActivity()).closeInfoWindow();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        showContent();
        return root;
    }

    private void showContent() {
        // titleView is null before onCreateView, so calls from the setters only store their values
        // until the view exists.
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        // The " · PRO" suffix appears only for access "pro" when the user is not premium; for
        // example, type "Museum" then shows as "Museum · PRO".
        typeView.setText("pro".equals(access) && !Prefs.isPremium() ? type + " · PRO" : type);
        favoriteButton.setVisibility(marker != null ? View.VISIBLE : View.GONE);
        editButton.setEnabled(enabled && marker != null);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // A new adapter is set each time, so the pager always reflects the current pages, at the
        // cost of rebuilding its pages.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets the text of its entry and reports to the host activity as
                // MapController.
                InfoWindowPagerFragment page = InfoWindowPagerFragment.newInstance(pages.get(position).get("text"));
                page.setListener((MapController) getActivity());
                return page;
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
    }

    /**
     * Shows the marker's name, the catalog name of its map as type, and whether it is a favorite.
     */
    public void setMarker(Marker marker) {
        this.marker = marker;
        title = marker.getName();
        type = "";
        String dbPath = new Settings().getDbFileName(getContext(), "InfoWindowFragment");
        // The type stays empty when the marker has no map id or there is no offline database file.
        if (marker.getMapId() != null && !dbPath.isEmpty() && new File(dbPath).exists()) {
            MapList mapList = new MapList(getContext(), dbPath);
            SparseArray<HashMap<String, String>> rows = mapList.select(new String[]{"map_name"}, "map_id=?",
                    new String[]{marker.getMapId()});
            mapList.closeDatabase();
            if (rows.size() > 0) {
                // If several rows match, the first one's name is used.
                type = rows.get(0).get("map_name");
            }
        }
        showContent();
        // The favorite button only exists after onCreateView; before that the marker is stored but
        // its icon and click handling are not set.
        if (favoriteButton != null) {
            FavoriteHelper favoriteHelper = new FavoriteHelper(getContext());
            // A filled star shows an object already in favorites, an outlined star one that is
            // not.
            favoriteButton.setImageResource(favoriteHelper.checkObjectIdInDBFast(marker.getServerId())
                    ? R.drawable.ic_star_black_36dp : R.drawable.ic_star_border_black_36dp);
            HashMap<String, String> item = new HashMap<>();
            item.put("server_id", marker.getServerId());
            item.put("name", marker.getName());
            item.put("latitude", String.valueOf(marker.getLatitude()));
            item.put("longitude", String.valueOf(marker.getLongitude()));
            item.put("map_id", marker.getMapId());
            // The row given to the favorite handler uses the same keys as the marker rows
            // MapDataStore loads.
            favoriteHelper.setOnClickListenerFromMarkers(favoriteButton, item, null, null, false);
        }
    }

    public Marker getMarker() {
        return marker;
    }

    public void setState(int state) {
        this.state = state;
        // Before the view exists, only the field changes, and onCreateView applies it later.
        if (sheetBehavior != null) {
            sheetBehavior.setState(state);
        }
    }

    public int getState() {
        return state;
    }

    public void setStates(SparseArray<HashMap<String, String>> states) {
        // The keys must run from 0 to size minus 1, since the pager adapter reads by position.
        pages = states;
        showContent();
    }

    public void setTitle(String title) {
        this.title = title;
        showContent();
    }

    public void setType(String type) {
        this.type = type;
        showContent();
    }

    /**
     * "pro" marks texts meant for the full version.
     */
    public void setAccess(String access) {
        this.access = access;
        showContent();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        showContent();
    }

    /**
     * The marker's texts are being loaded.
     */
    public void onLoad() {
        loading = true;
        // Old pages are dropped at the start of a load, so the previous marker's texts are not
        // shown while the new ones arrive.
        pages = new SparseArray<>();
        showContent();
    }

    /**
     * Loading ended; edit works again for a marker with a row in the user table, the only one
     * its rename can save (the user's own points and favorites).
     */
    public void onLoadFinished() {
        loading = false;
        boolean saved = false;
        if (marker != null) {
            UserTable userTable = new UserTable(getContext());
            // Edit is allowed only if the user table has a row with this server id; with no
            // marker, it stays disabled.
            saved = userTable.select(new String[]{"id"}, "server_id=?", new String[]{marker.getServerId()}).size() > 0;
            userTable.closeDatabase();
        }
        // setEnabled also redraws through showContent, which hides the progress bar now that
        // loading is false.
        setEnabled(saved);
    }

    public void clear() {
        // A null marker hides the favorite button, disables edit and keeps the sheet callback from
        // calling closeInfoWindow again.
        marker = null;
        title = "";
        type = "";
        access = "";
        pages = new SparseArray<>();
        showContent();
    }
}
