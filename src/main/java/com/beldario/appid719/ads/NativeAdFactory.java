/*
 * Produces list-item views that show either a live native ad or a house promo for one of the app's
 * own products. createView picks the kind of view, the promo path draws from the list built once
 * in the constructor, and the ad path wraps a NativeExpressAdView in a layout whose spinner hides
 * once loading ends. A tap on a promo is dispatched by the item's type code to the store, a
 * chooser or the link helper.
 */
package com.beldario.appid719.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.beldario.appid719.R;
import com.beldario.appid719.helper.AdmobUtil;
import com.beldario.appid719.helper.AllInOne;
import com.beldario.appid719.helper.FlurryUtil;
import com.beldario.appid719.helper.IntentChooser;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.start.PromoItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NativeAdFactory {

    private final String nativeAdUnitId = "YOUR_NATIVE_AD_UNIT_ID";
    private final String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    private final String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private final String rewardAdUnitId = "YOUR_REWARD_AD_UNIT_ID";
    private final String adSourceLabel = "Native";
    private final String splashAdUnitId = "YOUR_SPLASH_AD_UNIT_ID";

    /**
     * Kept for the factory's lifetime and reused for resources, image loading and the click
     * handlers of every view it builds.
     */
    Context context;
    AppPromoHelper promoHelper;
    /**
     * Built once per factory; each promo inflation shuffles it in place, so its order changes from
     * call to call.
     */
    ArrayList<PromoItem> promoItems;
    MyPreferencesManager preferences;
    View currentView = null;

    public NativeAdFactory(Context context){
        this.context = context;
        this.preferences = new MyPreferencesManager(context);
        this.promoHelper = new AppPromoHelper();
        this.promoItems = promoHelper.buildPromoList(context);
    }

    public View createView(LayoutInflater layoutInflater, ViewGroup parent){
        // An empty stored value for this key means promos only; any non-empty value makes each
        // call a coin flip between an ad and a promo, so about half the rows become ads.
        if (!preferences.loadStringPreferences("admob_number_native_offline").isEmpty()) {

            boolean shouldDisplayAdmob = new Random().nextBoolean();
            if (shouldDisplayAdmob){
                return inflateAdmobView(layoutInflater, parent);
            } else {
                return inflatePromoView(layoutInflater, parent);
            }
        } else {
            return inflatePromoView(layoutInflater, parent);
        }

    }

    private View inflatePromoView(LayoutInflater layoutInflater, ViewGroup parent) {
        final View promoView = layoutInflater.inflate(R.layout.ads_my_native_list, parent, false);

        // Shuffling and then taking index 0 picks a random promo; with the three built-in items,
        // each has a one-in-three chance per view.
        Collections.shuffle(promoItems);
        // On an empty list the layout is returned with its placeholder content and no click
        // handler.
        if (promoItems.size() > 0){

            final PromoItem item = promoItems.get(0);

            ImageView icon = promoView.findViewById(R.id.ads_my_native_icon);
            // A zero resource id means no icon, so the image view keeps whatever the layout gives
            // it.
            if(item.iconRes!=0)
            {
                Picasso.with(context).load(item.iconRes).into(icon);
            }

            TextView title = promoView.findViewById(R.id.ads_my_native_title);
            title.setText(item.title);
            TextView subtitle = promoView.findViewById(R.id.ads_my_native_subtitle);
            subtitle.setText(item.subtitle);
            Button action = promoView.findViewById(R.id.ads_my_native_button);

            // Type 3 only changes the button label here.
            if (item.type == 3){
                action.setText(context.getString(R.string.show));
            }

            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Types 0 and 5 go to a store page, while 1 and 2 log a "my ads" event with
                    // the target before opening it through the chooser or as a link; any other
                    // code does nothing.
                    if (item.type == 0){
                        promoHelper.openInMarket(context, item.target);
                    } else if (item.type == 5){
                        AllInOne.openInAppStore("banner_list");
                    } else if (item.type == 1){
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("list", item.target);
                        FlurryUtil.logEvent("my ads", params);

                        new IntentChooser(context, item.target, null, null);
                    }  else if (item.type == 2){
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("list", item.target);
                        FlurryUtil.logEvent("my ads", params);

                        promoHelper.openLink(context, item.target);
                    }
                }
            });
        }

        return promoView;
    }

    private View inflateAdmobView(LayoutInflater inflater, ViewGroup parent) {
//        ..........the expanded layout...........
        View v = inflater.inflate(R.layout.ads_native_list, parent, false);

//        ..........container the ad view is added to...........
        FrameLayout itemContainerFrameLayout = v.findViewById(R.id.ads_native_list_container);

        //        ..........creating banner param............
        NativeExpressAdView nativeAdView = new NativeExpressAdView(context);
        // AdSize takes dp, so the pixel dimensions are divided by the density. The cast truncates:
        // a 48.7 value becomes 48.
        final float density = context.getResources().getDisplayMetrics().density;
        // For example, 300 px at density 2.0 gives 150 dp.
        final int dpWidth = ( int )(context.getResources().getDimension(R.dimen.native_width) / density);
        final int dpHeight = ( int )(context.getResources().getDimension(R.dimen.native_height_small) / density);
        nativeAdView.setAdSize(new AdSize(dpWidth, dpHeight));
        nativeAdView.setAdUnitId(nativeAdUnitId);
        nativeAdView.setBackgroundColor(Color.WHITE);

//        ..........adding the ad view to the container...........
        itemContainerFrameLayout.addView(nativeAdView);

        // The spinner is hidden on both load success and failure, so it does not stay up once the
        // request settles; bringToFront keeps it drawn above its siblings.
        final ProgressBar pb = v.findViewById(R.id.ads_native_pb);
        nativeAdView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                pb.setVisibility(View.GONE);
            }
        });
        pb.bringToFront();


//        ..........loading banner...........
        nativeAdView.loadAd(buildAdRequest());
        return v;
    }

    private AdRequest buildAdRequest() {
        return AdmobUtil.getRequest();
    }
}
