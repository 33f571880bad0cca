/*
 * Refreshes region data from a server and then tells the user when a newer offline map or database
 * is available. onCreate moves the service to the foreground on Android O and later.
 * onHandleIntent loads settings and, only if the internet is reachable, fetches the JSON at the
 * app's center menu URL. It passes that JSON to RegionDataLoader and then runs checkUpdates. The
 * show_notifications extra, defaulting to true, decides whether an update notification may be
 * posted.
 */
package com.beldario.appid719.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.beldario.appid719.R;
import com.beldario.appid719.activities.SplashActivity;
import com.beldario.appid719.helper.FlurryUtil;
import com.beldario.appid719.helper.Helper;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.NotificationHelper;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.preferences.SettingsActivity;
import com.beldario.appid719.start.RegionDataLoader;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class NewMapOrDbService extends IntentService {

	boolean showNotifications = true;

	MyPreferencesManager preferences;

	private String appId = "";

	private NotificationHelper notificationHelper;

	private final int notificationId = 2;

	public NewMapOrDbService() {
		super("NewMapOrDbService");
	}

	RegionDataLoader startManager;

	@Override
	public void onCreate() {
		super.onCreate();
		notificationHelper = new NotificationHelper(this);

		// Needed because the service can be started with startForegroundService, which must be
		// followed by startForeground. The minimum-importance channel keeps this notification as
		// quiet as possible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent notificationIntent = new Intent(this, SplashActivity.class);

			Notification notification = notificationHelper
					.getNotification(getString(R.string.app_name),
							"",

							notificationIntent,
							"channel_info",
							"Info",
							NotificationManager.IMPORTANCE_MIN);

			startForeground(notificationId, notification);
		}


	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// IntentService handles intents one at a time on a single worker thread, so these fields
		// are reset for each intent without overlapping runs.
		showNotifications = intent.getBooleanExtra("show_notifications", true);

		preferences = new MyPreferencesManager(this);

		Settings settings = new Settings();
		appId = settings.getAppId(this);

		startManager = new RegionDataLoader(this, preferences, appId);

		Helper helper = new Helper(this);
		boolean connected = helper.isInternetAvailable();

		if (connected) {

			String url = new Settings().getCenterMenuUrl(appId);
			makeRequest(url);
		}
	}

	private void makeRequest(String url) {
		try {

			OkHttpClient client = new OkHttpClient();

			Request request = new Request.Builder()
					.url(url)
					.build();

			// execute blocks until the response arrives, which runs on the IntentService worker
			// thread rather than the main thread.
			Response response = client.newCall(request).execute();
			// The body is read before isSuccessful is checked, so an error response is consumed
			// and then ignored.
			String str = response.body().string();

			if (response.isSuccessful()) {
				JSONParser parser = new JSONParser();
				Object o = parser.parse(str);

				if (o != null) {
					JSONObject jsonObject = (JSONObject) o;

					startManager.loadFromJson(jsonObject);
				}
			}

		} catch (IOException e) {
			FlurryUtil.onError("NewMapOrDbService", "makeRequest IOException", e);
		} catch (ParseException e) {
			FlurryUtil.onError("NewMapOrDbService", "makeRequest ParseException", e);
		}

		// Runs after the request whether it succeeded or failed with a caught IOException or
		// ParseException, so update checks still happen when the fetch fails.
		checkUpdates();
	}

	private void checkUpdates() {

		Helper helper = new Helper(this);

		// A newer map takes precedence. When one exists, only the map notification can appear and
		// the database is not compared.
		boolean newMapIsAvailable = helper.isMapHaveUpdate();
		boolean newDbIsAvailable = false;

		if (newMapIsAvailable) {
			if (showNotifications) {
				showUpdateNotification(getString(R.string.new_offline_map_is_available));
			}
			return;
		} else {

			// The database counts as new when the stored build date for this app id differs from
			// the server value. For example, stored "1500" against server 1600 sets
			// newDbIsAvailable.
			String currentDbBuildDate = preferences.loadStringPreferences("db_build_date_server_" + appId);
			String buildServerDate = String.valueOf(helper.getDbUpdateSeconds());

			if (buildServerDate.isEmpty() || !currentDbBuildDate.equals(buildServerDate)) {
				newDbIsAvailable = true;
			}
		}

		if (newDbIsAvailable) {
			if (showNotifications) {
				showUpdateNotification(getString(R.string.new_version_db_is_available));
			}
		}
	}

	private void showUpdateNotification(String title) {
		Log.d("NewMapOrDbService", "needUpdateFromService");

		Intent intent = new Intent(this, SettingsActivity.class);
		intent.putExtra("is_from_service", true);

		// The last argument to createNotification is IMPORTANCE_DEFAULT from API 24 and 0 on
		// earlier versions.
		int flag = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			flag = NotificationManager.IMPORTANCE_DEFAULT;
		}

		// Tapping the notification opens SettingsActivity with is_from_service set to true.
		notificationHelper.createNotification(title,
				getString(R.string.touch_to_renew),
				intent, "channel_new",
				getString(R.string.new_offline_map_is_available),
				flag);

	}
}
