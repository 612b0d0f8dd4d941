package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Utilities.AppContext;

/**
 * A news item or a photo to share: its text, and its image when it can go to the photo gallery.
 * Each target gets its own send intent, and the share is counted as ContentShared.
 */
public class SharedItem extends ShareableContent {
    private Context context;
    private StatisticsManager.ContentType contentType;
    private int contentId;
    private String text;
    private Bitmap image;

    public SharedItem(Context context, StatisticsManager.ContentType contentType, int contentId, String text, Bitmap image) {
        this.context = context;
        this.contentType = contentType;
        this.contentId = contentId;
        this.text = text;
        this.image = image;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean isShareableToPhotoGallery() {
        // Photos needs the image, so it is offered only when one is set.
        return image != null;
    }

    @Override
    public void share(String shareTargetLabel) {
        if (shareTargetLabel.equals(ShareChooser.SharePackage.PHOTO_GALLERY)) {
            // The text serves as both the image's title and its description.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), image, text, text);
        }
        else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The other targets get only the text, never the image.
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (shareTargetLabel.equals(ShareChooser.SharePackage.EMAIL)) {
                // setPackage limits the intent to that app; if the app is not installed,
                // startActivity throws.
                intent.setPackage(ShareChooser.SharePackage.EMAIL_PACKAGE);
                intent.putExtra(Intent.EXTRA_SUBJECT, AppContext.appName);
            }
            else if (shareTargetLabel.equals(ShareChooser.SharePackage.TWITTER)) {
                intent.setPackage(ShareChooser.SharePackage.TWITTER_PACKAGE);
            }
            else {
                // Any other label, "Message" included, goes to the MMS package.
                intent.setPackage(ShareChooser.SharePackage.MMS_PACKAGE);
            }
            // This runs off the UI thread and the context may be the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        // The share is logged for every target, Photos included, after it has been handed off.
        StatisticsManager.logEvent(StatisticsManager.ActionType.ContentShared, contentId,
                "ShareToType", String.valueOf(StatisticsManager.ShareToType.ShareToTypeFromString(shareTargetLabel).getValue()),
                "ContentType", String.valueOf(contentType.getValue()));
    }
}
