package com.veltedor.MyAppAPI.Services;

import android.graphics.Bitmap;
import android.util.ArrayMap;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.io.ByteArrayOutputStream;

/**
 * Uploads images to blob storage through an upload URL that the API signs for each upload.
 */
public class ImageAssetService {

    /**
     * Gets a signed upload URL for name, then PUTs the image to it as a JPEG. On success the
     * callback gets the image's URL (the upload URL without its query) and the bitmap sent.
     */
    public static void uploadImage(final Bitmap image, String name, final ApiServiceCallbackWithProgress<UploadResponse> callback) {
        String url = ApiConstants.Services.getSasTokenUrl(name);
        ApiService.apiRequest(url, HttpRequestType.GET, true, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject sasResponse, ApiServiceErrorInfo error) {
                // Either failure ends here. With no response and no error, the callback gets null
                // for both.
                if (sasResponse == null || error != null) {
                    callback.result(null, error);
                    return;
                }
                // The query string of this URL carries the storage signature.
                final String uploadUrl = new JsonParseHelper(sasResponse.jsonObject).getAsString("Url");

                ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
                // JPEG at quality 90 on a 0 to 100 scale; the whole encoded image is held in
                // memory before sending.
                image.compress(Bitmap.CompressFormat.JPEG, 90, imageStream);

                ArrayMap<String, String> headers = new ArrayMap<>();
                // Azure Blob Storage requires x-ms-blob-type on a blob PUT. BlockBlob stores the
                // body as one blob.
                headers.put("x-ms-blob-type", "BlockBlob");
                headers.put("Content-Type", "image/jpeg");
                ApiService.apiRequestWithByteArrayPostData(uploadUrl, HttpRequestType.PUT, headers, imageStream.toByteArray(), new ApiServiceCallbackWithProgress<GenericJsonSerializableObject>() {
                    @Override
                    public void result(GenericJsonSerializableObject uploadResponse, ApiServiceErrorInfo error) {
                        if (error != null) {
                            callback.result(null, error);
                            return;
                        }
                        // The query is cut off so the signature is not kept:
                        // ".../a.jpg?sv=1&sig=x" gives ".../a.jpg".
                        callback.result(new UploadResponse(uploadUrl.split("\\?")[0], image), null);
                    }

                    @Override
                    public void progress(int percent) {
                        // Progress is reported only for the upload, not for fetching the signed
                        // URL.
                        callback.progress(percent);
                    }
                });
            }
        });
    }
}
