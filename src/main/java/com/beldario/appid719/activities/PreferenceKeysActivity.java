/*
 * Public static preference key names for other code to share; onCreate adds nothing and only
 * forwards to InterstitialActivity.
 */
package com.beldario.appid719.activities;

import android.os.Bundle;

public abstract class PreferenceKeysActivity extends InterstitialActivity {

    public static String savedPathJsonKey = "saved_path_json";

    public static String isTlkitOnKey = "is_tlkit_on";
    public static String isTrackerNewAbCheckedKey = "is_tracker_new_ab_checked";
    public static String isTrackerFirstOnKey = "is_tracker_first_on";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
