/*
 * Keeps one in-memory copy of the favorites album, which is the album fetched with id -1, and
 * keeps it in step as favorites are added or removed locally. getAlbumDetails fills that cache
 * when it is asked for -1. getFavorites answers from the cache when it is present; otherwise it
 * fetches from AlbumService directly, and that fetch does not fill the cache. favoriteAdded and
 * favoriteDeleted change only the cached copy, and they do nothing until the cache exists.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Services.AlbumService;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumManager {
    /**
     * Null until getAlbumDetails(-1, ...) completes; nothing in this class sets it back to null.
     */
    private static Album favorites;

    //
    // Get Favorites
    //
    public static void getFavorites(final ApiServiceCallback<Album> callback) {
        if (favorites != null) {
            callback.result(favorites, null);
            return;
        }
        AlbumService.getAlbumDetails(-1, callback);
    }

    public static void favoriteAdded(ImageAsset imageAsset) {
        if (favorites == null) {
            return;
        }
        if (favorites.imageAssets == null) {
            favorites.imageAssets = new ArrayList<ImageAsset>();
        }
        favorites.imageAssets.add(imageAsset);
        // Keeps the list ordered by createdOn, oldest first, so the new asset takes its place by
        // date rather than staying at the end.
        Collections.sort(favorites.imageAssets,
                new Comparator<ImageAsset>() {
                    @Override
                    public int compare(ImageAsset o1, ImageAsset o2) {
                        return o1.createdOn.compareTo(o2.createdOn);
                    }
                }
        );

        // Only Image and Video assets move a counter; any other asset type changes the list but
        // neither count.
        if (imageAsset.assetType == ImageAsset.MediaAssetType.Image) {
            favorites.photoCount++;
        } else if (imageAsset.assetType == ImageAsset.MediaAssetType.Video) {
            favorites.videoCount++;
        }
    }

    public static void favoriteDeleted(final ImageAsset imageAsset) {
        if (favorites == null) {
            return;
        }
        if (favorites.imageAssets == null) {
            favorites.imageAssets = new ArrayList<ImageAsset>();
        }
        // Matches by id rather than by object identity, so a different instance of the same asset
        // is still found.
        CollectionUtilities.remove(favorites.imageAssets,
                new CollectionUtilities.Predicate<ImageAsset>() {
                    @Override
                    public boolean evaluate(ImageAsset object) {
                        return object.id == imageAsset.id;
                    }
                }
        );
        Collections.sort(favorites.imageAssets,
                new Comparator<ImageAsset>() {
                    @Override
                    public int compare(ImageAsset o1, ImageAsset o2) {
                        return o1.createdOn.compareTo(o2.createdOn);
                    }
                }
        );

        if (imageAsset.assetType == ImageAsset.MediaAssetType.Image) {
            favorites.photoCount--;
        } else if (imageAsset.assetType == ImageAsset.MediaAssetType.Video) {
            favorites.videoCount--;
        }
    }

    //
    // Get Album Details
    //
    public static void getAlbumDetails(final int albumId, final ApiServiceCallback<Album> callback) {
        AlbumService.getAlbumDetails(albumId, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album album, ApiServiceErrorInfo error) {
                // Caches a new Album built from the result rather than the result itself; the
                // caller still receives the original album.
                if (albumId == -1) {
                    favorites = new Album(album);
                }

                callback.result(album, error);
            }
        });
    }

    //
    // Add Image
    //
    public static void addImage(String imageUrl, int width, int height, final Album album, final  ApiServiceCallback<Album> callback) {
        // Needs a non-null album whose imageAssets list is non-null. On success the returned asset
        // is appended to that list. The callback always gets the same album together with any
        // error, even when the add failed.
        AlbumService.addImage(imageUrl, width, height, album.id, new ApiServiceCallback<ImageAsset>() {
            @Override
            public void result(ImageAsset object, ApiServiceErrorInfo error) {
                if (object != null) {
                    album.imageAssets.add(object);
                }
                callback.result(album, error);
            }
        });
    }
}
