/*
 * Sends one usage event to the user-actions endpoint as a POST whose reply is ignored. The body
 * holds the action type, an optional id and optional key/value pairs packed into a hand-built JSON
 * string. The callback given to ApiService has an empty body, so the caller never learns of a
 * success or an error.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;

public class StatisticsService {

    public static void logEvent(StatisticsManager.ActionType actionType, int additionalDataId, String ... additionalData) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ActionType", actionType.getValue());
        // -1 means "no id", so that value can never be logged as an id.
        if (additionalDataId != -1)
            jsonObject.addProperty("AdditionalDataId", additionalDataId);
        // The arguments are read as key, value pairs, and a lone trailing argument has no partner
        // and is dropped. For example, ("a","b","c") runs the loop once, for i = 0, and yields
        // {"a":"b"}.
        if (additionalData != null && additionalData.length >= 2) {
            String additionalDataJson = "{";
            for (int i = 0; i < additionalData.length - 1; i += 2) {
                additionalDataJson += "\"" + escapeJson(additionalData[i]) + "\":\"" + escapeJson(additionalData[i + 1]) + "\", ";
            }
            // Cuts the trailing ", " left by the last pair before closing the brace. The length >=
            // 2 check above guarantees at least one pair, so there is always something to cut.
            additionalDataJson = additionalDataJson.substring(0, additionalDataJson.length() - 2) + "}";
            // The object is added as a string property, so it arrives as escaped JSON text inside
            // the body rather than as a nested object.
            jsonObject.addProperty("AdditionalDataJson", additionalDataJson);
        }
        String url = ApiConstants.Services.userActionsUrl();
        ApiService.apiRequestWithJsonPostData(url, HttpRequestType.POST, jsonObject, true,
                new ApiServiceCallback<JsonSerializableObject>() {
            @Override
            public void result(JsonSerializableObject resultObject, ApiServiceErrorInfo errorInfo) {

            }
        });
    }

    // Escapes backslashes and quotes so the value stays inside its JSON string literal.
    private static String escapeJson(String value) {
        // String.valueOf turns a null argument into the text "null" instead of throwing.
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
