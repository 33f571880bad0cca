/*
 * Shows map markers in a bottom-sheet info window fragment that is added once under a fixed tag
 * and looked up by that tag on every call, so each method acts on that one instance or does
 * nothing when it is absent. Opening a marker hides the map controls, expands the sheet and asks
 * the map data store to load that marker's data, while load callbacks, type, access and states are
 * forwarded to the fragment. Closing reverses this and then calls the subclass hook. The sheet
 * state and marker are saved with the instance state and reopened after restore, a connectivity
 * receiver lives from creation to destruction, and editing a marker round-trips through
 * EditPointActivity before the new name is stored in the user table.
 */
package com.beldario.appid719.activities;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.widget.Toast;

import com.beldario.appid719.R;
import com.beldario.appid719.database.UserTable;
import com.beldario.appid719.fragment.InfoWindowFragment;
import com.beldario.appid719.helper.LogUtils;
import com.beldario.appid719.listeners.AnalyticsListener;
import com.beldario.appid719.listeners.MapController;
import com.beldario.appid719.objects.Marker;

import java.util.HashMap;

public abstract class InfoWindowActivity
        extends PopUpActivity
        implements
        AnalyticsListener,
        MapController {

    private BroadcastReceiver receiver;
    protected SparseArray<HashMap<String, String >> states;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // After a configuration change the fragment manager brings back the fragment added
        // earlier, so the tag lookup comes first and a new fragment is only added when none
        // exists; adding unconditionally would stack a second info window under the same tag.
        InfoWindowFragment infoWindowFragment = getInfoWindowFragment();
        if (infoWindowFragment == null) {
            LogUtils.debug("InfoWindowActivity", "Create fragment");
            infoWindowFragment = InfoWindowFragment.newInstance(mapStyle, appId, "", infoWindowStyle, infoWindowOptions);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.map_frame_container, infoWindowFragment, "InfoWindowActivity");
            // commitAllowingStateLoss lets the add go through even if the activity state has
            // already been saved, at the cost of the add not being recorded in that saved state.
            transaction.commitAllowingStateLoss();
        }

        // Register broadcast receiver to check internet connection
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshState();
            }
        };
        // Registered here and unregistered in onDestroy; every connectivity change broadcast calls
        // refreshState.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the tagged fragment already exists when restoreInfoWindowState
        // looks it up.
        restoreInfoWindowState(savedInstanceState);
    }

    /**
     * Reopens the sheet only when the saved state was not hidden and the fragment is present; the
     * keys read here are the ones written in onSaveInstanceState.
     */
    private void restoreInfoWindowState(final Bundle savedState) {
        if (savedState == null) return;

        // If info window was opened (5 is the state set when it is hidden)
        if (savedState.getInt("infowindow_state") != BottomSheetBehavior.STATE_HIDDEN
                && getInfoWindowFragment() != null) {

            // The marker is read from the saved bundle inside the delayed task, one second after
            // restore, and opened through the same path as a marker picked on the map.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    final Marker marker = (Marker) savedState.getSerializable("infowindow_marker");
                    showInfoWindow(marker);

                }
            }, 1000);
        }
    }

    /**
     * Looks up the fragment by the tag used in onCreate; the cast expects that tag to hold an
     * InfoWindowFragment.
     */
    private InfoWindowFragment getInfoWindowFragment() {
        Fragment fragment = fragmentManager.findFragmentByTag("InfoWindowActivity");
        if (fragment == null) return null;
        return (InfoWindowFragment) fragment;
    }

    @Override
    public boolean showType(String type) {
        InfoWindowFragment infoWindowFragment = getInfoWindowFragment();
        if (infoWindowFragment != null) {
            infoWindowFragment.setTitle(type);
            infoWindowFragment.setType(type);
        }
        // Returns true even when no fragment exists, unlike restoreState and isAllowed, which
        // report false in that case.
        return true;
    }

    /**
     * Map controls are hidden while the info window is shown; closeInfoWindow shows them again.
     */
    private void showInfoWindow(Marker marker) {
        mapControlView.hideAllControls();
        showMarkerInfo(marker);
    }

    @Override
    public void onLoad() {
        InfoWindowFragment infoWindowFragment = getInfoWindowFragment();
        if (infoWindowFragment != null) {
            infoWindowFragment.onLoad();
        }
    }

    @Override
    public boolean onLoadFinished() {

        InfoWindowFragment infoWindowFragment = getInfoWindowFragment();
        if (infoWindowFragment != null) {
            infoWindowFragment.onLoadFinished();
        }
        return true;
    }

    /**
     * Builds a Marker from the map item's key-value pairs; when that constructor throws
     * NullPointerException the user sees a toast and no window opens.
     */
    protected void openMarkerFromMap(HashMap<String, String> markerItem) {
        Marker marker;

        try {
            marker = new Marker(markerItem);
        } catch (NullPointerException e) {
            Toast.makeText(this, "Error. Marker is null.", Toast.LENGTH_LONG).show();
            return;
        }
        showInfoWindow(marker);
    }

    /* Опен инфо фрагмент */
    private void showMarkerInfo(Marker marker) {
        // The open event is logged before the fragment check, so it is recorded even when no
        // window can be shown.
        Bundle params = new Bundle();
        analytics.logEvent("openInfoWindowFragment", params);

        InfoWindowFragment infoWindowFragment = getInfoWindowFragment();

        if (infoWindowFragment == null) { return; }

        setInfoWindowEnabled(false);

        infoWindowFragment.setMarker(marker);

        infoWindowFragment.setState(BottomSheetBehavior.STATE_EXPANDED);

        // prepare and load are both keyed by the marker's server id, and the load uses the
        // language persisted by the helper.
        mapDataStore.prepare(marker.getServerId());
        String persistLang = helper.getPersistLang();
        LogUtils.debug("InfoWindowActivity", "lang: " + persistLang);
        mapDataStore.load(marker.getServerId(), persistLang);
    }

    @Override
    public boolean restoreState(SparseArray<HashMap<String, String >> states) {
        InfoWindowFragment infoWindowFragment = getInfoWindowFragment();
        if (infoWindowFragment == null) return false;

        infoWindowFragment.setStates(states);

        return true;
    }

    @Override
    public boolean isAllowed(String pro) {
        InfoWindowFragment infoWindowFragment = getInfoWindowFragment();
        if (infoWindowFragment == null) return false;

        infoWindowFragment.setAccess(pro);

        return true;
    }

    @Override
    public abstract  void onInfoWindowClosed();

    /**
     * Returns false when no fragment exists; otherwise it applies the same open test that
     * onBackPressed uses.
     */
    protected boolean isInfoWindowExpanded() {
        InfoWindowFragment infoWindowFragment = getInfoWindowFragment();
        if (infoWindowFragment == null) return false;
        // States 4 and 3 mean the info window is open
        return infoWindowFragment.getState() == BottomSheetBehavior.STATE_COLLAPSED ||
                infoWindowFragment.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    @Override
    public void editMarker(Marker marker) {
        // Request code 647 ties this launch to the branch in onActivityResult that saves the
        // edited marker.
        Intent intent = new Intent(InfoWindowActivity.this, EditPointActivity.class);
        intent.putExtra("marker", marker);
        startActivityForResult(intent, 647);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful edit that returned data is handled; a cancelled edit leaves the stored
        // name untouched.
        if (requestCode == 647 && resultCode == RESULT_OK && data != null) {
            InfoWindowFragment infoWindowFragment = getInfoWindowFragment();
            if (infoWindowFragment == null) { return; }

            Marker marker = (Marker) data.getSerializableExtra("marker");

            // The new name is written to every user-table row whose server_id matches the edited
            // marker, the database is closed, and then the title and map markers are refreshed to
            // show it.
            UserTable db = new UserTable(this);
            ContentValues cv = new ContentValues();
            cv.put("name", marker.getName());
            db.update(cv, "server_id=?", new String[] { marker.getServerId() });
            db.closeDatabase();

            infoWindowFragment.setTitle(marker.getName());
            refreshMarkers();

            Toast.makeText(this, "Saved", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showNoConnection() {
        mapControlView.showMessage(getString(R.string.no_internet_connection));
    }

    @Override
    public void closeInfoWindow() {
        Bundle params = new Bundle();
        analytics.logEvent("hideInfoWindow", params);

        // Controls come back before the fragment check, so they are restored even when no info
        // window exists.
        mapControlView.showAllControls();
        InfoWindowFragment infoWindowFragment = getInfoWindowFragment();
        if (infoWindowFragment == null) return;

        // The sheet is hidden and cleared before the subclass hook runs, so onInfoWindowClosed
        // sees an emptied fragment.
        infoWindowFragment.setState(BottomSheetBehavior.STATE_HIDDEN);
        infoWindowFragment.clear();
        onInfoWindowClosed();
    }

    protected void closeInfoWindowFragment() {
        InfoWindowFragment infoWindowFragment = getInfoWindowFragment();
        if (infoWindowFragment == null) return;

        // The fragment was added without a back-stack entry, so it is removed, not popped.
        if (infoWindowFragment.isAdded()) {
            // The isAdded guard keeps a second call from removing a fragment that is no longer
            // attached.
            fragmentManager.beginTransaction().remove(infoWindowFragment).commitAllowingStateLoss();
        }
    }

    private void setInfoWindowEnabled(boolean isEnabled) {
        InfoWindowFragment infoWindowFragment = getInfoWindowFragment();
        if (infoWindowFragment != null) {
            infoWindowFragment.setEnabled(isEnabled);
        }
    }

    @Override
    public void onBackPressed() {
        InfoWindowFragment infoWindowFragment = getInfoWindowFragment();
        // When the sheet is open, back only closes it; otherwise PopUpActivity's onBackPressed
        // handles pop-ups before the default back handling.
        if (infoWindowFragment != null
                && (infoWindowFragment.getState() == BottomSheetBehavior.STATE_COLLAPSED ||
        infoWindowFragment.getState() == BottomSheetBehavior.STATE_EXPANDED)) {
            closeInfoWindow();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        InfoWindowFragment infoWindowFragment = getInfoWindowFragment();
        if (infoWindowFragment != null) {
            // Sheet state and marker are written under the keys restoreInfoWindowState reads back.
            outState.putInt("infowindow_state", infoWindowFragment.getState());
            outState.putSerializable("infowindow_marker", infoWindowFragment.getMarker());
        }
    }
}
