/*
 * Extracts a zip archive into the archive's own folder on an AsyncTask and reports percent
 * progress to an optional progress bar and label. The background step writes each entry through
 * unzipEntry, which checks that the target stays inside the output folder before it creates
 * folders and copies bytes. On success the archive is deleted, and a DownloadActivity caller has
 * its download state and views refreshed on the UI thread. Any exception ends the task with null
 * and skips both.
 */
package com.beldario.appid719.helper;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid719.activities.DownloadActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class UnZipHelper {

	static final String LOG_TAG = "UnZipHelper";
	public UnZipHelper() {

	}

	public void unzipFile(final Activity activity, File file, final ProgressBar progressBar, final TextView textProgress){
		AsyncTask<File, Integer, Integer> at = new AsyncTask<File, Integer, Integer>(){
			@Override
			protected Integer doInBackground(File... params) {
				Log.d(LOG_TAG, "Start unzip");
				// try-with-resources closes the archive on every path, including exceptions.
				try (ZipFile zipFile = new ZipFile(params [ 0 ])) {
					int size = zipFile.size();
					Enumeration<? extends ZipEntry> entries = zipFile.entries();
					int progress = 0;
					while (entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();
						unzipEntry(zipFile, entry, params [ 0 ].getParent());
						// The step is an integer division. With 4 entries each step adds 25 and
						// the total reaches 100. With 8 entries each step adds 12 and the total
						// ends at 96.
						progress += (100/size);
						publishProgress(progress);
					}
				} catch (IOException e) {
					Log.d(LOG_TAG, "IOException", e);
					return null;
				} catch(Exception e){
					Log.d(LOG_TAG, "Exception", e);
					return null;
				}
				// Reached only after every entry has been extracted, so a failure leaves the
				// archive in place.
				params [0].delete();
				return 1;
			}

			@Override
			protected void onProgressUpdate(Integer[] values) {
				// Progress is shown only when both views are present. If either one is null,
				// nothing is updated.
				if(progressBar == null || textProgress == null){
					return;
				}
				progressBar.setProgress(values [ 0 ]);
				textProgress.setText(values [ 0 ] + "%"); 
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				Log.d(LOG_TAG, "Finished unzip");

				// A null result means extraction failed. No event is logged and the activity is
				// not refreshed.
				if(result == null) return;

				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("vector", "unzip through activity finished");
				FlurryUtil.logEvent("map", articleParams);

				if(activity instanceof DownloadActivity){
					// The state is reloaded first, so that applyDownloadState and refreshViews
					// work with the result of this unzip.
					DownloadActivity dActivity = ((DownloadActivity)activity);
					dActivity.refreshDownloadState();
					dActivity.applyDownloadState(dActivity.getDownloadState());
					dActivity.refreshViews();
				}
			}

		};
		// From Honeycomb on, executeOnExecutor runs the task in the thread pool. It therefore does
		// not wait behind other AsyncTasks in the default serial queue.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
		} else {
			at.execute(file);
		}
	}

	private static void unzipEntry ( ZipFile zipfile , ZipEntry entry ,
	                          String outputDir ) throws IOException {

		// A directory entry only creates its folder. A file entry first creates any missing parent
		// folders, because a zip may list a file before its folder.
		if ( entry.isDirectory() ) {
			File dirPath = new File( outputDir, entry.getName() );
			checkInsideDir( dirPath, outputDir );
			if ( ! dirPath.exists() )
			createDir( dirPath );
			return;
		}
		File outputFile = new File( outputDir, entry.getName() );
		checkInsideDir( outputFile, outputDir );
		if ( ! outputFile.getParentFile().exists() )
		createDir( outputFile.getParentFile() );

		// Both streams are closed even when the output can't be opened or the copy throws.
		try (BufferedInputStream inputStream = new BufferedInputStream(
				zipfile.getInputStream( entry ) );
		     BufferedOutputStream outputStream = new BufferedOutputStream(
					new FileOutputStream( outputFile ) )) {
			IOUtils.copy( inputStream , outputStream );
		}
	}

	// Rejects entries whose names (e.g. "../") would resolve outside the output dir
	private static void checkInsideDir ( File file , String outputDir ) throws IOException {
		// Adding the separator to both paths stops a sibling such as /data/out2 from passing a
		// prefix check against /data/out. The output folder itself still matches.
		String outputRoot = new File( outputDir ).getCanonicalPath() + File.separator;
		if ( ! ( file.getCanonicalPath() + File.separator ).startsWith( outputRoot ) )
		throw new IOException( "Entry is outside of the target dir: " + file );
	}

	/**
	 * mkdirs returns false when it fails. That becomes an unchecked exception, which aborts the
	 * whole extraction.
	 */
	private static void createDir ( File dir ) {
		if ( ! dir.mkdirs() )
		throw new RuntimeException( "Can not create dir " + dir );
	}

}
