package com.veltedor.MyAppUI.Utilities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a phone number, a web address or an email address to the app that handles it.
 */
public class LauncherUtilities {

    public static void callNumber(Activity activity, String phoneNumber) {
        // ACTION_DIAL only fills in the dialer; the user still places the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void openUrl(Activity activity, String url) {
        // Addresses typed without a scheme (e.g. "www.example.com") would open nothing.
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        // startActivity throws ActivityNotFoundException when no app handles the address, and
        // nothing here catches it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void email(Activity activity, String emailAddress) {
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress)));
    }
}
