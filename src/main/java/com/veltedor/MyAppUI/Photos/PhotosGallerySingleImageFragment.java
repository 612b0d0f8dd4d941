/*
 * Shows one image asset as a zoomable image; for a video it also shows a play button that opens
 * the media URL in another app. The caller sets imageAsset before the view is created.
 * setIsCurrentFragment switches between a 300×300 image URL and the source URL, and loads the
 * image again if the view already exists.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.Extensions.TouchImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;

public class PhotosGallerySingleImageFragment extends Fragment {

    /**
     * Must be set before onCreateView, which reads its type and URLs.
     */
    public ImageAsset imageAsset;

    private TouchImageView imageView;
    private View view;
    WebView webView;
    private boolean isCurrentFragment = false;

    /**
     * Returns early when the flag is unchanged, so no needless reload happens. Before the view
     * exists it only stores the flag, which onCreateView then uses for its first load.
     */
    public void setIsCurrentFragment(boolean isCurrentFragment) {
        if (this.isCurrentFragment == isCurrentFragment) {
            return;
        }
        this.isCurrentFragment = isCurrentFragment;

        if (imageView != null) {
            loadImageAssetIntoImageView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photos_gallery_single_image, container, false);

        // load up the asset
        imageView = view.findViewById(R.id.imageView);
        Button playVideoButton = view.findViewById(R.id.playVideoButton);
        webView = view.findViewById(R.id.webView);

        // Everything starts hidden; then only the image is shown, and the play button only for
        // video assets.
        imageView.setVisibility(View.INVISIBLE);
        playVideoButton.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);

        imageView.setVisibility(View.VISIBLE);
        loadImageAssetIntoImageView();
        if (imageAsset.assetType == ImageAsset.MediaAssetType.Video) {
            playVideoButton.setVisibility(View.VISIBLE);
            playVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ACTION_VIEW with the parsed media URL lets the system pick an app that can
                    // play it.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(imageAsset.mediaUrl)));
                }
            });
        }

        applyTheme();

        return view;
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        view.setBackgroundColor(theme.mediumBGColor);
        imageView.setBackgroundColor(theme.mediumBGColor);
    }

    private void loadImageAssetIntoImageView() {
        String imageUrl = "";
        // The current page loads the source image; other pages load the smaller 300×300 version.
        if (isCurrentFragment) {
            imageUrl = imageAsset.getSourceUrlString();
        } else {
            imageUrl = imageAsset.getAbsoluteUrlString(300, 300);
        }

        // Glide decodes the image to a bitmap, and the target sets it directly on the image view
        // once it is ready.
        GlideApp
                .with(getContext())
                .asBitmap()
                .load(imageUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                    }
                });
    }
}
