/*
 * Shows an image fitted and centred in the view, with a zoom-and-pan layer on top driven by touch.
 * The scale detector handles pinch, and the gesture detector handles double tap and one-finger
 * drag. Both write to the shared zoomMatrix and scale. updateImageMatrix rebuilds the final matrix
 * as the fit mapping followed by zoomMatrix, and runs again when the bitmap or view size changes.
 */
package com.veltedor.MyAppUI.Extensions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that fits its image and zooms it with pinch and double tap (between 1x and 4x);
 * a zoomed image pans with one finger.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    // The zoom and pan applied on top of the fitted image.
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Zoom relative to the fitted image, kept in step with zoomMatrix and held between 1 and
     * MAX_SCALE.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw through setImageMatrix, which updateImageMatrix
        // supplies.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zoomed in goes back to fit, fit goes to 2x around the tap.
                zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    // The scroll distances run from the new position back to the old one, so they
                    // are negated to move the image with the finger.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    updateImageMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        updateImageMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // A zoomed image keeps the touches, so a swiping parent does not take them.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        return true;
    }

    private void zoom(float factor, float focusX, float focusY) {
        // The product is clamped to 1..4 and only the ratio is applied, so a pinch past a limit
        // stops at it: at scale 3 a factor of 2 gives 4, a postScale of 4/3.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        if (scale == 1f) {
            // Back at scale 1, any leftover pan is dropped so the image returns to its fitted
            // place.
            zoomMatrix.reset();
        }
        updateImageMatrix();
    }

    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        // With no drawable, or before layout, there is nothing to fit; onSizeChanged runs this
        // again once the size is known.
        if (drawable == null || getWidth() == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }
}
