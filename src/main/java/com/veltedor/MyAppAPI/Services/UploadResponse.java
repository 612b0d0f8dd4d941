package com.veltedor.MyAppAPI.Services;

import android.graphics.Bitmap;

/**
 * An uploaded image: the URL it is stored at and the bitmap that was sent, for its size.
 */
public class UploadResponse {
    public String url;
    /**
     * The bitmap itself is kept, not only its size, so callers read width and height from it.
     */
    public Bitmap uploadBitmap;

    public UploadResponse(String url, Bitmap uploadBitmap) {
        this.url = url;
        this.uploadBitmap = uploadBitmap;
    }
}
