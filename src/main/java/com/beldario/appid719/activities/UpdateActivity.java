/*
 * Shows a renewal screen in the saved interface language. attachBaseContext wraps the context with
 * the stored language code before the activity is set up. onCreate logs a Firebase event and wires
 * three buttons. Update logs to Flurry and Firebase, sets RENEW_CLICKED_PREF to true and opens the
 * store; continue opens SplashActivity and finishes; close only finishes.
 */
package com.beldario.appid719.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.beldario.appid719.R;
import com.beldario.appid719.helper.AllInOne;
import com.beldario.appid719.helper.FirebaseUtil;
import com.beldario.appid719.helper.FlurryUtil;
import com.beldario.appid719.helper.MyContextWrapper;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Settings;

import java.util.HashMap;
import java.util.Map;

public class UpdateActivity extends android.support.v7.app.AppCompatActivity {

    public static String RENEW_CLICKED_PREF = "renew_clicked_pref";

    private MyPreferencesManager preferences;

    @Override
    protected void attachBaseContext(Context newBase) {

        // attachBaseContext runs before onCreate, so the preferences are created here to read the
        // language; the update button later reuses this same instance.
        preferences = new MyPreferencesManager(newBase);
        String selectedLangCode = preferences.loadStringPreferences("user_lang_pref");

        // An empty stored code leaves the base context unwrapped, so no saved language is applied.
        if (!selectedLangCode.isEmpty()) {
            super.attachBaseContext(MyContextWrapper.wrap(newBase, selectedLangCode));
        }else {
            super.attachBaseContext(newBase);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update);
        final FirebaseUtil firebaseUtil = new FirebaseUtil();
        firebaseUtil.logEvent("renew_activity", new Bundle());
        Button upgradeView = findViewById(R.id.update_button);
        upgradeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String appId = new Settings().getAppId(UpdateActivity.this);
                // A null label becomes "load", so the event records the app id as its key with
                // "load" as the value.
                logFlurryEvent("renew_to_alone", appId, null);
                firebaseUtil.logEvent("renew_click", new Bundle());
                preferences.saveBooleanPreferences(RENEW_CLICKED_PREF, true);
                AllInOne.openInAppStore("notification");

            }

        });
        Button continueView = findViewById(R.id.update_open);
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent startIntent = new Intent(UpdateActivity.this, SplashActivity.class);
                startActivity(startIntent);
                finish();

            }
        });
        Button closeView = findViewById(R.id.update_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    private void logFlurryEvent(final String title, final String action, String label){

        // Uses the same label rule as SplashActivity.sendEvent, but logs the event on the calling
        // thread instead of posting it to the UI thread.
        if (label == null || label.isEmpty()){
            label = "load";
        }
        Map<String, String> params = new HashMap<>();
        params.put(action, label);
        FlurryUtil.logEvent(title, params);

    }

}
