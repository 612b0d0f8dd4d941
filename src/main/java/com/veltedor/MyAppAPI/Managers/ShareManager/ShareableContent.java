package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

/**
 * Something ShareChooser can offer to share; share runs on a background thread.
 */
public abstract class ShareableContent {
    /**
     * This is the context that share uses to start activities and reach content providers.
     */
    public abstract Context getContext();

    public abstract boolean isShareableToPhotoGallery();

    /**
     * shareTargetLabel is the label picked in the dialog: "Message", "Email", "Twitter" or
     * "Photos".
     */
    public abstract void share(String shareTargetLabel);
}
