package com.beldario.appid719.listeners;

public interface SettingsListener
{
    void setEnabled(boolean enabled);

    /**
     * The mode is a bare int, and its accepted values are fixed by the implementer.
     */
    void setMode(int mode);

}
