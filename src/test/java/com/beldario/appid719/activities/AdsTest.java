/*
 * Robolectric tests of when interstitials, the banner and native list rows appear, judged through
 * the messages the ad classes write to ShadowLog. Each test starts from an installed region with
 * its map. Secondary screens are fresh FavoriteListActivity instances, and list rows come from a
 * MarkersAdapter built over one empty entry.
 */
package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Prefs;
import com.beldario.appid719.map_module.FavoriteListActivity;
import com.beldario.appid719.map_module.MarkersAdapter;
import com.beldario.appid719.map_module.MarkersSorted;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Interstitials on secondary screens and on the map screen, the banner and the native list
 * rows, all through the ad stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MyPreferencesManager preferences;

    @Before
    public void setUp() {
        TestSupport.installRegion(true);
        // The manager is created after the install so that tests can overwrite the installed
        // settings, such as ads_counter and is_show_ads.
        preferences = new MyPreferencesManager(app);
    }

    /**
     * Matches a substring anywhere in any message logged so far in this test.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts by message prefix, so the totals hold only if each shown interstitial logs once.
     */
    private static int interstitialsShown() {
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("InterstitialAd shown")) {
                shown++;
            }
        }
        return shown;
    }

    private FavoriteListActivity openSecondaryScreen() {
        FavoriteListActivity screen = Robolectric.buildActivity(FavoriteListActivity.class,
                new Intent(app, FavoriteListActivity.class)).setup().get();
        // Idling runs work that screen creation posted to the main looper, such as ad loads,
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The expected counts are none after openings 1–4, one after the fifth and two after the
     * tenth: one interstitial for every five secondary screens.
     */
    @Test
    public void everyFifthSecondaryScreenShowsAnInterstitial() {
        for (int i = 1; i <= 4; i++) {
            openSecondaryScreen();
        }
        assertEquals(0, interstitialsShown());
        openSecondaryScreen();
        assertEquals(1, interstitialsShown());
        for (int i = 6; i <= 10; i++) {
            openSecondaryScreen();
        }
        assertEquals(2, interstitialsShown());
    }

    @Test
    public void noInterstitialOnSecondaryScreensWhenAdsAreOffOrPremium() {
        // Setting the counter to 5 makes the next opening the one that would show an ad. The first
        // opening has ads switched off through is_show_ads "0"; the second has ads on but premium
        // set, and neither may show one.
        preferences.saveIntPreferences("ads_counter", 5);
        preferences.saveStringPreferences("is_show_ads", "0");
        openSecondaryScreen();
        preferences.saveIntPreferences("ads_counter", 5);
        preferences.saveStringPreferences("is_show_ads", "1");
        Prefs.setPremium(1);
        openSecondaryScreen();
        assertEquals(0, interstitialsShown());
    }

    @Test
    public void theMapScreenShowsItsBannerAndItsInterstitialAsAllowed() {
        SearchGlActivity activity = Robolectric.buildActivity(SearchGlActivity.class,
                new Intent(app, SearchGlActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The holder must point at the very container in the inflated layout, or the banner would
        // be added to a view that is not on screen.
        assertSame(activity.findViewById(R.id.open_gl_ads_container), activity.layoutHolder.adContainer);
        assertTrue(activity.layoutHolder.adContainer.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, activity.layoutHolder.adContainer.getVisibility());
        // The banner loads the ad unit that the installed settings supply.
        assertTrue(logged("loads ca-app-pub-0000000000000000/2222222222"));

        Prefs.setPremium(1);
        // The premium call and the call made with no active network must both show nothing.
        activity.showInterstitial();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Prefs.setPremium(0);
        activity.showInterstitial();
        assertEquals(0, interstitialsShown());

        // With the network back and premium cleared, closing the info window is what shows the
        // single interstitial.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.onInfoWindowClosed();
        assertEquals(1, interstitialsShown());
    }

    private View row(FavoriteListActivity screen) {
        // A new adapter is built for each row, so repeated calls can produce different row kinds.
        MarkersAdapter adapter = new MarkersAdapter(screen, new MarkersSorted[]{new MarkersSorted(null, 0, false)}, null, null);
        return adapter.getView(0, null, new FrameLayout(screen));
    }

    @Test
    public void promoRowsOpenTheStoreOrTheAllInOneApp() {
        // An empty native ad unit makes rows show the app's own promotions instead of an ad view.
        preferences.saveStringPreferences("admob_number_native_offline", "");
        FavoriteListActivity screen = openSecondaryScreen();
        // Twelve rows give several chances to see each promotion. Whichever title a row shows, its
        // button must open the matching store page; the offline maps link is checked only by
        // prefix because more may follow the id.
        for (int i = 0; i < 12; i++) {
            View row = row(screen);
            String title = ((TextView) row.findViewById(R.id.ads_my_native_title)).getText().toString();
            row.findViewById(R.id.ads_my_native_button).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            if (title.equals(app.getString(R.string.offline_maps))) {
                assertTrue(opened.getDataString(), opened.getDataString().startsWith("market://details?id=com.beldario.allinone"));
            } else if (title.equals(app.getString(R.string.trip_planner))) {
                assertEquals("market://details?id=com.beldario.tripplanner", opened.getDataString());
            } else {
                assertEquals("market://details?id=com.beldario.cityguides", opened.getDataString());
            }
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void withANativeAdUnitARowMayHoldTheAdView() {
        FavoriteListActivity screen = openSecondaryScreen();
        ViewGroup container = null;
        // Not every row holds the ad view, so up to 30 rows are built until one does.
        for (int i = 0; i < 30 && container == null; i++) {
            container = (ViewGroup) row(screen).findViewById(R.id.ads_native_list_container);
        }
        assertNotNull(container);
        assertTrue(container.getChildAt(0) instanceof NativeExpressAdView);
        View spinner = ((View) container.getParent()).findViewById(R.id.ads_native_pb);
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, the ad view's load has ended and its spinner must be hidden.
        assertEquals(View.GONE, spinner.getVisibility());
        assertTrue(logged("NativeExpressAdView 320x80 loads"));
    }
}
