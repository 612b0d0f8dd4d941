package com.veltedor.MyAppUI.CameraAndImageSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.veltedor.MyAppUI.R;

import java.io.File;

/**
 * Asks whether to take a photo or pick from the gallery, runs the system's camera or picker and
 * finishes with RESULT_OK and the image(s): ClipData when several were picked, the data Uri for
 * one, and the action MediaStore.ACTION_IMAGE_CAPTURE for a photo taken.
 * The boolean extra "multipleSelection" lets the gallery pick several.
 */
public class CameraOrImagePickerActivity extends Activity {
    /**
     * Any request code other than CAMERA_REQUEST is handled as a gallery result.
     */
    private static final int CAMERA_REQUEST = 1;
    private static final int GALLERY_REQUEST = 2;
    private static final String PHOTO_URI = "photoUri";

    // Where the camera writes the photo (a FileProvider Uri in the cache's images folder).
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated while the camera or picker runs: their result is still on its way.
        if (savedInstanceState != null) {
            // Without photoUri, the camera's result would come back with null data after the
            // activity was recreated.
            photoUri = savedInstanceState.getParcelable(PHOTO_URI);
            // Skipping the dialog keeps a second chooser from opening over the result that is on
            // its way.
            return;
        }

        new AlertDialog.Builder(this)
                .setItems(new String[] { getString(R.string.take_photo), getString(R.string.choose_from_gallery) },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    takePhoto();
                                } else {
                                    pickImages();
                                }
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a tap outside the dialog ends here, so the caller always gets a
                        // result.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even while still null, before any choice is made.
        outState.putParcelable(PHOTO_URI, photoUri);
    }

    private void takePhoto() {
        File folder = new File(getCacheDir(), "images");
        // An existing folder is fine; the mkdirs result is not checked.
        folder.mkdirs();
        // The timestamp keeps each photo in its own file.
        File photo = new File(folder, "photo_" + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared for this package whose paths cover the
        // cache's images folder, or getUriForFile throws.
        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The camera app needs write access to the content Uri to store the photo.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    private void pickImages() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Defaults to a single image when the extra is absent.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra("multipleSelection", false));
        startActivityForResult(intent, GALLERY_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Intent result;
        if (requestCode == CAMERA_REQUEST) {
            result = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            result.setData(photoUri);
        } else {
            result = new Intent();
            // A gallery result with RESULT_OK is expected to carry data.
            if (data.getClipData() != null) {
                result.setClipData(data.getClipData());
            } else {
                result.setData(data.getData());
            }
        }
        // Passes read access on to the caller, so it can open the FileProvider or picker Uris.
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, result);
        finish();
    }
}
