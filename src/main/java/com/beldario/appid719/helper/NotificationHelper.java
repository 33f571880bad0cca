/*
 * Builds auto-cancelling notifications that start the given activity intent when touched. On
 * Android O and later, each build first registers the caller's channel. createNotification posts
 * the result under one fixed id, so each post replaces the notification shown before it.
 */
package com.beldario.appid719.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.beldario.appid719.R;

/**
 * Builds notifications that open a screen when touched, creating their channel on Android O and
 * later.
 */
public class NotificationHelper {

    /**
     * Calling notify with an id that is already showing updates that notification instead of
     * adding another.
     */
    private static final int UPDATE_NOTIFICATION_ID = 1;

    private final Context context;
    private final NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public Notification getNotification(String title, String text, Intent intent, String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed, but the existing channel keeps
            // the importance it was first created with.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, importance));
        }
        // Every call uses request code 0, and FLAG_UPDATE_CURRENT is set, so an earlier pending
        // intent whose intent differs only in extras receives this call's extras. FLAG_IMMUTABLE
        // stops other apps from changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
    }

    public void createNotification(String title, String text, Intent intent, String channelId, String channelName, int importance) {
        notificationManager.notify(UPDATE_NOTIFICATION_ID, getNotification(title, text, intent, channelId, channelName, importance));
    }
}
