/*
 * Loads ImageAsset images through Glide in two ways. setAsset fills this view with a sized or
 * source image and shows the caller's progress bar until the load ends. The static
 * loadAssetIntoCircularView fills any ImageView with a circle-cropped source image, or shows an
 * initials label when there is no asset. Neither method keeps state between calls.
 */
package com.veltedor.MyAppUI.Extensions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.Utilities.GlideApp;

/**
 * An ImageView that loads an ImageAsset's image with Glide.
 */
public class ImageAssetImageView extends AppCompatImageView {

    public ImageAssetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads the asset at size x size, or its source image when size is 0; the progress bar shows
     * until the load ends either way.
     */
    public void setAsset(ImageAsset asset, int size, final ProgressBar progressBar) {
        // Size 0 picks the source URL; any other size asks for a square image, so 120 requests 120
        // by 120.
        String url = size == 0 ? asset.getSourceUrlString() : asset.getAbsoluteUrlString(size, size);
        progressBar.setVisibility(View.VISIBLE);
        GlideApp.with(getContext())
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false leaves the failure to Glide's own handling; the listener
                        // only hides the progress bar.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on and set the drawable into this view as
                        // usual.
                        return false;
                    }
                })
                .into(this);
    }

    /**
     * Shows the asset cropped to a circle, or the initials when there is no asset.
     */
    public static void loadAssetIntoCircularView(ImageView imageView, ImageAsset asset, TextView initialsView, String initials) {
        // The initials are set even when an image follows, so the label already holds the right
        // text whenever it is shown.
        initialsView.setText(initials);
        if (asset == null) {
            // Clearing the drawable keeps an image from an earlier call on the same view from
            // showing behind the initials.
            imageView.setImageDrawable(null);
            initialsView.setVisibility(View.VISIBLE);
            return;
        }
        // INVISIBLE rather than GONE keeps the label's space in the layout while the image shows.
        initialsView.setVisibility(View.INVISIBLE);
        GlideApp.with(imageView.getContext())
                .load(asset.getSourceUrlString())
                .circleCrop()
                .into(imageView);
    }
}
