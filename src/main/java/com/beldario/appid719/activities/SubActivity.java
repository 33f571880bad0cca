/*
 * Base for secondary screens: on creation it sets the action bar title from a title extra or a
 * subclass hook, advances the shared sub_activity_counter, and on every fifth creation may load
 * and show an interstitial ad. Ad failures and other events go to Flurry through sendEvent, and
 * named events go to Firebase through sendFirebaseEvent. onResume styles the action bar with the
 * map style's primary color, and the home button finishes the screen.
 */
package com.beldario.appid719.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.beldario.appid719.listeners.AnalyticsListener;
import com.beldario.appid719.helper.AdmobUtil;
import com.beldario.appid719.helper.FirebaseUtil;
import com.beldario.appid719.helper.FlurryUtil;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.helper.SubInterface;
import com.beldario.appid719.style.MapStyleProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class SubActivity extends AppCompatActivity
implements AnalyticsListener, SubInterface {

	final String LOG_TAG = "SubActivity";
	private int activityCounter = 0;
	private String tempAdmobNumber = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private String admobNumberForSingleGuide = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	private InterstitialAd interstitial;
	private int adsCounter;
	public String TAG = "SubActivity";
	private HashMap<Integer, Object> otherCities = new HashMap<>();

	private FirebaseUtil firebaseUtil;
	public MyPreferencesManager myPreferencesManager;
	private int isNeedAskRateApp;

	@Override
	public void loadLeftMenu() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		firebaseUtil = new FirebaseUtil();

		myPreferencesManager = new MyPreferencesManager(this);

		setTag();

		String showAds = myPreferencesManager.loadStringPreferences("is_show_ads");
		String admobNumber = myPreferencesManager.loadStringPreferences("admob_number");

		int isOfflineMapAccess = myPreferencesManager.loadIntPreferences("offline_map_access");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				// A title extra in the launching intent overrides the subclass's
				// setActionBarTitle.
				String actionBarTitle = getIntent().getStringExtra("title");
				if (actionBarTitle != null) {
					actionBar.setTitle(actionBarTitle);
				} else {
					setActionBarTitle();
				}
			}
		}

		activityCounter = myPreferencesManager.loadIntPreferences("sub_activity_counter");
		isNeedAskRateApp = myPreferencesManager.loadIntPreferences("is_need_ask_rate_app");
		// Shares the "sub_activity_counter" key with PopUpActivity, so both kinds of screen advance
		// the same count.
		activityCounter++;
		myPreferencesManager.saveIntPreferences("sub_activity_counter", activityCounter);

		// admob
		adsCounter = myPreferencesManager.loadIntPreferences("ads_counter");
		// A stored 0 means no value yet, so counting starts at 1.
		if (adsCounter == 0) {
			adsCounter = 1;
		}

		// Counter cycle: the first creation stores 2, and later ones store 3, 4 and 5; the
		// creation that loads 5 may show an ad and stores 1, so ads come on the 5th, 10th and
		// later multiples of five.
		if (adsCounter == 5) {
			// Создание межстраничного объявления
			if (showAds.equals("1") && isOfflineMapAccess == 0) {
				Log.d(LOG_TAG, "Показ рекламы включен");

				// Only reached when ads are switched on with the string "1" and offline_map_access
				// is 0.
				interstitial = new InterstitialAd(this);


				interstitial.setAdUnitId(admobNumber);

				AdRequest adRequest = AdmobUtil.getRequest();

				// Начало загрузки межстраничного объявления
				interstitial.loadAd(adRequest);

				// interface when we see ad
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						// Если загрузка завершена, отображаем межстраничное объявление
						displayInterstitial();
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						Settings settings = new Settings();
						String appId = settings.getAppId(SubActivity.this);
						// Load failures are reported as an errors event whose value joins the app
						// id and the ad error code.
						sendEvent("errors", "ad main", appId + ": " + String.valueOf(errorCode));
					}
				});
			}
			// The reset happens whether or not an ad was created, so disabled ads still use up the
			// fifth turn.
			adsCounter = 1;
		} else {
			adsCounter++;
		}

		myPreferencesManager.saveIntPreferences("ads_counter", adsCounter);
	} // onCreate

	/**
	 * Показ межстраничного объявления
	 */
	public void displayInterstitial() {
		// Shows only a loaded ad; it is called from onAdLoaded, after interstitial has been
		// created.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	public abstract void setTag();

	@Override
	public abstract void setActionBarTitle();

	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				MapStyleProvider mapStyleProvider = new MapStyleProvider(this);
				// Colors are reapplied on every resume from the current map style.
				actionBar.setBackgroundDrawable(new ColorDrawable(mapStyleProvider.getPrimaryColor()));
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Log.d(LOG_TAG, "home click");
				// The home arrow enabled in onResume finishes the screen instead of navigating up.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void sendEvent(final String key, final String type, String value) {

		// Null or empty values are logged as "load", so the two-argument overload records the type
		// with the value load.
		if (value == null || value.isEmpty()) { value = "load"; }

		final Map<String, String> params = new HashMap<>();
		params.put(type, value);

		// Flurry logging is posted to the UI thread, so sendEvent can be called from ad callbacks
		// or any other thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FlurryUtil.logEvent(key, params);
			}
		});
	}

	public void sendEvent(final String key, final String type) {
		sendEvent(key, type, null);
	}

	@Override
	public void sendFirebaseEvent(String name) {
		Bundle bundle = new Bundle();
		// Events carry only a name; the bundle is always empty.
		firebaseUtil.logEvent(name, bundle);
	}
}
