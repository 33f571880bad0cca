/*
 * Builds the fixed list of promoted apps and handles the store, link and ad-gating actions that
 * the ad views trigger. buildPromoList returns a new list on each call, while the other methods
 * keep no state and act only through the Context they are given.
 */
package com.beldario.appid719.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Toast;

import com.beldario.appid719.R;
import com.beldario.appid719.helper.Helper;
import com.beldario.appid719.helper.Prefs;
import com.beldario.appid719.start.PromoItem;

import java.util.ArrayList;

public class AppPromoHelper {

    /**
     * The type code on each item selects the click action in NativeAdFactory: the two entries with
     * 0 open their package in the store, and the one with 5 goes through AllInOne instead.
     */
    public ArrayList<PromoItem> buildPromoList(Context context){
        ArrayList<PromoItem> promoItems = new ArrayList<>();
        promoItems.add(0, new PromoItem(context.getString(R.string.trip_planner), context.getString(R.string.trip_planner), "com.beldario.tripplanner", 0, R.drawable.trip_planner_icon, R.drawable.trip_planner_no_bg, Color.parseColor("#064cff")));
        promoItems.add(1, new PromoItem(context.getString(R.string.city_guides), context.getString(R.string.city_guides) + ". " + context.getString(R.string.two_thousands_cities_in_one_app), "com.beldario.cityguides", 0, R.drawable.guides_icon, R.drawable.guide_no_bg, Color.parseColor("#f4574b")));
        promoItems.add(2, new PromoItem(context.getString(R.string.offline_maps), context.getString(R.string.get_all_offline_world_maps), "com.beldario.appid719", 5, R.drawable.icon, R.drawable.maps_no_bg,Color.parseColor("#006756")));
        return promoItems;
    }

    public void openInMarket(Context context, String target){
        try {
            // Tries the store app's market scheme first; if no activity handles it, the same
            // package opens as a web store page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + target)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + target)));
        }
    }

    public void openLink(Context context, String target){
        try {
            // Any failure to start, including a link that no activity can handle, ends in a long
            // toast instead of a crash.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } catch (Exception e){
            Toast.makeText(context, "Error. Wrong link.", Toast.LENGTH_LONG).show();
        }
    }

    public boolean shouldShowAds(Context context){
        Helper helper = new Helper(context);
        boolean isInternetAvailable = helper.isInternetAvailable();
        boolean isProActivated = Prefs.isPremium();
        // Ads show only when premium is off and the network is up; either condition on its own
        // suppresses them.
        return (!isProActivated && isInternetAvailable);
    }
}
