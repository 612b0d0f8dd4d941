/*
 * Builds album API calls and hands them to ApiService, which runs each request in the background
 * and passes the parsed Album or ImageAsset to the callback. Both calls send the access token when
 * one is cached.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ImageAsset;

public class AlbumService {


    public static void getAlbumDetails(int albumId, ApiServiceCallback<Album> callback) {
        String url = ApiConstants.Services.albumURL(albumId);
        ApiService.apiRequest(url, HttpRequestType.GET, true, callback);
    }

    public static void addImage(String imageUrl, int width, int height, int albumId, ApiServiceCallback<ImageAsset> callback) {

        // The image is sent as a JSON body, and its AssetType marks the new media as an image.
        JsonObject data = new JsonObject();
        data.addProperty("AssetType", ImageAsset.MediaAssetType.Image.getValue());
        data.addProperty("Url", imageUrl);
        data.addProperty("Width", width);
        data.addProperty("Height", height);

        String url = ApiConstants.Services.albumAddMediaUrl(albumId);
        ApiService.apiRequestWithJsonPostData(url, HttpRequestType.POST, data, true, callback);
    }
}
