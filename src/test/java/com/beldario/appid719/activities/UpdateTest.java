/*
 * A Robolectric test of UpdateActivity's three buttons. "Update" stores that it was clicked and
 * opens another package's store page, while the activity stays open. "Open" starts SplashActivity
 * and finishes. "Close" finishes without starting anything.
 */
package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.beldario.appid719.R;
import com.beldario.appid719.helper.PrefsIoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The update offer's three buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void upgradeRecordsTheClickAndOpensTheStoreContinueRestartsCloseFinishes() {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        activity.findViewById(R.id.update_button).performClick();
        assertTrue(PrefsIoUtil.getBoolean(UpdateActivity.RENEW_CLICKED_PREF, false));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The referrer's "=" is percent-encoded inside the query, so the string must match in its
        // encoded form.
        assertEquals("market://details?id=com.beldario.allinone&referrer=utm_source%3Dnotification", store.getData().toString());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.update_open).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second instance is needed because the first is already finishing after "Open".
        UpdateActivity closed = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        closed.findViewById(R.id.update_close).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
