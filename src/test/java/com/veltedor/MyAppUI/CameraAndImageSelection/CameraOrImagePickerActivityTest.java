/*
 * Checks CameraOrImagePickerActivity's round trip. Started with a multipleSelection extra, it
 * shows a dialog whose item 1 launches the gallery and item 0 the camera, then turns the system
 * app's answer into the result its caller receives. The start and choose helpers run Robolectric
 * through setup, the dialog click and the launched intent. Each test then feeds a result back with
 * receiveResult and inspects the activity's result code and intent.
 */
package com.veltedor.MyAppUI.CameraAndImageSelection;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picker hands back what PhotosGalleryFragment and ProfileFragment read: ClipData for several
 * images, the data Uri (no action) for one, the IMAGE_CAPTURE action with the photo's Uri.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraOrImagePickerActivityTest {

    /** Starts the picker, chooses dialog item 0 (camera) or 1 (gallery), returns the system intent it started. */
    private static ShadowActivity.IntentForResult choose(CameraOrImagePickerActivity activity, int item) {
        // Uses the latest alert dialog, so it relies on the dialog having been shown during setup
        // in start.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static CameraOrImagePickerActivity start(boolean multiple) {
        // multipleSelection decides EXTRA_ALLOW_MULTIPLE on the gallery intent, as the first two
        // tests assert.
        Intent intent = new Intent().putExtra("multipleSelection", multiple);
        return Robolectric.buildActivity(CameraOrImagePickerActivity.class, intent).setup().get();
    }

    @Test
    public void severalPickedComeBackAsClipData() {
        CameraOrImagePickerActivity activity = start(true);
        ShadowActivity.IntentForResult started = choose(activity, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // The first item comes from newRawUri and the second is added, so index 1 shows that all
        // items carry over in order.
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://media/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/2")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, picked);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ClipData result = shadowOf(activity).getResultIntent().getClipData();
        assertEquals(2, result.getItemCount());
        assertEquals(Uri.parse("content://media/2"), result.getItemAt(1).getUri());
    }

    @Test
    public void onePickedComesBackAsDataWithoutAction() {
        CameraOrImagePickerActivity activity = start(false);
        ShadowActivity.IntentForResult started = choose(activity, 1);
        // The default of true means a false result proves the extra was set to false, not left
        // out.
        assertFalse(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));

        Intent result = shadowOf(activity).getResultIntent();
        // With no action and no ClipData, readers can tell a single pick apart from the other two
        // cases.
        assertNull(result.getAction());
        assertNull(result.getClipData());
        assertEquals(Uri.parse("content://media/7"), result.getData());
    }

    @Test
    public void photoTakenComesBackWithCaptureActionAndItsUri() {
        CameraOrImagePickerActivity activity = start(false);
        ShadowActivity.IntentForResult started = choose(activity, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content Uri, not a file Uri.
        assertEquals("content", output.getScheme());

        // The camera app writes into EXTRA_OUTPUT and returns no data.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, result.getAction());
        // The returned intent is null, so the result's data must be the very Uri passed in
        // EXTRA_OUTPUT.
        assertEquals(output, result.getData());
    }

    @Test
    public void cancelledPickerCancels() {
        CameraOrImagePickerActivity activity = start(false);
        ShadowActivity.IntentForResult started = choose(activity, 1);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);

        // A cancelled pick still finishes the picker and reports RESULT_CANCELED to the caller.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
