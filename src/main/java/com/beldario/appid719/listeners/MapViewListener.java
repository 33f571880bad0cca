/*
 * Declares the map view's directions operations: open, close or swap them, and fill start or end
 * from location, catalog, favorites or saved entries.
 */
package com.beldario.appid719.listeners;

public interface MapViewListener
{

    void swapDirections();

    void hideKeyboard();

    void loadSavedStart();

    void loadSavedEnd();

    void closeDirections();

    boolean isReady();

    void setToLocation(double latitude, double longitude, String name);

    void openDirections(boolean loadHistory);

    void openCatalog(boolean isStart);

    void useMyLocation(boolean isStart);

    void pickFavorite(boolean isStart);
}
