package com.beldario.appid719;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.beldario.appid719.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): runs the app in Robolectric with the stub server. It launches
 * SplashActivity as the launcher does, follows each screen it opens and prints every screen
 * reached, or why a screen failed. The system's part, granting the asked permissions, is played
 * here.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() {
        TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        for (int screens = 0; next != null && screens < 10; screens++) {
            String name = next.getComponent().getShortClassName();
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(screen, next).setup().get();
                System.out.println("screen reached: " + name);
                TestSupport.waitUntil(() -> activity.isFinishing() || shadowOf(app).peekNextStartedActivity() != null, 3000);
            } catch (Throwable e) {
                System.out.println("screen failed: " + name + ": " + e);
                return;
            }
            next = shadowOf(app).getNextStartedActivity();
        }
    }
}
