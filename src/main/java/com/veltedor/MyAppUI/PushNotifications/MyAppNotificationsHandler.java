/*
 * Turns each notification-hub message into a system notification that shows the bundle's "message"
 * text and opens LoginActivity when tapped. onReceive stores the context in ctx before it calls
 * sendNotification, and sendNotification reads that field, so it depends on that order. The
 * notification uses the current theme's accent colour and has the app name as its title.
 */
package com.veltedor.MyAppUI.PushNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Login.LoginActivity;
import com.veltedor.MyAppUI.R;

public class MyAppNotificationsHandler extends NotificationsHandler {
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    Context ctx;

    @Override
    public void onReceive(Context context, Bundle bundle) {
        ctx = context;
        String nhMessage = bundle.getString("message");

        sendNotification(nhMessage);
    }

    private void sendNotification(String msg) {
        Intent intent = new Intent(ctx, LoginActivity.class);
        // If LoginActivity is already in the task, the activities above it are closed and that
        // instance comes to the front, so a second copy does not stack up.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mNotificationManager = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_ONE_SHOT lets this pending intent be used only once.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The theme is read here with no null check, so a current theme must be set before a
        // message arrives.
        ApplicationTheme theme = ThemeManager.currentTheme;

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setColor(theme.accentColor)
                        .setContentTitle(AppContext.appName)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setSound(defaultSoundUri)
                        .setContentText(msg);

        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setContentIntent(contentIntent);
        // The fixed NOTIFICATION_ID means a new notification replaces the one this handler already
        // shows, so two are never listed side by side.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
