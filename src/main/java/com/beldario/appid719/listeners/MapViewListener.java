package com.beldario.appid719.listeners;

public interface MapViewListener
{

    void onPrepare();

    void onClear();

    void onShow();

    void onHide();

    void onVisible();

    boolean isReady();

    /**
     * The picked position arrives as raw latitude and longitude doubles plus a display name.
     */
    void onLocationPicked(double latitude, double longitude, String name);

    void setCompass(boolean enabled);

    void setTraffic(boolean enabled);

    void useMyLocation(boolean isStart);

    void setBuildings(boolean enabled);
}
