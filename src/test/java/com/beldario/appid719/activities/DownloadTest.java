/*
 * Robolectric tests of the map screen when no offline map is installed, from the download button
 * to an opened map. Each test opens SearchGlActivity after installRegion(false), clicks the
 * download button and reads back the DownloadManager request. The activity keeps that request's id
 * in preferences under "download_helper_enqueue_vector". The tests then write the zip themselves,
 * set the request status and send the completion broadcast. Robolectric only records started
 * services and does not run them, so the test builds and starts the UnZipService intent by hand.
 */
package com.beldario.appid719.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.PrefsIoUtil;
import com.beldario.appid719.helper.ProgressManager;
import com.beldario.appid719.map_module.UnZipService;
import com.beldario.appid719.offline.OfflineMapManager;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import stubserver.MapPackage;

/**
 * Without the map, its download (or copy from the expansion file) and unpacking open it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The one Robolectric application; its system services and shadows are shared by the activity
     * and the helpers below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same stored values the activity writes, which is how clickedRequest finds the id
     * of the enqueued download.
     */
    private final MyPreferencesManager preferences = new MyPreferencesManager(app);
    /**
     * Set only by openMapScreen, so every test must call that before touching the screen.
     */
    private SearchGlActivity activity;

    @Before
    public void setUp() {
        TestSupport.installRegion(false);
    }

    private void openMapScreen() {
        // setup() runs the activity through create, start and resume, so its views and click
        // handlers exist before the test clicks anything.
        activity = Robolectric.buildActivity(SearchGlActivity.class, new Intent(app, SearchGlActivity.class)).setup().get();
    }

    /**
     * Clicking enqueues the download, and the helper returns the request the click produced.
     */
    private DownloadManager.Request clickDownload() {
        activity.findViewById(R.id.open_gl_download_btn).performClick();
        return clickedRequest();
    }

    private DownloadManager.Request clickedRequest() {
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow DownloadManager maps the id the activity saved to the Request it enqueued,
        // which gives the test its URI, destination and status.
        return shadowOf(downloads).getRequest(preferences.loadLongPreferences("download_helper_enqueue_vector"));
    }

    /**
     * Scans services in the order they were started and returns the first UnZipService intent, or
     * null if unpacking has not been started yet.
     */
    private Intent startedUnzip() {
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            // The component is checked for null first because a started intent need not name a
            // class.
            if (started.getComponent() != null && started.getComponent().getClassName().equals(UnZipService.class.getName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void aFinishedDownloadIsUnpackedAndTheMapOpens() throws Exception {
        // The stored size is changed only while the screen opens: 52428800 / 1048576 = 50, which
        // the status shows as "50.00 Mb". The old value is put back before the download starts.
        String size = preferences.loadStringPreferences("offline_map_file_size_v3");
        preferences.saveStringPreferences("offline_map_file_size_v3", "52428800");
        openMapScreen();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.open_gl_download_toolbar).getVisibility());
        assertEquals("50.00 Mb", ((TextView) activity.findViewById(R.id.open_gl_download_status)).getText().toString());
        preferences.saveStringPreferences("offline_map_file_size_v3", size);

        DownloadManager.Request request = clickDownload();
        assertEquals("http://mt.example/files/maps/offlineMap719-v3.zip", shadowOf(request).getUri().toString());
        // Stands in for the real transfer by writing a map zip to the destination that the request
        // names.
        FileUtils.writeByteArrayToFile(new File(shadowOf(request).getDestination().getPath()), MapPackage.zip("offlineMap719"));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries no download id, so the outcome depends on the status
        // set on the request just before.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        TestSupport.waitUntil(() -> startedUnzip() != null);
        Intent unzip = startedUnzip();
        // Starts the recorded unzip intent by hand with start id 1; without this step no map would
        // ever appear.
        Robolectric.buildService(UnZipService.class, unzip).create().startCommand(0, 1);
        TestSupport.waitUntil(() -> activity.map != null);
        assertTrue(activity.mapExists());
        // Once unpacked, the downloaded zip must be gone from its destination.
        assertFalse(new File(shadowOf(request).getDestination().getPath()).exists());
        assertEquals(View.GONE, activity.findViewById(R.id.open_gl_download_toolbar).getVisibility());
    }

    @Test
    public void aMapInTheExpansionFileIsCopiedInsteadOfDownloaded() throws Exception {
        // updateZipStatus is overridden as a no-op, so this instance only serves to resolve the
        // path of the main expansion file.
        File main = new OfflineMapManager(app, "719", preferences) {
            @Override
            public void updateZipStatus(String status) {
            }
        }.getExpansionFile("main");
        // With a map zip already in the expansion file, the button must open the map with no
        // DownloadManager request or unzip service driven by the test.
        FileUtils.writeByteArrayToFile(main, MapPackage.zip("offlineMap719"));
        openMapScreen();
        activity.findViewById(R.id.open_gl_download_btn).performClick();
        TestSupport.waitUntil(() -> activity.map != null);
        assertTrue(activity.mapExists());
        // Removed so the file does not turn later tests into the copy case.
        main.delete();
    }

    @Test
    public void withoutStoragePermissionItIsAskedForFirst() {
        // Denied before the screen opens, so the first click must ask for the permission instead
        // of enqueuing.
        shadowOf(app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        openMapScreen();
        activity.findViewById(R.id.open_gl_download_btn).performClick();
        // 544 is the request code the activity asks with; no download id has been stored yet.
        assertEquals(544, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(PrefsIoUtil.contains("download_helper_enqueue_vector"));

        // Granted before the callback runs, so the activity's own permission check passes when it
        // carries out the pending download.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        activity.onRequestPermissionsResult(544, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(clickedRequest());
    }

    @Test
    public void aFailedDownloadSaysThereIsNoFreeSpace() {
        openMapScreen();
        DownloadManager.Request request = clickDownload();
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // A failed status is reported to the user as the no-free-space message, shown in a toast.
        TestSupport.waitUntil(() -> app.getString(R.string.no_free_disk_space).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theProgressStopsPollingADownloadThatFailed() {
        openMapScreen();
        shadowOf(clickDownload()).setStatus(DownloadManager.STATUS_FAILED);
        // progressManager is private, so it is read by reflection. No completion broadcast is sent
        // here, so only its own polling can see the failed status and clear downloading.
        ProgressManager progress = ReflectionHelpers.getField(activity, "progressManager");
        TestSupport.waitUntil(() -> !progress.downloading);
    }
}
