package com.beldario.appid719.listeners;

public interface RouteListener
{
    /**
     * avoidTolls is stored with the saved route, along with its start and end names.
     */
    void onRouteSaved(String name,String startName,String endName,boolean avoidTolls);

    void onRouteStart();

    void onAnnounce();

    void onRecalculate();

    void onArrive();

    void onToggle(boolean refresh,String language);

    void onHint(String message);

    void onInfo(String message);
}
