/*
 * Tests the daily alarm receiver, the update-check service and the config service under
 * Robolectric. Broadcasts go to the app's own package, and the main looper is idled so the
 * receiver runs before the shadow AlarmManager and the started services are inspected. Weekday and
 * locale are changed through the JVM defaults and restored after each test, and the offline
 * database file is deleted. The check service is run until it stops itself, and its notification
 * with id 1 is read back.
 */
package com.beldario.appid719.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.beldario.appid719.R;
import com.beldario.appid719.TestSupport;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.offline.OfflineMapManager;
import com.beldario.appid719.preferences.SettingsActivity;
import com.beldario.appid719.services.ConfigService;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubserver.OfflineDatabase;

/**
 * The daily alarm, and the update checks it starts on the update weekday.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundChecksTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These defaults are captured when the test instance is built, before any test changes them,
     * so tearDown can put them back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private final MyPreferencesManager preferences = new MyPreferencesManager(app);
    /**
     * The anonymous subclass only supplies a no-op updateZipStatus, so getExpansionFile can give
     * the path of the "patch" file that the checks read and tearDown deletes.
     */
    private final File database = new OfflineMapManager(app, "719", preferences) {
        @Override
        public void updateZipStatus(String status) {
        }
    }.getExpansionFile("patch");

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
        FileUtils.deleteQuietly(database);
    }

    /**
     * Makes today the given weekday: the clock can't be set, so the default time zone moves by
     * whole days.
     */
    private static void setToday(int dayOfWeek) {
        int today = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK);
        // Example: it is Wednesday (4) in UTC and Monday (2) is wanted. (2 - 4 + 7) % 7 = 5, so
        // the default zone becomes UTC plus 5 days (432,000,000 ms) and the local date falls on
        // Monday. The largest offset, 6 days, is 518,400,000 ms and still fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((dayOfWeek - today + 7) % 7 * 24 * 3600 * 1000, "test"));
    }

    private ShadowAlarmManager.ScheduledAlarm receive(String action) {
        // setPackage limits the broadcast to this app's receivers. Idling the main looper runs
        // onReceive before the next scheduled alarm is read, which is null if none was set.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void theAlarmOnTheUpdateWeekdaySetsTomorrowsAlarmAndStartsTheChecks() {
        setToday(Calendar.MONDAY);
        Locale.setDefault(Locale.ENGLISH);
        // On Monday with the English locale, the alarm action must schedule the next alarm from
        // 14:00 tomorrow, in the shifted zone, up to 227 minutes later ((3 * 60 + 47) minutes).
        // That alarm must target AlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = receive(AlarmHelper.alarmAction);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 14);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        long from = tomorrow.getTimeInMillis();
        assertTrue(alarm.getTriggerAtMs() >= from && alarm.getTriggerAtMs() < from + (3 * 60 + 47) * 60 * 1000);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Started services are read in start order: NewMapOrDbService first, then ConfigService.
        assertEquals(NewMapOrDbService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ConfigService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootOnAnotherWeekdayOnlySetsTheAlarm() {
        setToday(Calendar.MONDAY);
        // The same weekday as above but with the ru locale: the boot broadcast still schedules an
        // alarm, yet no service starts.
        Locale.setDefault(new Locale("ru"));
        assertTrue(receive(Intent.ACTION_BOOT_COMPLETED) != null);
        assertNull(shadowOf(app).getNextStartedService());
    }

    private Notification check() {
        // Starts the server and clears earlier notifications, so a leftover one can't pass for a
        // new one. It then runs one start command and waits until the service stops itself. The
        // result is the notification with id 1, or null if none was posted.
        TestSupport.startServer();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        NewMapOrDbService service = Robolectric.buildService(NewMapOrDbService.class,
                new Intent(app, NewMapOrDbService.class)).create().startCommand(0, 1).get();
        TestSupport.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void aMapBuiltOnAnotherDateThanTheServersPostsTheNewMapNotification() throws Exception {
        FileUtils.writeByteArrayToFile(database, OfflineDatabase.bytes());
        // The stored map build date for app 719 differs from the server's, so the new-map
        // notification posts, and its content intent opens SettingsActivity.
        preferences.saveStringPreferences("offline_map_build_date_719", "1600000000");

        Notification notification = check();
        assertEquals(app.getString(R.string.new_offline_map_is_available), shadowOf(notification).getContentTitle());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withTheMapCurrentOnlyAnOlderDatabasePostsTheNewDatabaseNotification() throws Exception {
        FileUtils.writeByteArrayToFile(database, OfflineDatabase.bytes());
        // With this stored map date no notification posts at first. Lowering build_date in the
        // database file's version table then brings the new-database notification.
        preferences.saveStringPreferences("offline_map_build_date_719", "1733011200");
        assertNull(check());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE version SET build_date = ?", new Object[]{1600000000});
        db.close();
        assertEquals(app.getString(R.string.new_version_db_is_available), shadowOf(check()).getContentTitle());
    }

    @Test
    public void configServiceStoresTheServersSettings() {
        TestSupport.startServer();
        Robolectric.buildService(ConfigService.class, new Intent(app, ConfigService.class)).create().startCommand(0, 1);
        // The test waits until admob_number is non-empty, so both settings are compared only after
        // the service has stored them.
        TestSupport.waitUntil(() -> preferences.loadStringPreferences("admob_number").length() > 0);
        assertEquals("ca-app-pub-0000000000000000/1111111111", preferences.loadStringPreferences("admob_number"));
        assertEquals("1", preferences.loadStringPreferences("is_show_ads"));
    }
}
