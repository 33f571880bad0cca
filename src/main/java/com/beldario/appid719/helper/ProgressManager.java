package com.beldario.appid719.helper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid719.menu.DownloadButton;

/**
 * Polls DownloadManager for the download id stored for an object type and mirrors the percentage
 * onto the given views.
 */
public class ProgressManager {

	final String LOG_TAG = "ShowProgress";
	/**
	 * Clearing this flag ends the polling loop after its current pass.
	 */
	public volatile boolean downloading = false;
	DownloadManager dm;
	Activity activity;
	MyPreferencesManager myPreferencesManager;

	public ProgressManager(Activity activity, MyPreferencesManager myPreferencesManager) {
		this.activity = activity;
		dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		this.myPreferencesManager = myPreferencesManager;
	}

	public void stopProgress(){
		downloading = false;
	}

	/**
	 * number selects the stored id as in getEnqueue. Returns true only while the status is
	 * RUNNING, so pending or paused downloads give false.
	 */
	public boolean isDownloading(int number) {
		DownloadManager.Query query = new DownloadManager.Query();
		long downloadId = getEnqueue(number);
		Log.d(LOG_TAG, "enqueue = " + downloadId);
		query.setFilterById(downloadId);

		Cursor c = dm.query(query);

		if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_RUNNING) {
			c.close();
			return true;
		}
		c.close();
		return false;
	}

	public void startProgress(final ProgressBar progressBar, final TextView textProgress, final DownloadButton button, final int objectType){
		downloading = true;
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// In a loop do the downloading
				while (downloading) {
					// Sleep for 1 second to avoid
					// unnessesary looping while waiting for download
					SystemClock.sleep(1000);
					//make a query to the download manager to find how many bytes are downloaded
					DownloadManager.Query query = new DownloadManager.Query();
					// The id is re-read on every pass, so a newer id stored under the same key is
					// followed.
					final long downloadId = getEnqueue(objectType);
					Log.d(LOG_TAG, "enqueue = " + downloadId);
					query.setFilterById(downloadId);
					Cursor c = dm.query(query);

					if (c != null && c.moveToFirst()) {

						// Get currently downloaded bytes for this download id
						final int bytes_downloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						// Get total bytes to be downloaded for this download id
						final int bytes_total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

						// Check if the download has been completed
						int dl_status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

						// On success or failure the loop stops after this pass. Progress below is
						// still posted once more.
						if (dl_status == DownloadManager.STATUS_SUCCESSFUL || dl_status == DownloadManager.STATUS_FAILED) {
							downloading = false;
						}
						// A zero total would divide by zero below. The cursor is closed here
						// because continue skips the close at the end of the loop.
						if(bytes_total == 0) {
							c.close();
							continue;
						}

						// 100L makes the multiply long so large sizes don't overflow int. For
						// example, 30000000 of 60000000 bytes gives 50.
						final int dl_progress = (int) (bytes_downloaded * 100L / bytes_total);

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Once downloaded equals total, the views are left as they were,
								// so 100% is never painted here.
								if (button != null && (bytes_downloaded != bytes_total) )button.setType("cancel", dl_progress, false, false);

								if (progressBar != null && (bytes_downloaded != bytes_total) )progressBar.setProgress(dl_progress);

								if (textProgress != null && (bytes_downloaded != bytes_total) )textProgress.setText(dl_progress + "%");
							}
						});
					} else {
						// No row for the id stops polling.
						downloading = false;
					}
					if (c != null) c.close();
				}
			}
		});
		t.start();
	}

	/**
	 * 0 selects the vector id, 1 raster, and any other value db.
	 */
	private long getEnqueue(int number){
		if(number == 0) {
			return myPreferencesManager.loadLongPreferences("download_helper_enqueue_vector");
		}else if(number == 1) {
			return myPreferencesManager.loadLongPreferences("download_helper_enqueue_raster");
		}else{
			return myPreferencesManager.loadLongPreferences("download_helper_enqueue_db");
		}
	}


}
