/*
 * Handles the download manager's completion broadcast for a map file. onReceive looks up the
 * status of the download id held by the DownloadHelper. On success it updates the settings or
 * download screen, starts UnZipService with the map file name and unregisters itself. On failure
 * it reports low disk space, cancels the download on a DownloadActivity and unregisters. Each
 * completion outcome is logged as a "map" analytics event.
 */
package com.beldario.appid719.map_module;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.beldario.appid719.R;
import com.beldario.appid719.activities.DownloadActivity;
import com.beldario.appid719.helper.DownloadHelper;
import com.beldario.appid719.helper.FlurryUtil;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.preferences.SettingsActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Receive the completion of the Mapsforge map file download
 */
public class MapsforgeDownloadReceiver extends BroadcastReceiver {

	final String LOG_TAG = "MapsforgeReceiver";
	Activity activity;
	DownloadHelper downloadHelper;
	String mapFileName;

	public MapsforgeDownloadReceiver() {
	}
	/**
	 * onReceive reads downloadHelper and activity on completion, so this constructor is the one to
	 * use when registering.
	 */
	public MapsforgeDownloadReceiver(Activity currentActivity, DownloadHelper downloadHelper, String mapFileName){
		this.activity = currentActivity;
		this.downloadHelper = downloadHelper;
		this.mapFileName = mapFileName;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(LOG_TAG, "ACTION");
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

			Log.d(LOG_TAG, "Download complete");
			DownloadManager.Query query = new DownloadManager.Query();
			// The status is read for the id stored at index 0, whichever download the broadcast
			// names.
			long enqueue = downloadHelper.getEnqueue(0);
			Log.d(LOG_TAG, "enqueue= "+enqueue);
			query.setFilterById(enqueue);
			Cursor c = downloadHelper.getDownloadManager().query(query);
			if (c.moveToFirst()) {
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				Log.d(LOG_TAG, "columnIndex= "+columnIndex);
				if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
					sendEvent("end download success");
					Settings sett = new Settings();
					sett.getAppId(context);
					if(activity instanceof SettingsActivity){
						SettingsActivity settingsActivity = (SettingsActivity)activity;
						if(settingsActivity.downloadButton != null){
							// Switches the settings button to its delete state at full progress
							// before the list is refreshed.
							settingsActivity.downloadButton.setType("delete", 100, false, false);
							settingsActivity.refreshList();
						}
					}
					sendEvent("start unzip through service");
					Log.d("Test", "Start -1");
					if(activity instanceof DownloadActivity){
						Log.d("Test", "Start 0");
						((DownloadActivity)activity).startUnzipWatcher();
					}
					Intent unpackerIntent = new Intent(activity, UnZipService.class);
					unpackerIntent.putExtra("mapFileName", mapFileName);
					activity.startService(unpackerIntent);					
					// Unregistering through the application context requires the receiver to have
					// been registered there.
					activity.getApplicationContext().unregisterReceiver(this);
				}else{
					sendEvent("end download with error");					
					// Any status other than successful, including one still running, is reported
					// as lack of free disk space.
					Toast.makeText(context, context.getString(R.string.no_free_disk_space), Toast.LENGTH_LONG).show();
					if(activity instanceof DownloadActivity){
						((DownloadActivity)activity).cancelDownload();
						((DownloadActivity)activity).refreshDownloadState();
					}
					activity.getApplicationContext().unregisterReceiver(this);
				}	
			}else{
				// With no matching row the receiver stays registered and nothing else changes.
				sendEvent("end download, cursor is null");
			}
			c.close();
		}
		if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
			Log.d(LOG_TAG, "ACTION_NOTIFICATION_CLICKED");
		}
	}

	private void sendEvent(String text){
		Map<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("vector", text);
		FlurryUtil.logEvent("map", eventMap);
	}

}
