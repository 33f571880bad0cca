/*
 * Handles the daily alarm and device-start or app-replaced broadcasts. On each one it re-arms the
 * next-day alarm, so the daily chain continues after reboots and updates. It then sends an
 * analytics event recording whether fine location permission is granted, labelled with the app id.
 * On one locale-dependent day of the week it also starts NewMapOrDbService and ConfigService.
 */
package com.beldario.appid719.notifications;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.helper.NotificationHelper;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.services.ConfigService;

import java.util.Calendar;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver {

	final String logTag = "AlarmReceiver";

	AlarmHelper alarmHelper;

	final int serviceJobId = 45323;

	private static String channelUpdate = "channel_update";

	final int notificationId = 3444;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Log.d(logTag, "action: " + action);

		if (AlarmHelper.alarmAction.equals(action)
				|| action.equals("android.intent.action.BOOT_COMPLETED")
				|| action.equals("android.intent.action.QUICKBOOT_POWERON")
				|| action.equals("android.intent.action.REBOOT")
				|| action.equals("android.intent.action.MY_PACKAGE_REPLACED")
		) {

			alarmHelper = new AlarmHelper(context);
			// Re-arming comes before any other work, so tomorrow's alarm is already set if a later
			// step in this method throws.
			alarmHelper.scheduleNextDay();

			Tracker t = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker("UA-00000000-0");
			Settings settings = new Settings();
			String appId = settings.getAppId(context);

			boolean locationPermissionStatus = hasLocationPermission(context);

			t
					.send(new HitBuilders.EventBuilder()
							.setCategory("Gps")
							.setAction("status: " + locationPermissionStatus)
							.setLabel(appId)
							.build());

			Log.d(logTag, "Point");

			Calendar calendar = Calendar.getInstance();
			int day = calendar.get(Calendar.DAY_OF_WEEK);

			// DAY_OF_WEEK counts Sunday as 1. The update day is therefore Monday (2) for English,
			// Tuesday (3) for Russian and Wednesday (4) for every other language. A French device
			// on a Wednesday gets day 4 and starts both services.
			int dayForMapOrDbUpdate = 4;
			if (Locale.getDefault().getLanguage().equals("en")) {
				dayForMapOrDbUpdate = 2;
			} else if (Locale.getDefault().getLanguage().equals("ru")) {
				dayForMapOrDbUpdate = 3;
			}

			MyPreferencesManager preferencesManager = new MyPreferencesManager(context);
			NotificationHelper notificationHelper = new NotificationHelper(context);

			if (day == dayForMapOrDbUpdate) {

				startServiceCompat(context, NewMapOrDbService.class);
				startServiceCompat(context, ConfigService.class);
			}

		}
	}

	/**
	 * From Android O, background code must use startForegroundService. The started service then
	 * has to call startForeground promptly; NewMapOrDbService does this in onCreate.
	 */
	private void startServiceCompat(Context context, Class<?> clsService) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(new Intent(context, clsService));
		} else {
			context.startService(new Intent(context, clsService));
		}
	}


	/**
	 * Reports whether ACCESS_FINE_LOCATION is granted. Below API 23 it always reports true.
	 */
	private boolean hasLocationPermission(Context context) {
		boolean hasPermission = true;

		// Runtime permissions exist only from Marshmallow on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			hasPermission = ContextCompat.checkSelfPermission(
					context, Manifest.permission.ACCESS_FINE_LOCATION) ==
					PackageManager.PERMISSION_GRANTED;

		}

		return hasPermission;
	}

}
