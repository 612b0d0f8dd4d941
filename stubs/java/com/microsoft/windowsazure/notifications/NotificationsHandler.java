/*
 * Stand-in for the notification-hub handler library (GCM era, not served by any registry here):
 * the base class of the app's handler. The hub calls onReceive with each message's extras.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public abstract class NotificationsHandler {
    public void onReceive(Context context, Bundle bundle) {
    }
}
