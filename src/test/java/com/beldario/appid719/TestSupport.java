package com.beldario.appid719;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared by the job tests: the stub server, and waiting for work that the app does on its
 * background threads.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        try {
            StubServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds; fails after 20 seconds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        assertTrue("timed out waiting", waitUntil(condition, 20000));
    }

    /**
     * Runs the main looper until the condition holds or the time is up; tells which.
     */
    public static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
