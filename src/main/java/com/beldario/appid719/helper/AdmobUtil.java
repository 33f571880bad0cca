/*
 * Builds AdMob ad requests that cap ad content at a PG rating, add fixed keywords and registered
 * test devices, and ask for non-personalized ads when the user preference is off.
 */
package com.beldario.appid719.helper;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdmobUtil
{
    /**
     * Returns a request for AdMob ads.
     */
    public static AdRequest getRequest()
    {
        // These extras go to the AdMob adapter; the rating cap is always set, while the npa flag
        // is added only when Prefs.isTailorAds() is false, read anew on each call.
        Bundle bundle = new Bundle();
        bundle.putString("max_ad_content_rating", "PG");
        //1 - non-Personalized, 0 - Personalized
        if(!Prefs.isTailorAds())
        {
            bundle.putString("npa", "1");
        }
        // Devices listed here receive test ads instead of live ones, and the keywords give ad
        // targeting context.
        AdRequest.Builder builder =  new AdRequest.Builder()
                .addTestDevice("EC3104ADF2550DFBE80430DF8A87A901")
                .addTestDevice("BBDF3482153CF1DA4974C4E01B7DC0D5")
                .addTestDevice("CE20BF2A9E06DD2492E7B6D45F366C3B")
                .addTestDevice("50CDF905BCA48C56EC7348B759380F0A")
                .addTestDevice("444A7A75CD3B316255B5E724832FE783")
                .addTestDevice("5F4C49C9E2C4215CB641ED2747826010")
                .addTestDevice("FEE2D0C3A66D29F93520BB7A404111D9")
                .addTestDevice("204BF06F3EBB8268C36C5DA0885B4F0E")
                .addKeyword("travel")
                .addKeyword("maps")
                .addKeyword("navigation")
                .addKeyword("flights")
                .addKeyword("hotels")
                .addKeyword("guide")
                .addKeyword("trip")
                .addNetworkExtrasBundle(AdMobAdapter.class, bundle);

        return  builder.build();
    }
}
