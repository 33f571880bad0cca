package com.beldario.appid719.listeners;

import android.util.SparseArray;

import com.beldario.appid719.objects.Marker;

import java.util.HashMap;

public interface MapController
{
    void onRedraw();

    void onPick();

    void onAzimuthChange();

    void onLoad();

    void onOpen();

    void onStop();

    boolean isUsable();

    boolean isInitialized();

    boolean isRouting();

    void onAbort();

    boolean isRunning();

    void onYield();

    /**
     * fillState and restoreState share one layout: int keys mapping to string-to-string maps. Both
     * report success as a boolean.
     */
    boolean fillState(SparseArray<HashMap<String, String>> state);

    /**
     * Writes one flat map, not the keyed SparseArray.
     */
    void saveState(HashMap<String, String> hashMap);

    boolean restoreState(SparseArray<HashMap<String, String>> state);

    boolean isSupported(String cap);

    boolean hasOption(String name);

    void addMarker(Marker marker);

    void removeMarker(Marker marker);

    void setZoom(int level);

    boolean isAllowed(String perm);

    void selectMarker(Marker marker);
}
