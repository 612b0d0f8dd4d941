/*
 * Shows an album's images in a ViewPager, one child page per image, opening at imageIndex. The
 * adapter's setPrimaryItem tracks which page is on screen, and updateToolbar then redraws the
 * title and heart from the pager's current item and the loaded favourites. The favourite button
 * sends an add or a delete request depending on whether the current image is in favorites. On
 * success it updates AlbumManager, reloads favorites and redraws the heart. The share button loads
 * the current image as a bitmap with Glide and hands it to ShareChooser.
 */
package com.veltedor.MyAppUI.Photos;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.ShareManager.ShareChooser;
import com.veltedor.MyAppAPI.Managers.ShareManager.SharedItem;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;

/**
 * Pages through an album's images one at a time, starting at imageIndex, with a favourite toggle
 * and a share button for the image on screen.
 */
public class PhotosGallerySwipeImagesFragment extends Fragment {

    /**
     * Must be set before onCreateView, because the adapter's count and pages come from its
     * imageAssets list; its name also starts the shared text.
     */
    public Album album;
    /**
     * Zero-based page shown first, so 2 opens on the third image.
     */
    public int imageIndex;
    /**
     * The member's favourites; they tell whether the image on screen is one of them.
     */
    public Album favorites;

    private View view;
    private Toolbar toolbar;
    private Button favoriteButton;
    private Button shareButton;
    private ViewPager viewPager;
    /**
     * The page last passed to setPrimaryItem; it is null until the first call, so that call has no
     * previous page to switch off.
     */
    private PhotosGallerySingleImageFragment currentFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photos_gallery_swipe_images, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        favoriteButton = view.findViewById(R.id.favoriteButton);
        shareButton = view.findViewById(R.id.shareButton);
        viewPager = view.findViewById(R.id.viewPager);

        favoriteButton.setOnClickListener(favoriteClickListener);
        shareButton.setOnClickListener(shareClickListener);
        // With this behaviour only the page on screen is resumed; the state adapter may drop pages
        // far from the current one and build them again through getItem.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return album.imageAssets.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                PhotosGallerySingleImageFragment fragment = new PhotosGallerySingleImageFragment();
                // A position maps straight to the same index in the album's list.
                fragment.imageAsset = album.imageAssets.get(position);
                return fragment;
            }

            /**
             * Called with the page on screen, which alone loads the full-size image.
             */
            @Override
            public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                super.setPrimaryItem(container, position, object);
                // setPrimaryItem runs on many layout passes, not only on a page change; this check
                // keeps the same page from being switched off and on and the toolbar from being
                // redrawn each time.
                if (object == currentFragment) {
                    return;
                }
                if (currentFragment != null) {
                    currentFragment.setIsCurrentFragment(false);
                }
                // The cast holds because getItem only builds PhotosGallerySingleImageFragment
                // pages.
                currentFragment = (PhotosGallerySingleImageFragment) object;
                currentFragment.setIsCurrentFragment(true);
                updateToolbar();
            }
        });
        // Set after the adapter, so the index is taken against the album's page count.
        viewPager.setCurrentItem(imageIndex);

        applyTheme();

        return view;
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        view.setBackgroundColor(theme.mediumBGColor);
        toolbar.setBackgroundColor(theme.navBarColor);
        toolbar.setTitleTextColor(theme.lightTextColor);
        favoriteButton.setTextColor(theme.lightTextColor);
        shareButton.setTextColor(theme.lightTextColor);
    }

    private ImageAsset currentImageAsset() {
        // The pager's position is also the index into imageAssets, because getItem maps them one
        // to one.
        return album.imageAssets.get(viewPager.getCurrentItem());
    }

    private boolean isFavorite(final ImageAsset imageAsset) {
        return favorites != null && CollectionUtilities.any(favorites.imageAssets, new CollectionUtilities.Predicate<ImageAsset>() {
            @Override
            public boolean evaluate(ImageAsset object) {
                // Images are matched by id, not by object, because favourites come from a separate
                // request. While favorites is null, every image counts as not a favourite.
                return object.id == imageAsset.id;
            }
        });
    }

    /**
     * Shows "3 of 5" and a full heart when the image on screen is a favourite.
     */
    private void updateToolbar() {
        // Adding one turns the zero-based pager position into the number shown.
        toolbar.setTitle((viewPager.getCurrentItem() + 1) + " of " + album.imageAssets.size());
        favoriteButton.setText(isFavorite(currentImageAsset()) ? "\u2665" : "\u2661");
    }

    private final View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ImageAsset imageAsset = currentImageAsset();
            // Taken before the request, so the callback knows which way the change went even if
            // favorites is reloaded in the meantime.
            final boolean wasFavorite = isFavorite(imageAsset);
            ApiServiceCallback<GenericJsonSerializableObject> callback = new ApiServiceCallback<GenericJsonSerializableObject>() {
                @Override
                public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo error) {
                    // On failure nothing changes, and the heart keeps its old state.
                    if (error != null) {
                        return;
                    }
                    if (wasFavorite) {
                        AlbumManager.favoriteDeleted(imageAsset);
                    } else {
                        AlbumManager.favoriteAdded(imageAsset);
                    }
                    // The favourites are read again rather than edited here, so they match
                    // whatever AlbumManager holds.
                    AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
                        @Override
                        public void result(Album response, ApiServiceErrorInfo error) {
                            // If response is null, isFavorite shows every image as not a favourite
                            // until the next reload.
                            favorites = response;
                            updateToolbar();
                        }
                    });
                }
            };
            // The heart picks the request: a full heart removes the image from favourites, and an
            // empty one adds it.
            if (wasFavorite) {
                MembersManager.deleteFavoriteImage(imageAsset.id, callback);
            } else {
                MembersManager.addFavoriteImage(imageAsset.id, callback);
            }
        }
    };

    /**
     * Shares the full-size image with the album name and the image's address as text.
     */
    private final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read at tap time, so the image shared is the one on screen when the button was
            // pressed, even if the user swipes while the bitmap loads.
            final ImageAsset imageAsset = currentImageAsset();
            GlideApp
                    .with(PhotosGallerySwipeImagesFragment.this)
                    .asBitmap()
                    .load(imageAsset.getSourceUrlString())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Sharing happens only once the bitmap arrives; only onResourceReady
                            // is handled, so a failed load shares nothing.
                            ShareChooser.share(new SharedItem(getContext(), StatisticsManager.ContentType.Photo, imageAsset.id,
                                    album.name + " " + imageAsset.getSourceUrlString(), resource));
                        }
                    });
        }
    };
}
