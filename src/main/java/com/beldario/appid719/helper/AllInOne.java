/*
 * Launches the store listing for PACKAGE with a referrer built from the caller's source. It tries
 * the market scheme first and falls back to the web address when no app handles that scheme.
 */
package com.beldario.appid719.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.beldario.appid719.MyApplication;

/**
 * Opens the store page of the all-in-one offline maps app, with the screen that sent the user as
 * referrer.
 */
public class AllInOne {

    public static final String PACKAGE = "com.beldario.allinone";

    public static void openInAppStore(String source) {
        Context context = MyApplication.getAppContext();
        // For example, source "menu" gives "com.beldario.allinone&referrer=utm_source%3Dmenu";
        // source itself is inserted as given, without encoding.
        String query = PACKAGE + "&referrer=utm_source%3D" + source;
        try {
            // FLAG_ACTIVITY_NEW_TASK is required because an application context, not an activity,
            // starts the intent.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + query))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + query))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
