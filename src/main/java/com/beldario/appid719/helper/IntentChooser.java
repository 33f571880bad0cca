/*
 * The constructor does all the work: it builds a view intent for the URL, adds a MIME type when
 * one is given, and starts a chooser with the given title.
 */
package com.beldario.appid719.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Lets the user pick the app that opens a link.
 */
public class IntentChooser {

    public IntentChooser(Context context, String url, String title, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The branches stay separate because setData clears any type, while setDataAndType sets
        // both.
        if (mimeType != null) {
            intent.setDataAndType(Uri.parse(url), mimeType);
        } else {
            intent.setData(Uri.parse(url));
        }
        context.startActivity(Intent.createChooser(intent, title));
    }
}
