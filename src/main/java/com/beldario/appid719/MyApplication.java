package com.beldario.appid719;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the static preference helpers.
 */
public class MyApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
