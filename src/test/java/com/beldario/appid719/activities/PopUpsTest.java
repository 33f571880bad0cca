/*
 * Robolectric tests that check which dialog the map screen shows after it opens, based on the
 * saved screen counter. Each test seeds preferences and opens SearchGlActivity through
 * openAsScreen, which lets the main looper run for 500 ms. The test then finds the shown fragment
 * by its class and clicks views inside it. Preferences written in one test stay in place for later
 * openAsScreen calls in the same test, so the tests reset the "is_need_ask_rate_app" flag
 * themselves between opens.
 */
package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.vending.billing.StandInBilling;
import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.fragment.SetMarkFragment;
import com.beldario.appid719.fragment.SinglePopUpFragment;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * On resume of the map screen, every 7th screen the rate prompt, otherwise the promo pop-up
 * once.
 */
@RunWith(RobolectricTestRunner.class)
public class PopUpsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written before each open to choose the screen number, and read back to check the rate flag.
     */
    private MyPreferencesManager preferences;
    /**
     * Kept so a test can pause and resume the same activity instead of building a new one.
     */
    private ActivityController<SearchGlActivity> controller;
    private SearchGlActivity activity;

    @Before
    public void setUp() {
        // Every test opens the map screen, so the region is installed first.
        TestSupport.installRegion(true);
        preferences = new MyPreferencesManager(app);
    }

    @After
    public void tearDown() {
        // Clears the owned item that the premium case sets, so later tests start without premium.
        StandInBilling.setOwnedForTest(null);
    }

    /**
     * Opens the map screen as the given screen of the count and waits the pop-ups' 500 ms.
     */
    private void openAsScreen(int count) {
        // The counter is saved one below count, because opening the screen counts as the next
        // screen; openAsScreen(7) saves 6.
        preferences.saveIntPreferences("sub_activity_counter", count - 1);
        // setup() drives the activity through create, start and resume, which is where the pop-up
        // check runs.
        controller = Robolectric.buildActivity(SearchGlActivity.class, new Intent(app, SearchGlActivity.class)).setup();
        activity = controller.get();
        // The pop-ups appear only after 500 ms, so the looper runs that long before any fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Returns the first attached fragment of the type, or null when there is none; the assertNull
     * checks rely on that null.
     */
    private Fragment shown(Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    private void click(Class<?> type, int id) {
        // If no fragment of the type is shown, this throws, so each click also proves the dialog
        // was there; idle() then runs the work the click posted.
        shown(type).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSeventhScreenAsksForARatingAndAHighMarkOpensTheStore() {
        // 7 is a multiple of 7, so the rate prompt shows instead of the promo pop-up.
        openAsScreen(7);
        assertNull(shown(SinglePopUpFragment.class));
        // Mark 4 counts as high: the prompt closes, the flag becomes 1, and the store page of this
        // app's own package opens.
        click(SetMarkFragment.class, R.id.set_mark_4);
        assertNull(shown(SetMarkFragment.class));
        assertEquals(1, preferences.loadIntPreferences("is_need_ask_rate_app"));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.beldario.appid719", store.getDataString());
    }

    @Test
    public void aLowMarkClosesAndSettlesLaterOnlyCloses() {
        openAsScreen(14);
        // A low mark also sets the flag to 1 but starts no activity.
        click(SetMarkFragment.class, R.id.set_mark_2);
        assertNull(shown(SetMarkFragment.class));
        assertEquals(1, preferences.loadIntPreferences("is_need_ask_rate_app"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The flag is reset so the prompt can return on screen 21, 7 screens later.
        preferences.saveIntPreferences("is_need_ask_rate_app", 0);
        openAsScreen(21);
        click(SetMarkFragment.class, R.id.set_mark_later);
        assertNull(shown(SetMarkFragment.class));
        // "Later" leaves the flag at 0, so a later multiple of 7 can ask again.
        assertEquals(0, preferences.loadIntPreferences("is_need_ask_rate_app"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backClosesTheRatePromptAndTheControlsReturn() {
        openAsScreen(7);
        // While the prompt is shown, the zoom controls are hidden.
        assertEquals(View.GONE, activity.layoutHolder.zoomInButton.getVisibility());
        activity.onBackPressed();
        // Back removes the fragment through posted work, so the looper must idle before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(SetMarkFragment.class));
        assertEquals(View.VISIBLE, activity.layoutHolder.zoomInButton.getVisibility());
    }

    @Test
    public void theRatePromptWaitsForItsConditions() {
        // 8 is not a multiple of 7, and the flag is still 0, yet no prompt appears.
        openAsScreen(8);
        assertNull(shown(SetMarkFragment.class));

        // With the flag at 1, even screen 14 shows no prompt.
        preferences.saveIntPreferences("is_need_ask_rate_app", 1);
        openAsScreen(14);
        assertNull(shown(SetMarkFragment.class));

        preferences.saveIntPreferences("is_need_ask_rate_app", 0);
        // A null active network means no connection, so on screen 21 neither dialog appears.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openAsScreen(21);
        assertNull(shown(SetMarkFragment.class));
        assertNull(shown(SinglePopUpFragment.class));
    }

    @Test
    public void otherwiseThePromoPopUpShowsOnce() {
        // Screen 1 is not a multiple of 7, so the promo pop-up shows.
        openAsScreen(1);
        assertNull(shown(SetMarkFragment.class));
        click(SinglePopUpFragment.class, R.id.single_pop_up_close);
        assertNull(shown(SinglePopUpFragment.class));
        // Closing the promo leaves no back-stack entry behind.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Pausing and resuming repeats onResume on the same activity; after another 500 ms the
        // promo still stays away because it shows once.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shown(SinglePopUpFragment.class));
    }

    @Test
    public void thePromoPopUpIsNotShownWhenSwitchedOffOrPremium() {
        openAsScreen(1);
        // "Never" stores popUpDontShowKey as true, so screen 2 shows nothing.
        click(SinglePopUpFragment.class, R.id.single_pop_up_never);
        assertTrue(BaseMapActivity.loadBooleanPreferences(PopUpActivity.popUpDontShowKey));
        openAsScreen(2);
        assertNull(shown(SinglePopUpFragment.class));

        // The setting is switched back, so on screen 3 only owning the item and the premium flag
        // keep the pop-up away.
        preferences.saveBooleanPreferences(PopUpActivity.popUpDontShowKey, false);
        StandInBilling.setOwnedForTest("offline_map_access719");
        Prefs.setPremium(1);
        openAsScreen(3);
        assertNull(shown(SinglePopUpFragment.class));
    }
}
