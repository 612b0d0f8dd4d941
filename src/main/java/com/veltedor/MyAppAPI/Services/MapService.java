/*
 * Turns an address into a map position by sending one GET request to the geocoding URL and reading
 * the first result's coordinates from the JSON reply. The reply arrives as a
 * GenericJsonSerializableObject holding the raw JSON, which is then walked by hand down to the
 * latitude and longitude.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

/**
 * Looks up addresses with Google's geocoding service.
 */
public class MapService {

    /**
     * Answers with the position of the first match, or null with an error when there is none.
     */
    public static void getLocationFromAddress(String address, final ApiServiceCallback<LatLng> callback) {
        String url = ApiConstants.Services.geocodeURL(address);
        ApiService.apiRequest(url, HttpRequestType.GET, false, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo error) {
                if (response == null || error != null) {
                    callback.result(null, error);
                    return;
                }
                JsonArray results = new JsonParseHelper(response.jsonObject).getAsArray("results");
                // A reply with no results array, or an empty one, is reported as an error with
                // code 0 rather than as a null position.
                if (results == null || results.size() == 0) {
                    callback.result(null, new ApiServiceErrorInfo(0, "Error", "The address was not found."));
                    return;
                }
                // {"results": [{"geometry": {"location": {"lat": 1.0, "lng": 2.0}}}]}
                JsonObject location = results.get(0).getAsJsonObject().getAsJsonObject("geometry").getAsJsonObject("location");
                callback.result(new LatLng(location.get("lat").getAsDouble(), location.get("lng").getAsDouble()), null);
            }
        });
    }
}
