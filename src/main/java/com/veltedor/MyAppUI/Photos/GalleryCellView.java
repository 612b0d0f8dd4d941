/*
 * A grid cell that shows one image asset, with a progress bar beside the image.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;

public class GalleryCellView extends FrameLayout {

    private ImageAssetImageView imageView;
    private ProgressBar progressBar;

    public GalleryCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child views are looked up only after inflation finishes, so configCell works only on
        // a cell inflated from its layout.
        imageView = findViewById(R.id.imageView);
        progressBar = findViewById(R.id.progressBar);

        applyTheme();
    }

    public void configCell(ImageAsset imageAsset) {
        // Passes the cell's own progress bar along with the asset, so the image view can show
        // loading in this cell.
        imageView.setAsset(imageAsset, 0, progressBar);
    }

    private void applyTheme() {
        // Any color changes go here
    }
}
