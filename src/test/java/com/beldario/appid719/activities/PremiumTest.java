/*
 * Robolectric tests of the paid upgrade on the map screen and of the route trial limit that leads
 * to it. open() builds SearchGlActivity and idles the looper for one second, so the start-up
 * restore and the price lookup finish first. The offer is then found by its "pro_fragment" tag.
 * Purchases are fed in through onActivityResult with request code 1001 and an INAPP_PURCHASE_DATA
 * JSON extra. StandInBilling.setOwnedForTest decides what the restore on start finds. tearDown
 * clears the owned item and puts back the locale captured when the test object was built, because
 * the trial tests change the JVM default.
 */
package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.StandInBilling;
import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.fragment.GetDirectionFragment;
import com.beldario.appid719.fragment.PremiumFragment;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Locale;

/**
 * The PRO offer with its price, buy through the billing stand-in, a valid purchase, restore
 * on start, cancel; and the trial limit of routes that opens the offer.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured before any test changes the default, so tearDown can restore it for the tests that
     * follow.
     */
    private final Locale locale = Locale.getDefault();
    private SearchGlActivity activity;

    @Before
    public void setUp() {
        TestSupport.installRegion(true);
        // Switching the promo pop-up off keeps it from covering the offer and the map in these
        // tests.
        new MyPreferencesManager(app).saveBooleanPreferences(PopUpActivity.popUpDontShowKey, true);
    }

    @After
    public void tearDown() {
        StandInBilling.setOwnedForTest(null);
        Locale.setDefault(locale);
    }

    private void open() {
        // Each call builds a new activity, so a second open() reruns the restore on start.
        activity = Robolectric.buildActivity(SearchGlActivity.class, new Intent(app, SearchGlActivity.class)).setup().get();
        // the start's restore of purchases and the price comes one second after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Null until addProFragment attaches the offer, and null again once cancel removes it.
     */
    private Fragment offer() {
        return activity.getSupportFragmentManager().findFragmentByTag("pro_fragment");
    }

    /**
     * True when any attached fragment is a GetDirectionFragment, meaning the directions screen
     * opened rather than the offer.
     */
    private boolean directionsOpen() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GetDirectionFragment) {
                return true;
            }
        }
        return false;
    }

    /**
     * Valid only while the offer has a view; callers wait for that first.
     */
    private View offerView(int id) {
        return offer().getView().findViewById(id);
    }

    @Test
    public void theOfferShowsFourPagesAndThePriceAndBuyIsRefusedByTheStore() {
        open();
        activity.mapControlView.addProFragment(0);
        // The offer is attached through posted work, so the test waits for both the fragment and
        // its view.
        TestSupport.waitUntil(() -> offer() != null && offer().getView() != null);
        ViewPager pager = (ViewPager) offerView(R.id.premium_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The button label is joined with the price that billing reported during start-up.
        assertEquals("Buy (1.99 USD)", ((Button) offerView(R.id.premium_buy)).getText().toString());
        // The pager creates its page views only after layout, so the first page is read once a
        // child exists.
        TestSupport.waitUntil(() -> pager.getChildCount() > 0);
        assertEquals(app.getString(R.string.many_articles_about_landmarks_with_photos),
                ((TextView) pager.getChildAt(0).findViewById(R.id.premium_fragment_tv)).getText().toString());

        // Billing refuses this buy, the error appears in an alert, and premium stays off.
        offerView(R.id.premium_buy).performClick();
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Billing error: Invalid buy",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(Prefs.isPremium());
    }

    @Test
    public void aValidPurchaseUnlocksPremiumThanksAndRefreshesTheScreen() {
        open();
        // The ads show before the purchase, so the later GONE proves the screen was refreshed.
        assertEquals(View.VISIBLE, activity.layoutHolder.adContainer.getVisibility());
        activity.mapControlView.addProFragment(0);
        TestSupport.waitUntil(() -> offer() != null && offer().getView() != null);
        // Request code 1001, RESULT_OK and this app's product id together make the purchase that
        // the code accepts.
        activity.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"offline_map_access719\"}"));
        // Idling runs the posted refresh that hides the ads and removes the offer.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Prefs.isPremium());
        assertEquals(app.getString(R.string.full_version_thanks),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, activity.layoutHolder.adContainer.getVisibility());
        assertNull(activity.findViewById(R.id.premium_buy));
    }

    @Test
    public void anInvalidOrCancelledPurchaseKeepsTheAppFree() {
        open();
        // A result with a different product id is rejected with "data is not valid".
        activity.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"other\"}"));
        assertEquals("Billing error: data is not valid",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A cancelled result is refused even when it carries the right product id.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"offline_map_access719\"}"));
        assertFalse(Prefs.isPremium());
    }

    @Test
    public void restoreOnStartReadsTheOwnedItem() {
        open();
        // The first open owns nothing; after the item is set, reopening restores premium and hides
        // the ads.
        assertFalse(Prefs.isPremium());
        StandInBilling.setOwnedForTest("offline_map_access719");
        open();
        assertTrue(Prefs.isPremium());
        assertEquals(View.GONE, activity.layoutHolder.adContainer.getVisibility());
    }

    @Test
    public void cancelClosesTheOfferAndLeavesNothingOfIt() {
        open();
        activity.mapControlView.addProFragment(0);
        TestSupport.waitUntil(() -> offer() != null && offer().getView() != null);
        ViewPager pager = (ViewPager) offerView(R.id.premium_view_pager);
        TestSupport.waitUntil(() -> pager.getChildCount() > 0);
        offerView(R.id.premium_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.premium_buy));
        // nothing stays on the back stack, so Back and the pop-ups act on the map again
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Also checks that no PremiumFragment stays attached without a view.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof PremiumFragment);
        }
    }

    @Test
    public void abroadAPaidAppAllowsFiveRoutesThenOpensTheOffer() {
        // With a German locale the trial limit applies; with French, as in the next test, it does
        // not.
        Locale.setDefault(Locale.GERMAN);
        // With the counter at 4, the next route is still allowed, so directions open and no offer
        // appears.
        new MyPreferencesManager(app).saveIntPreferences("offline_map_show_calculate_counter", 4);
        open();
        activity.layoutHolder.directionsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(directionsOpen());
        assertNull(offer());

        // At 5 the limit is reached, and the directions button opens the offer instead.
        new MyPreferencesManager(app).saveIntPreferences("offline_map_show_calculate_counter", 5);
        open();
        activity.layoutHolder.directionsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(directionsOpen());
        assertNotNull(offer());
    }

    @Test
    public void aDefaultLanguageOrPremiumHasNoTrialLimit() {
        // The counter is already at the limit, so any opening of directions here shows the limit
        // is lifted.
        new MyPreferencesManager(app).saveIntPreferences("offline_map_show_calculate_counter", 5);
        Locale.setDefault(Locale.FRENCH);
        open();
        activity.layoutHolder.directionsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(directionsOpen());

        Locale.setDefault(Locale.GERMAN);
        // Owning the item removes the limit even under the German locale.
        StandInBilling.setOwnedForTest("offline_map_access719");
        open();
        activity.layoutHolder.directionsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(directionsOpen());
        assertNull(offer());
    }
}
