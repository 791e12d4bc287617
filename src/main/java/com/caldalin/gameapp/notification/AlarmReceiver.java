/*
 * Builds and posts the notification for an alarm broadcast, reading its ID, title and text from
 * the intent's extras. On Android 8 and later it first creates the channel it posts to. A tap
 * opens AppActivity and removes the notification.
 */
package com.caldalin.gameapp.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.caldalin.gameapp.AppActivity;
import com.caldalin.gameapp.R;

/**
 * Shows the notification that LocalNotificationManager scheduled, when its alarm fires. Tapping
 * it opens the game.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "game";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Used both as the notification ID and as the pending intent's request code; a missing
        // extra gives 0.
        int id = intent.getIntExtra("notificationID", 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating the same channel ID on each alarm keeps a single channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = new Intent(context, AppActivity.class);
        PendingIntent openIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(intent.getStringExtra("notificationTitle"))
                .setContentText(intent.getStringExtra("notificationContent"))
                .setContentIntent(openIntent)
                .setAutoCancel(true);
        // A notification with the same ID replaces the one already shown.
        manager.notify(id, builder.build());
    }
}
