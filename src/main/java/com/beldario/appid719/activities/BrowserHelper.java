/*
 * Hands a link to whatever app handles ACTION_VIEW for it, started from the given activity.
 */
package com.beldario.appid719.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens a web page in the browser.
 */
public class BrowserHelper {

    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No app accepts this link, so the user sees a long toast instead of a crash.
            Toast.makeText(activity, "Error. Wrong link.", Toast.LENGTH_LONG).show();
        }
    }
}
