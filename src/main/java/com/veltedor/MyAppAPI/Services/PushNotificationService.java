/*
 * Sends one POST with this device's token and device type to the token registration endpoint, with
 * the third argument set to true like the signed-in service calls. Callers get no signal of
 * success or failure.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;

/**
 * Registers this device's push token with the member; the response and any error are dropped.
 */
public class PushNotificationService {

    /**
     * An empty token unregisters the device.
     */
    public static void registerDevice(String token) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Token", token);
        // The device type is always the Android value of StatisticsManager.DeviceType.
        jsonObject.addProperty("DeviceType", StatisticsManager.DeviceType.Android.getValue());
        String url = ApiConstants.Services.registerAPNSTokenUrl();
        ApiService.apiRequestWithJsonPostData(url, HttpRequestType.POST, jsonObject, true,
                new ApiServiceCallback<GenericJsonSerializableObject>() {
            // Nothing is done with the answer, so a failed registration is neither reported nor
            // retried here.
            @Override
            public void result(GenericJsonSerializableObject resultObject, ApiServiceErrorInfo errorInfo) {

            }
        });
    }
}
