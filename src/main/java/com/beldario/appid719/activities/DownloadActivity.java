/*
 * Drives the offline map lifecycle for the map screen. onCreate wires the download button,
 * progress bar and an unzip broadcast receiver, then refreshDownloadState either hides the
 * download toolbar or shows the map size and a ready download button. downloadMap takes one of
 * three paths: open an already unpacked map, copy it locally with copyMapAsync when zipChecker
 * reports an obb map, or register a download receiver and start a download. On resume, progress
 * polling restarts and unzipIfComplete unpacks a finished zip whose length matches the stored
 * size. A storage-permission grant for request code 544 loops back into downloadMap.
 */
package com.beldario.appid719.activities;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beldario.appid719.R;
import com.beldario.appid719.helper.DownloadHelper;
import com.beldario.appid719.helper.ProgressManager;
import com.beldario.appid719.helper.UnZipHelper;
import com.beldario.appid719.helper.UnzipReceiver;
import com.beldario.appid719.helper.V4Helper;
import com.beldario.appid719.listeners.MapDownloadListener;
import com.beldario.appid719.map_module.MapsforgeDownloadReceiver;
import com.beldario.appid719.map_module.UnZipService;
import com.beldario.appid719.menu.DownloadButton;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public abstract class DownloadActivity extends PreferenceKeysActivity implements MapDownloadListener {
    private LinearLayout toolbarDownloadBtn;
    protected DownloadHelper downloadHelper;
    public android.support.v4.util.LogWriter logger = new android.support.v4.util.LogWriter("DownloadGlActivity");
    private MapsforgeDownloadReceiver downloadReceiver;
    private UnzipReceiver unzipReceiver;
    private ProgressBar progressBar;
    private ProgressManager progressManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass onCreate must run first: the views looked up below come from the content
        // view it sets, and values such as mapStyle and preferences must already be in place.
        super.onCreate(savedInstanceState);

        toolbarDownloadBtn = findViewById(R.id.open_gl_download_toolbar);
        downloadButton = findViewById(R.id.open_gl_download_btn);
        progressBar = findViewById(R.id.open_gl_download_pb);
        downloadButton.setBackGround(mapStyle);
        downloadButton.setOnMapDownload(this);
        progressManager = new ProgressManager(this, preferences);
        downloadHelper = new DownloadHelper(this);
        // The receiver is registered here and unregistered in onDestroy, so the pair spans the
        // whole activity lifetime.
        IntentFilter intFilt = new IntentFilter("com.beldario.supermap.downloadfinished");
        unzipReceiver = new UnzipReceiver(this);
        registerReceiver(unzipReceiver, intFilt);
        // Runs last because it touches toolbarDownloadBtn, progressBar and downloadButton, which
        // must already be assigned.
        refreshDownloadState();
    }


    public void prepareDownloadButton() {
        Log.d("DownloadGlActivity", "readyToDownload");
        Log.d("DownloadGlActivity", "isObbMapExist: " + zipChecker.isObbMapExist());
        Log.d("DownloadGlActivity", "checkIsMapExists: " + zipChecker.checkIsMapExists());
        // The two zipChecker flags let the button reflect whether an obb map and an unpacked map
        // are present; progress is reset to 0 for a fresh start.
        downloadButton.setType("startDownload", 0, zipChecker.isObbMapExist(), zipChecker.checkIsMapExists());
        progressBar.setProgress(0);
        String mapName = getMapName();
        // This is the same folder getMapPath reads the .map file from: the map name plus "-gh/",
        // under helper.getMobotexFolder().
        File mapFile = new File(helper.getMobotexFolder() + mapName + "-gh/");
        downloadButton.setMyOnClickListener(this, mapFile);
    }

    @Override
    public void refreshDownloadState() {
        Log.d("DownloadGlActivity", "checkBtn");
        // Without storage permission the map counts as missing, so the toolbar stays visible with
        // a prepared download button even if the file exists.
        if (hasStoragePermission() && mapExists()) {
            Log.d("DownloadGlActivity", "Offline map exist");
            toolbarDownloadBtn.setVisibility(View.GONE);
        } else {
            Log.d("DownloadGlActivity", "Offline map NOT exist");
            showMapSize();
            toolbarDownloadBtn.setVisibility(View.VISIBLE);
            prepareDownloadButton();
        }
    }

    public void startUnzipWatcher() {
        Log.d("Test", "Start 1");
        // The loop sleeps, so it runs on its own thread; each text update is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("Test", "Start 2");
                try {
                    // After the first one-second wait, an empty entryName ends the thread without
                    // any update.
                    Thread.sleep(1000);
                    // Keeps polling about once per second while UnZipService.entryName is
                    // non-empty, showing the current entry as "Unzip: <name>".
                    while (!UnZipService.entryName.equals("")) {
                        Log.d("Test", "entryName: " + UnZipService.entryName);
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (DownloadActivity.this.statusText != null) {
                                    String infoString = "Unzip: %s";
                                    DownloadActivity.this.statusText.setText(String.format(infoString, UnZipService.entryName));
                                }
                            }
                        });
                        // This exact message stops polling after the update already posted for
                        // this pass, so the error text can remain on screen.
                        if (UnZipService.entryName.equals("Unzip error. No free space.")) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e("DownloadGlActivity", e.getMessage());
                }
            }
        }).start();
    }

    private void showMapSize() {
        // The size is stored as a byte count string under "offline_map_file_size_v3", the same key
        // getExpectedSize reads.
        String storedSize = preferences.loadStringPreferences("offline_map_file_size_v3");
        float fileSizeFloat = 0;
        String fileSize;
        try {
            fileSizeFloat = Float.parseFloat(storedSize);
        } catch (NumberFormatException error) {
            Toast.makeText(this, "Map size error", Toast.LENGTH_SHORT).show();
        }
        // Bytes become MB with two decimals in the default locale: 52428800 / 1048576 gives "50.00
        // Mb".
        fileSize = String.format("%.2f", (fileSizeFloat / 1048576f)) + " Mb";
        if (statusText != null) {
            statusText.setText(fileSize);
        }
    }

    private void clearMapViews() {
        if (mapView != null) {
            mapView.destroyDrawingCache();
        }
        if (map != null) {
            map.layers().clear();
            map.destroy();
        }
    }

    @Override
    public void downloadMap() {
        Log.d("DownloadGlActivity", "startDownload");
        // 544 is the request code matched in onRequestPermissionsResult; when this returns false
        // the method stops, and a grant later calls downloadMap again.
        if (!checkStoragePermission(544)) {
            return;
        }
        // Existing map views are torn down before any path that opens, copies or downloads the
        // map.
        clearMapViews();

        if (mapExists()) {
            openMap(getMapPath());
            refreshDownloadState();
        } else {
            if (zipChecker.isObbMapExist()) {
                copyMapAsync();
            } else {
                String mapName = getMapName();
                downloadReceiver = new MapsforgeDownloadReceiver(this, downloadHelper, mapName);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
                intentFilter.addAction("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
                // Registered on the application context rather than on this activity.
                getApplicationContext().registerReceiver(downloadReceiver, intentFilter);
                String url = getDownloadUrl();
                Log.d("DownloadGlActivity", "url: " + url);
                // The progress UI starts only if beginDownload reports that the download began.
                if (downloadHelper.beginDownload(getExpectedSize(), url, mapName + ".zip", 0, true)) {
                    showProgress();
                }
            }
        }
    }

    private void copyMapAsync() {
        Log.d("DownloadGlActivity", "copyMapAsync");
        // The copy runs on the thread pool; onPostExecute runs on the main thread, so the map is
        // opened and the toolbar refreshed only after the copy returns.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                zipChecker.copyMap();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                DownloadActivity.this.openMap(getMapPath());
                refreshDownloadState();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    private String getDownloadUrl() {
        String mapUrl = preferences.loadStringPreferences("offline_map_url");
        // Both variants rewrite every ".zip" in the stored URL: "maps/city.zip" becomes
        // "maps/city-v4.zip" when V4Helper.isMapMustV4(appId) is true, and "maps/city-v3.zip"
        // otherwise.
        return V4Helper.isMapMustV4(appId) ? mapUrl.replace(".zip", "-v4.zip") : mapUrl.replace(".zip", "-v3.zip");
    }

    @Override
    public void cancelDownload() {
        // Polling stops before the download is stopped, so the UI no longer reads progress from
        // it.
        progressManager.stopProgress();
        downloadHelper.stopDownload(0);
    }

    public void showProgress() {
        progressManager.startProgress(progressBar, null, downloadButton, 0);
        // The button is switched to a cancel state with both flags false while a download runs.
        downloadButton.setType("cancel", 0, false, false);
    }

    @Override
    public void onResume() {
        Log.d("DownloadGlActivity", "onResume");
        super.onResume();
        // Button state is recomputed from the files first; polling then restarts, pairing with
        // stopProgress in onPause.
        refreshDownloadState();
        progressManager.startProgress(progressBar, null, downloadButton, 0);
        // Runs after polling restarts, so it sees the current progressManager.downloading value.
        unzipIfComplete();

    }

    private void unzipIfComplete() {
        String mapName = getMapName();
        File downloadedFile = new File(helper.getMobotexFolder() + mapName + ".zip");
        // Unzips only when no download is running, no unpacked map exists, and the zip's byte
        // length equals getExpectedSize. With a stored size of 1048576 and a zip of 1048576 bytes
        // the unzip starts; with no stored size the expected value is 0, and any non-empty zip is
        // skipped.
        boolean proceedWithUnzip = (!progressManager.downloading && !mapExists()) && downloadedFile.exists() &&
                downloadedFile.length() == getExpectedSize();
        if (proceedWithUnzip) {
            new UnZipHelper().unzipFile(DownloadActivity.this, downloadedFile, null, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startProgress in onResume so that polling does not run while the activity is
        // paused.
        progressManager.stopProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unzipReceiver != null)
            unregisterReceiver(unzipReceiver);
    }

    private float getExpectedSize() {
        // Stays 0 for a null, empty or unparseable stored value; a parse error is swallowed.
        float expectedSize = 0;
        String fileSize = preferences.loadStringPreferences("offline_map_file_size_v3");
        try {
            if (fileSize != null && !fileSize.equals("")) {
                expectedSize = Float.parseFloat(fileSize);
            }
        } catch (NumberFormatException nfe) {
        }
        return expectedSize;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 544) {
            // An empty grantResults array, as when the request is interrupted, is handled as a
            // denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onStoragePermissionGranted();
                // Retries the download that was blocked by checkStoragePermission(544).
                downloadMap();
            } else {

                // On denial a non-cancelable dialog offers a Help button, which opens an FAQ page
                // chosen by the device language ("ru" or English), and an OK button that only
                // dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("No permission to read external storage.");

                builder.setPositiveButton("Help", (dialog, which) -> {
                    if (Locale.getDefault().getLanguage().equals("ru")) {
                        BrowserHelper.openUrl(DownloadActivity.this, "http://faq-site.example/ru/site/faq");
                    } else {
                        BrowserHelper.openUrl(DownloadActivity.this, "http://faq-site.example/en/site/faq");
                    }
                });

                builder.setNegativeButton("OK",
                        (dialog, which) -> {

                        });
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    @Override
    SparseArray<HashMap<String, String>> getDownloadMaps() {
        return null;
    }

    /**
     * True once the unpacked map is in place.
     */
    public boolean getDownloadState() {
        return mapExists();
    }

    public void applyDownloadState(boolean mapReady) {
        // False leaves the current map untouched; true opens the unpacked map at getMapPath().
        if (mapReady) {
            openMap(getMapPath());
        }
    }

    public void refreshViews() {
        // Controls are shown before refreshState runs.
        mapControlView.showAllControls();
        refreshState();
    }
}
