/*
 * Schedules one wake-up alarm for tomorrow at a random time of day, delivered to AlarmReceiver
 * with alarmAction. scheduleNextDay builds the time with createNextDayCalendar and wraps the
 * receiver intent in a PendingIntent. It hands both to AlarmManager. Because every call builds the
 * same request code and intent, a new schedule replaces the earlier alarm instead of adding a
 * second one.
 */
package com.beldario.appid719.notifications;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

public class AlarmHelper {

	final String tag = "AlarmHelper";

	public static String alarmAction = "com.beldario.alarm_action";

	private AlarmManager alarmManager;
	private Context context;

	final int requestCode = 146;

	public AlarmHelper(Context context) {
		super();
		Log.d(tag, "Constructor call");
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.context = context;
	}

	// PendingIntent that delivers the alarm action to AlarmReceiver
	private PendingIntent createPendingIntent() {

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(alarmAction);
		return PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Hour is drawn from 14–17, minute from 0–45 and second from 0–60, all inclusive, on today's
	 * date, then one day is added. With hour 15, minute 30 and second 60, the lenient Calendar
	 * rolls over to 15:31:00 tomorrow.
	 */
	private Calendar createNextDayCalendar() {

		Calendar calendarWeek = Calendar.getInstance();

		int hour = randomInRange(14, 17);
		int minute = randomInRange(0, 45);
		int second = randomInRange(0, 60);

		calendarWeek.set(Calendar.HOUR_OF_DAY, hour);
		calendarWeek.set(Calendar.MINUTE, minute);
		calendarWeek.set(Calendar.SECOND, second);

		// Adding to DAY_OF_WEEK advances the date by one day, across month and year ends.
		calendarWeek.add(Calendar.DAY_OF_WEEK, 1);
		return calendarWeek;
	}

	public void scheduleNextDay() {
		Log.d(tag, "setNextDayTask call");

		Calendar calendarWeek = createNextDayCalendar();

		PendingIntent intent = createPendingIntent();

		// setExact exists only from API 19. Before that, set already fires at the exact time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setExactAlarm(alarmManager, calendarWeek.getTimeInMillis(), intent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendarWeek.getTimeInMillis(),
					intent);
		}

		Log.d(tag, "Set alarm at: " + calendarWeek.get(Calendar.HOUR_OF_DAY) + ":" + calendarWeek.get(Calendar.MINUTE) + ", " + calendarWeek.get(Calendar.DAY_OF_WEEK));

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setExactAlarm(
			AlarmManager alarmManager,
			long calendarTimeInMillis,
			PendingIntent operation
	) {
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarTimeInMillis, operation);
	}

	/**
	 * max must be at least min, otherwise nextInt gets a non-positive bound and throws
	 * IllegalArgumentException.
	 */
	private int randomInRange(int min, int max) {
		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		return rand.nextInt((max - min) + 1) + min;
	}
}
