// Stand-in for the mobile ad service (stubs/, see README): it serves no ads and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context) {
        Log.d("Ads", "MobileAds.initialize " + context.getPackageName());
    }
}
