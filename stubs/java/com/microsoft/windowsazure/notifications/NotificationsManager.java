/*
 * Stand-in for the notification-hub handler library (see NotificationsHandler.java): it keeps the
 * sender id and the handler class it is given. No hub is reached; a message is delivered by
 * creating that class and calling its onReceive, as the hub would.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public class NotificationsManager {
    private static String senderId;
    private static Class<? extends NotificationsHandler> handlerClass;

    public static void handleNotifications(Context context, String gcmSenderId, Class<? extends NotificationsHandler> notificationsHandlerClass) {
        senderId = gcmSenderId;
        handlerClass = notificationsHandlerClass;
    }

    public static Class<? extends NotificationsHandler> getHandlerClass() {
        return handlerClass;
    }
}
