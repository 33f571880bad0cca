package com.beldario.appid719.listeners;

/**
 * These hooks carry distinct names, so they never override the framework's onCreate or onDestroy.
 */
public interface LifecycleListener
{
    void onCreate2();

    void onDestroy2();

    void onInitialize();
}
