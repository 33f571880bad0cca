package com.beldario.appid719.listeners;

public interface KeyValueListener
{
    /**
     * The region found: its name and its app id.
     */
    void onResult(String mapName, String mapAppId);
}
