/*
 * Builds the ongoing status-bar notification for the tracing services. On Android 8.0 and later it
 * first creates the low-importance channel the builder must name. Older versions use the builder
 * that takes no channel.
 */
package com.selnetro.covid19_tracker.layout_utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Builds the notification the tracing services show while they run in the foreground.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "tracing_services";

    public static Notification buildNotification(Context context, String text) {
        Notification.Builder builder;
        // From API 26 a notification must belong to a channel. Creating the same channel id again
        // on each call does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Contact tracing", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // setOngoing keeps the notification from being swiped away while the service runs.
        return builder.setContentTitle("Covid19 Tracker")
                .setContentText(text)
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setOngoing(true)
                .build();
    }
}
