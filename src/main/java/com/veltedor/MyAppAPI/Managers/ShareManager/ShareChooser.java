/*
 * Shows a "Share to..." dialog listing the share targets found on the device, then shares the
 * given content on a background thread once a row is tapped. share first rewrites the static
 * package names in SharePackage, using the default SMS app and Gmail when present. It then checks
 * each package by querying the PackageManager for ACTION_SEND handlers and builds the list of
 * dialog labels from the matches. The tapped label, such as "Email" rather than a package name, is
 * handed to ShareableContent.share inside an AsyncTask. SharePackage's fields are shared mutable
 * state, so the rewrite has to happen before the availability checks.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.provider.Telephony;

import com.veltedor.MyAppAPI.Utilities.AppContext;

import java.util.ArrayList;
import java.util.List;

public class ShareChooser {

    public static void share(final ShareableContent shareableContent) {
        // Must run before getCurrentlyAvailablePackages, because the message and email checks read
        // MMS_PACKAGE and EMAIL_PACKAGE, which this call may replace.
        updatePackageNamesWithAvailableSharePackages(shareableContent.getContext());
        final String[] availablePackages = getCurrentlyAvailablePackages(shareableContent);
        AlertDialog.Builder builder = new AlertDialog.Builder(shareableContent.getContext());
        builder.setTitle("Share to...");
        // The dialog rows are the label strings themselves, so which indexes the same array and
        // the label handed on always matches the tapped row.
        builder.setItems(availablePackages, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The share gets AppContext.context rather than the dialog's context, and receives
                // the label text, e.g. "Twitter", not a package name.
                new ShareContent(AppContext.context, shareableContent, availablePackages[which]).execute();
            }
        });

        builder.create().show();
    }

    private static void updatePackageNamesWithAvailableSharePackages(Context context) {
        // getDefaultSmsPackage can return null, and only a non-empty name replaces the stock
        // messaging package.
        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
        if (defaultSmsPackageName != null && !defaultSmsPackageName.isEmpty()) {
            SharePackage.MMS_PACKAGE = defaultSmsPackageName;
        }

        // When Gmail answers a send intent, later email checks probe Gmail's package instead of
        // the stock mail app.
        if (isGmailAvailable(context)) {
            SharePackage.EMAIL_PACKAGE = SharePackage.GMAIL_PACKAGE;
        }
    }

    /**
     * Holds the dialog labels (MMS, EMAIL, TWITTER, PHOTO_GALLERY) and the package names that are
     * probed. The fields are static and non-final so the package names can be overwritten at share
     * time.
     */
    static class SharePackage {
        static String MMS = "Message";
        static String EMAIL = "Email";
        static String GMAIL_PACKAGE = "com.google.android.gm";
        static String TWITTER = "Twitter";
        static String PHOTO_GALLERY = "Photos";

        static String MMS_PACKAGE = "com.android.mms";
        static String EMAIL_PACKAGE = "com.android.email";
        static String TWITTER_PACKAGE = "com.twitter.android";
        static String PHOTO_GALLERY_PACKAGE = "com.veltedor.photogallery";

        private SharePackage() { }
    }

    /**
     * Labels are added in a fixed order: Message, Email, Twitter, Photos. Photos depends only on
     * the content's own flag, not on any installed package.
     */
    private static String[] getCurrentlyAvailablePackages(ShareableContent content) {
        List<String> availablePackages = new ArrayList<>();

        if (isMessageAvailable(content.getContext())) {
            availablePackages.add(SharePackage.MMS);
        }
        // Either check adds a single "Email" row. After the Gmail substitution, both checks probe
        // the same package.
        if (isMailAvailable(content.getContext()) || isGmailAvailable(content.getContext())) {
            availablePackages.add(SharePackage.EMAIL);
        }
        if (isTwitterAvailable(content.getContext())) {
            availablePackages.add(SharePackage.TWITTER);
        }
        if (content.isShareableToPhotoGallery()) {
            availablePackages.add(SharePackage.PHOTO_GALLERY);
        }
        return availablePackages.toArray(new String[availablePackages.size()]);
    }
    
    /* Utility */
    private static boolean isMessageAvailable(Context context) { return isPackageAvailable(context, SharePackage.MMS_PACKAGE ); }
    private static boolean isMailAvailable(Context context) { return isPackageAvailable(context, SharePackage.EMAIL_PACKAGE ); }
    private static boolean isGmailAvailable(Context context) { return isPackageAvailable(context, SharePackage.GMAIL_PACKAGE ); }
    private static boolean isTwitterAvailable(Context context) { return isPackageAvailable(context, SharePackage.TWITTER_PACKAGE ); }
    private static boolean isPhotoGalleryAvailable(Context context) { return isPackageAvailable(context, SharePackage.PHOTO_GALLERY_PACKAGE ); }
    /**
     * Builds an ACTION_SEND query typed image/jpeg for the photo gallery package and text/plain
     * for every other package, then scans all matching activities. A match is a substring test, so
     * any resolved package name that contains the probed name counts as available.
     */
    private static boolean isPackageAvailable(Context context, String packageName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(packageName.equals(SharePackage.PHOTO_GALLERY_PACKAGE) ? "image/jpeg" : "text/plain");
        // The query intent carries only the action and the MIME type, with no data or extras, so
        // it matches every activity that accepts that type.
        Intent testIntent = new Intent(shareIntent.getAction());
        testIntent.setType(shareIntent.getType());

        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(testIntent, 0);
        for (ResolveInfo resolveInfo : activities) {
            String result = resolveInfo.activityInfo.packageName;
            if (result.contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An AsyncTask whose doInBackground ignores its params and calls share with the label stored
     * at construction.
     */
    private static class ShareContent extends AsyncTask<String, Void, Void> {
        private Context context;
        private ShareableContent shareableContent;
        private String sharePackage;

        ShareContent(Context context, ShareableContent shareableContent, String sharePackage) {
            this.context = context;
            this.shareableContent = shareableContent;
            this.sharePackage = sharePackage;
        }

        @Override
        protected Void doInBackground(String... params) {
            // This runs on AsyncTask's worker thread, not the main thread.
            shareableContent.share(this.sharePackage);
            return null;
        }
    }
}
