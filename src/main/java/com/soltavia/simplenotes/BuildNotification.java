/*
 * Posts a notification with a given ID, title and text through one fixed channel, playing a
 * bundled sound. On Android O and later, the channel with its sound, vibration, lights and badge
 * is created before each post. Below O, the same sound and defaults are set on the notification
 * itself, because channels do not exist there.
 */
package com.soltavia.simplenotes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class BuildNotification
{
    private Context ctx;

    private CharSequence name;
    private String CHANNEL_ID;
    private String description;

    public BuildNotification(Context ctx)
    {
        this.ctx = ctx;

        // Every notification shares this channel ID, so the channel settings apply to all of them.
        CHANNEL_ID = "SimpleNotes_KB_CI";
        name = "Notifications";
        description = "Simple Notes Notification Channel";
    }

    public void generateNotification(int notificationID, String title, String text)
    {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationChannel.setDescription(description);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(true);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            notificationChannel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctx.getPackageName() + "/" + R.raw.keysnd_success), audioAttributes);

            // Creating a channel whose ID already exists does not change its sound or importance.
            // After the first call, the system keeps the channel settings it already has.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_EVENT)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setAutoCancel(false);

        Notification notification = notificationBuilder.build();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            notification.sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + ctx.getPackageName() + "/" + R.raw.keysnd_success);
            notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        }

        // Posting again with the same notificationID replaces the earlier notification instead of
        // adding a new one.
        notificationManager.notify(notificationID, notification);
    }
}
