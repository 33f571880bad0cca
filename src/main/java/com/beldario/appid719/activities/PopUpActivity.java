/*
 * Layers two overlay screens over the map, a rate prompt and a regular pop-up, both added to the
 * map container on the back stack so that popBackStack or the back button removes them. Each
 * creation bumps a persisted counter, and half a second after each resume one of the two is chosen
 * once the map and UI are ready. The inherited isPopUpShown flag is set before either is shown so
 * later checks return early. Every close path refreshes state and shows the map controls again
 * when the map file exists. Rejecting or rating stores a flag that stops the rate prompt from
 * being offered on later creations.
 */
package com.beldario.appid719.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.beldario.appid719.R;
import com.beldario.appid719.fragment.SetMarkFragment;
import com.beldario.appid719.fragment.SinglePopUpFragment;
import com.beldario.appid719.listeners.PopUpListener;
import com.beldario.appid719.listeners.RateAppListener;

import java.io.File;

public abstract class PopUpActivity
        extends BaseMapActivity
        implements PopUpListener, RateAppListener {

    /**
     * Preference key for the user's choice to never see the regular pop-up; showPopUpActivity
     * skips the pop-up when it is true.
     */
    public static String popUpDontShowKey = "is_pop_up_dont_show";

    private Fragment popUpFragment;
    private SetMarkFragment setMarkFragment;
    private int subActivityCounter;
    private int needAskRateApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize fragment with rate App variables
        setMarkFragment = SetMarkFragment.newInstance(mapStyle);
        popUpFragment = SinglePopUpFragment.newInstance(mapStyle);

        // sub_activity_counter is shared with SubActivity, so openings of either kind move the
        // rate-prompt cadence.
        subActivityCounter = BaseMapActivity.loadIntPreferences("sub_activity_counter");
        needAskRateApp = BaseMapActivity.loadIntPreferences("is_need_ask_rate_app");

        // auto rate
        subActivityCounter++;
        BaseMapActivity.saveIntPreferences("sub_activity_counter", subActivityCounter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("PopUpActivity", "onResume");
        // A disabled pop-up is marked as already shown, which makes the delayed maybeShowPopUp
        // return at once.
        if (isPopUpDisabled()) {
            isPopUpShown = true;
        }

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                maybeShowPopUp();
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes a visible pop-up without logging the close event.
        if (popUpFragment != null && popUpFragment.isVisible()) {
            closePopUp(false);
        }
    }

    private void maybeShowPopUp() {
        if (isPopUpShown) return;

        if (!isMapReady()) return;
        if (!isUiReady()) return;

        // Show ask rate screen
        if (needAskRateApp == 0
                && subActivityCounter % 7 == 0
                && helper.isInternetAvailable()
                && mapControlView.isReady()) {
           // Reached only when the prompt was never rejected or rated, the counter is a multiple
           // of seven, the internet is reachable and the controls are ready; for example a counter
           // of 14 opens it, while 15 falls through to the regular pop-up.
           Log.d("PopUpActivity", "openSetMarkFragment" );
           openSetMarkFragment();
        // Show regular pop-up
        } else {
            showPopUpActivity();
        }
    }

    private void showPopUpActivity() {
        Log.d("PopUpActivity", "showPopUpActivity" );
        final boolean popUpDontShow = BaseMapActivity.loadBooleanPreferences(popUpDontShowKey);
        final boolean isInternetAvailable = helper.isInternetAvailable();
        final int isOfflineMapAccess = BaseMapActivity.loadIntPreferences("offline_map_access");

        // The regular pop-up also needs no dont-show flag, a reachable internet, an
        // offline_map_access value of 0 and a fragment not yet added.
        if (!popUpDontShow
                && !isPopUpShown
                && isInternetAvailable
                && isOfflineMapAccess == 0
                && popUpFragment != null && !popUpFragment.isAdded()) {

            // Set before the transaction so a later delayed check cannot add the pop-up again.
            isPopUpShown = true;

            showPopUpFragment();
        }
    }

    /* показ фрагмента с ask rate */
    private void openSetMarkFragment() {
        Bundle params = new Bundle();
        analytics.logEvent("openSetMarkFragment", params);

        if (setMarkFragment != null && !setMarkFragment.isAdded()) {
            try {
                isPopUpShown = true;
                mapControlView.hideAllControls();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.map_frame_container, setMarkFragment);
                // On the back stack, so closeRatePrompt's popBackStack and the back button remove
                // it.
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Log.e("PopUpActivity", "" + e.getMessage());
                closeRatePrompt();
            }
        }
    }

    private void showPopUpFragment() {
        Bundle params = new Bundle();
        analytics.logEvent("popup_open", params);

        mapControlView.hideAllControls();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.map_frame_container, popUpFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void closePopUp(boolean isFlurryEvent) {
        // isFlurryEvent only decides whether popup_close is logged; onPause passes false.
        dismissPopUp();
        if (isFlurryEvent) {
            Bundle params = new Bundle();
            analytics.logEvent("popup_close", params);
        }

        // Pops the entry added by showPopUpFragment.
        fragmentManager.popBackStack();
    }

    /**
     * Cancel the pop up.
     */
    private void dismissPopUp() {
        resetState();

        String mapPath = getMapPath();
        File mapFile = new File(mapPath);
        // Controls are shown again only when a map file exists at the current map path.
        if (mapFile.exists()) {
            mapControlView.showAllControls();
        }
    }

    @Override
    public void onBackPressed() {
        // Reset runs here; super.onBackPressed then pops the pop-up or the rate prompt from the
        // back stack.
        if (popUpFragment != null && popUpFragment.isVisible()) {
            Bundle params = new Bundle();
            analytics.logEvent("popup_close", params);
            dismissPopUp();
        } else if (setMarkFragment != null && setMarkFragment.isVisible()) {
            dismissPopUp();
        }
        super.onBackPressed();
    }

    @Override
    public void closeRatePrompt() {
        // Same reset as dismissPopUp, followed by popping the prompt's back-stack entry.
        resetState();

        String mapPath = getMapPath();
        File mapFile = new File(mapPath);
        if (mapFile.exists()) {
            mapControlView.showAllControls();
        }
        fragmentManager.popBackStack();
    }

    @Override
    public void onReject() {
        closeRatePrompt();
        // A stored 1 makes needAskRateApp non-zero on later creations, so maybeShowPopUp never
        // picks the rate prompt again.
        BaseMapActivity.saveIntPreferences("is_need_ask_rate_app", 1);
        super.onReject();
    }

    @Override
    public void rateInStore(String appId) {
        closeRatePrompt();
        BaseMapActivity.saveIntPreferences("is_need_ask_rate_app", 1);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    private void resetState() { refreshState(); }
}
