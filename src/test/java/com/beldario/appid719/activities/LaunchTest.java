/*
 * Tests of the launcher start through SplashActivity. launch() starts the splash as the launcher
 * intent, waits for it to finish, and returns the activity it started. Each test then checks the
 * started services and alarm. Without a ready region the next screen is StartActivity; with one it
 * is the map screen.
 */
package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.beldario.appid719.TestSupport;
import com.beldario.appid719.notifications.NewMapOrDbService;
import com.beldario.appid719.services.ConfigService;
import com.beldario.appid719.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The launcher's start.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test needs the local test server running before the splash makes its requests.
        TestSupport.startServer();
    }

    @Test
    public void firstLaunchStartsSetupConfigAndTheNextDayAlarm() {
        // With no region installed, the splash must go to setup, start ConfigService and schedule
        // an alarm.
        Intent next = launch();
        ShadowApplication shadowApp = shadowOf(app);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ConfigService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        // Only that some alarm is scheduled is checked, not its time.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void withAReadyMapAndDatabaseTheMapScreenOpensAndUpdatesAreChecked() {
        // A ready map and database make the splash go straight to the map screen.
        TestSupport.installRegion(true);
        Intent next = launch();
        assertEquals(SearchGlActivity.class.getName(), next.getComponent().getClassName());
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(NewMapOrDbService.class.getName(), check.getComponent().getClassName());
        // The default here is true, so the test passes only if the extra is present and set to
        // false.
        assertFalse(check.getBooleanExtra("show_notifications", true));
    }

    @Test
    public void aFailedStatusCheckStillGoesOn() {
        // The test relies on a proxy port of 1 to make the status request fail, and the launch
        // must still reach StartActivity.
        System.setProperty("http.proxyPort", "1");
        try {
            assertEquals(StartActivity.class.getName(), launch().getComponent().getClassName());
        } finally {
            // startServer runs in finally so later tests get the usual network setup back even if
            // the assertion fails.
            TestSupport.startServer();
        }
    }

    private Intent launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The splash works asynchronously, so the test waits for it to finish before asking which
        // activity it started.
        TestSupport.waitUntil(splash::isFinishing);
        return shadowOf(app).getNextStartedActivity();
    }
}
