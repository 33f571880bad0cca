package com.beldario.appid719.listeners;

public interface NavigationListener
{
    void onPause2();

    /**
     * The distance arrives as a whole int, so any fractional part must be dropped before the call.
     */
    void setStep(int distance);

    void showBanner();

    void enableVoice();

    void showWarning();

    void onStart();
}
