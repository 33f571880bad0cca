/*
 * Declares the operations a map screen exposes: lifecycle and loading notices, status queries,
 * capability and permission checks, and marker editing, removal and selection. Saved state travels
 * as a SparseArray of string-keyed HashMaps, which fillState fills and restoreState reads back,
 * each answering with a boolean.
 */
package com.beldario.appid719.listeners;

import android.util.SparseArray;

import com.beldario.appid719.objects.Marker;

import java.util.HashMap;

public interface MapController
{
    void onRedraw();

    void closeInfoWindow();

    void onAzimuthChange();

    void onLoad();

    void showNoConnection();

    void onStop();

    boolean isUsable();

    boolean isInitialized();

    boolean onLoadFinished();

    void onAbort();

    boolean isRunning();

    void saveMyPosition();

    boolean fillState(SparseArray<HashMap<String, String>> state);

    void savePoint(HashMap<String, String> hashMap);

    boolean restoreState(SparseArray<HashMap<String, String>> state);

    boolean isSupported(String cap);

    boolean showType(String name);

    void editMarker(Marker marker);

    void removeMarker(Marker marker);

    void openProOffer(int position);

    boolean isAllowed(String perm);

    void selectMarker(Marker marker);
}
