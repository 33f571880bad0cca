package com.beldario.appid719;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.app.Application;

import com.beldario.appid719.helper.Helper;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.offline.OfflineMapManager;
import com.beldario.appid719.services.ConfigService;
import com.beldario.appid719.start.RegionDataLoader;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.MapPackage;
import stubserver.OfflineDatabase;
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
     * Plays a finished setup and map download: the server's region data and settings in
     * preferences, the offline database in place, storage permission granted and, withMap, the
     * map package unpacked into the mobotex folder.
     */
    public static void installRegion(boolean withMap) {
        // Shared storage is this test's own: a task of the last test that asks for it after
        // Robolectric's reset and before this test would otherwise hand on the last test's folder.
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("external-storage"));
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MyPreferencesManager preferences = new MyPreferencesManager(app);
        String appId = new Settings().getAppId(app);
        try {
            String menu = new OkHttpClient().newCall(new Request.Builder().url(Settings.getCenterMenuUrl(appId)).build())
                    .execute().body().string();
            JSONObject json = (JSONObject) new JSONParser().parse(menu);
            new RegionDataLoader(app, preferences, appId).loadFromJson(json);
            ConfigService.saveSettings(preferences, json);
            File db = new OfflineMapManager(app, appId, preferences) {
                @Override
                public void updateZipStatus(String status) {
                }
            }.getExpansionFile("patch");
            FileUtils.writeByteArrayToFile(db, OfflineDatabase.bytes());
            if (withMap) {
                unzip(MapPackage.zip("offlineMap" + appId), new File(new Helper(app).getMobotexFolder()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void unzip(byte[] zip, File folder) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    FileUtils.copyToFile(in, file);
                }
            }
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
