package com.beldario.appid719.listeners;

public interface RouteListener
{
    /**
     * avoidTolls is stored with the saved route, along with its start and end names.
     */
    void onRouteSaved(String name,String startName,String endName,boolean avoidTolls);

    void clearRoute();

    void onAnnounce();

    void onRecalculate();

    void openPendingMarker();

    void showSearchText(boolean refresh,String name);

    void setPendingMarker(String serverId);

    void showMapMarkers(String mapId);

    /**
     * A history entry chosen while a route end is picked: its coordinates as stored, and whether
     * the route panel comes back afterwards.
     */
    void onLocationPicked(String latitude, String longitude, String name, boolean showRoute);

    /**
     * A map or a marker of the catalog is about to open, so the catalog closes.
     */
    void closeCatalog();

    void logCatalogClick();
}
