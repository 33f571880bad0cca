/*
 * Loads one interstitial ad when the activity is created and shows it later through
 * showInterstitial, a PremiumListener callback. In onCreate this activity registers itself with
 * purchaseChecker as that listener. The ad unit id is read from the stored "admob_number"
 * preference, and the ad is shown only when adLimiter allows ads.
 */
package com.beldario.appid719.activities;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.beldario.appid719.helper.AdmobUtil;
import com.beldario.appid719.listeners.PremiumListener;

public abstract class InterstitialActivity extends com.beldario.appid719.activities.BaseActivity implements PremiumListener {

	public static String hashKey = "066580bd4b3a7578d1640b7df6000998184f82aca3c5a563";
	public static String bannerTag = "banner_tag";

	private InterstitialAd interstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		purchaseChecker.setListener(this);

		loadInterstitial();

	}
	
	private void loadInterstitial() {
		String admobId = this.preferences.loadStringPreferences("admob_number");
		this.interstitialAd = new InterstitialAd(this);
		this.interstitialAd.setAdUnitId(admobId);
		AdRequest adRequest = AdmobUtil.getRequest();
		this.interstitialAd.loadAd(adRequest);
	}

	@Override
	public void showInterstitial() {

		if (adLimiter.shouldShowAds(this)) {

			// A show request that arrives before loading has finished is dropped, and nothing
			// retries or queues it.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
