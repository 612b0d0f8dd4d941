/*
 * Relays Firebase data messages to listeners inside the app. The text under the "message" key of
 * the data payload is sent as a local broadcast with action PushNotificationReceived, and the text
 * goes in the "body" extra. A message with no data, or with a missing or empty "message" entry, is
 * dropped and nothing is broadcast.
 */
package com.veltedor.MyAppUI.PushNotifications;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.veltedor.MyAppAPI.Utilities.AppContext;

public class MyAppFirebaseMessagingService extends FirebaseMessagingService {
    public static final String PushNotificationReceived = "PushNotificationReceived";
    public static final String NotificationClicked = "push_notification_click_action";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null) return;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            String messageBody = remoteMessage.getData().get("message");
            if (messageBody == null || messageBody.length() == 0) {
                return;
            }

            Intent messageReceived = new Intent(PushNotificationReceived);
            messageReceived.putExtra("body", messageBody);

            // A local broadcast reaches only receivers registered with LocalBroadcastManager in
            // this app's process.
            LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(messageReceived);
        }
    }
}
