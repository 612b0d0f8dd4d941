package com.veltedor.MyAppAPI.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

/**
 * Helpers for content read through a Uri.
 */
public class UrlUtilities {

    /**
     * Turns the bitmap upright as the image's EXIF orientation says; when there is nothing to do or
     * the orientation can't be read, the bitmap comes back unchanged.
     */
    public static Bitmap getRotatedBitmap(Context context, Uri uri, Bitmap bitmap) {
        try {
            int orientation;
            // The stream is closed before rotating. A Uri that cannot be opened throws, and the
            // catch below returns the bitmap unchanged.
            try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
                orientation = new ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }

            int degrees;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                // Normal, the mirrored orientations and unknown values all end here, so mirrored
                // images are not flipped.
                default:
                    return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // A new bitmap is returned; width and height swap for 90 and 270. The original is not
            // recycled, so the caller keeps ownership of it.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            return bitmap;
        }
    }
}
