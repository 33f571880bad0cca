package com.beldario.appid719.listeners;

/**
 * communication with analytics services
 */
public interface AnalyticsListener
{
    void sendEvent(String action, String event, String user);

    /**
     * Takes one event name, not the action, event and user triple used by sendEvent.
     */
    void sendFirebaseEvent(String name);
}
