/*
 * Builds and posts a status-bar notification for a message delivered as intent extras, titled with
 * the app's label and opening the given activity when tapped. showNotificationFromIntent posts
 * only when no game instance exists or the game is paused, and then cancels the notification id
 * carried in the extras. postNotification assembles icons, text, sound and defaults and hands the
 * result to the system notification manager.
 */
package com.sellerex.titan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

    public static void showNotificationFromIntent(Context context, Intent intent, Class<?> activityClass) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String text = extras.getString("msg");
            String sound = extras.getString("snd");
            // Bundle.getInt returns 0 when "id" is absent, so cancelNotification is then called
            // with 0.
            int id = extras.getInt("id");
            String userId = extras.getString("userId");
            // A running, unpaused game gets no system notification, but the cancel below still
            // runs.
            if (GameApp.getInstance() == null || GameApp.getInstance().paused) {
                postNotification(context, text, sound, userId, activityClass);
            }
            GameApp.cancelNotification(id);
        }
    }

    public static void postNotification(Context context, String text, String sound, String userId, Class<?> activityClass) {
        String title = "";
        int summaryIconId = 0;
        ApplicationInfo info = context.getApplicationInfo();
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        int labelId = info.labelRes;
        // The title comes from the application's label resource, otherwise from a string resource
        // named app_name, and stays empty when neither exists.
        if (labelId == 0) {
            labelId = resources.getIdentifier("app_name", "string", packageName);
        }

        if (labelId != 0) {
            title = context.getString(labelId);
        }
        int iconId = info.icon;

        Intent openActivityIntent = new Intent(context, activityClass);
        // SINGLE_TOP with CLEAR_TOP brings an existing instance of the activity forward instead of
        // stacking a new one.
        openActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int notificationId;
        if (userId != null && !userId.isEmpty()) {
            openActivityIntent.putExtra("userId", userId);
            // The notification id and the PendingIntent request code both come from this hash.
            // Messages for the same user therefore replace each other; without a user id, every
            // message shares the title's hash and replaces the previous one.
            notificationId = userId.hashCode();
        } else {
            notificationId = title.hashCode();
        }

        PendingIntent openActivityPendingIntent = PendingIntent.getActivity(context, notificationId, openActivityIntent, 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentIntent(openActivityPendingIntent)
                .setSmallIcon(iconId)
                .setGroup(context.getPackageName())
                .setAutoCancel(true);

        try {
            // The launcher icon set above is the fallback small icon; a drawable named
            // ic_notification replaces it when present, and getIdentifier returns 0 rather than
            // throwing when a name is not found.
            int smallIconId = resources.getIdentifier("ic_notification", "drawable", packageName);
            if (smallIconId != 0) {
                notificationBuilder.setSmallIcon(smallIconId);
            }
        } catch (Resources.NotFoundException exception) {
        }
        try {
            // A drawable named ic_icon, when present, is decoded as the large icon.
            summaryIconId = resources.getIdentifier("ic_icon", "drawable", packageName);
            if (summaryIconId != 0) {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, summaryIconId));
            }
        } catch (Resources.NotFoundException exception) {
        }

        if (title != null && !title.isEmpty()) {
            notificationBuilder.setContentTitle(title);
        }
        if (text != null && !text.isEmpty()) {
            notificationBuilder.setContentText(text);
            notificationBuilder.setTicker(text);
            // BigTextStyle lets long messages expand beyond one line.
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }

        if (sound != null && !sound.isEmpty()) {
            notificationBuilder.setSound(Uri.parse(sound));
        }

        Notification notification = notificationBuilder.build();
        // Without a custom sound URI the system default sound is used. Vibration and lights
        // defaults are always added, and auto-cancel is set on both the builder and the flags.
        if (sound == null || sound.isEmpty()) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        notification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            try {
                manager.notify(notificationId, notification);
            } catch (SecurityException exception) {
            } catch (Exception exception) {
                GameApp.debuggerException(exception);
            }
        }
    }
}
