/*
 * Sends HTTP requests to the JSON API on a background AsyncTask and turns the replies into model
 * objects for callbacks. The static entry points check the network, build headers and an
 * ApiRequestInfo, and start a new task. doInBackground writes the body, reads the reply and parses
 * it. onPostExecute then chooses between success, error and token-refresh handling. On a 401,
 * requests wait in the shared retryInfos list while one refresh runs, and are then re-sent with
 * the new token or failed together. Each callback's result type is found by reflection on the
 * callback's generic interface.
 */
package com.veltedor.MyAppAPI.Services;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.ArrayMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Each instance carries one request. An AsyncTask can be executed only once, so every send,
 * including each retry, uses a new ApiService.
 */
class ApiService extends AsyncTask<ApiService.ApiRequestInfo, Void, ApiService.ApiResponseResult> {

    /**
     * Holds everything needed to send, and to re-send, one request. The constructor used decides
     * which one of callback and collectionCallback is set. postData takes precedence over
     * postDataBytes if both are set.
     */
    static class ApiRequestInfo {
        /**
         * This map is changed in place on a 401 retry, where the authorization entry is replaced
         * before the request is sent again.
         */
        ArrayMap<String, String> headers;
        String url;
        HttpRequestType requestType;
        ApiServiceCallback callback;
        ApiServiceCollectionCallback collectionCallback;
        String postData;
        byte[] postDataBytes;
        int timeoutInMs = -1;

        ApiRequestInfo(String url, ArrayMap<String, String> headers, HttpRequestType requestType, ApiServiceCallback callback) {
            this.url = url;
            this.headers = headers;
            this.requestType = requestType;
            this.callback = callback;
        }

        ApiRequestInfo(String url, ArrayMap<String, String> headers, HttpRequestType requestType, ApiServiceCollectionCallback collectionCallback) {
            this.url = url;
            this.headers = headers;
            this.requestType = requestType;
            this.collectionCallback = collectionCallback;
        }
    }

    /**
     * Requests waiting for a token refresh, shared by all tasks. The first entry starts the
     * refresh and later 401s only join the list. onPostExecute and the refresh callback are the
     * only places that read and clear it.
     */
    static List<ApiRequestInfo> retryInfos = new ArrayList<>();

    static <T extends JsonSerializableObject> void apiRequest(String url, HttpRequestType requestType, boolean useBearerToken, ApiServiceCallback<T> callback) {
        apiRequest(url, requestType, useBearerToken, -1, callback);
    }

    /**
     * With no network, the callback runs at once on the calling thread with getNoNetworkError's
     * 500 error, and no task is started.
     */
    static <T extends JsonSerializableObject> void apiRequest(String url, HttpRequestType requestType, boolean useBearerToken, int timeoutInMs, ApiServiceCallback<T> callback) {
        if (!ApiUtilities.isNetworkAvailable()) {
            callback.result(null, getNoNetworkError());
            return;
        }
        // Headers are built here, so the request carries the token that is cached at call time.
        final ApiRequestInfo requestInfo = new ApiRequestInfo(url, getStandardHeaders(useBearerToken), requestType, callback);
        requestInfo.timeoutInMs = timeoutInMs;
        new ApiService().execute(requestInfo);
    }

    static <T extends JsonSerializableCollection> void apiCollectionRequest(String url, HttpRequestType requestType, boolean useBearerToken, ApiServiceCollectionCallback<T> callback) {
        // Like apiRequest, -1 keeps the connection's default connect timeout.
        apiCollectionRequest(url, requestType, useBearerToken, -1, callback);
    }

    static <T extends JsonSerializableCollection> void apiCollectionRequest(String url, HttpRequestType requestType, boolean useBearerToken, int timeoutInMs, ApiServiceCollectionCallback<T> callback) {
        if (!ApiUtilities.isNetworkAvailable()) {
            callback.result(null, getNoNetworkError());
            return;
        }
        // The collection constructor leaves callback null. That makes doInBackground parse an
        // array and onPostExecute build a list.
        final ApiRequestInfo requestInfo = new ApiRequestInfo(url, getStandardHeaders(useBearerToken), requestType, callback);
        requestInfo.timeoutInMs = timeoutInMs;
        new ApiService().execute(requestInfo);
    }

    /**
     * No timeout can be passed here, so timeoutInMs stays -1 and the default applies.
     */
    static <T extends JsonSerializableObject> void apiRequestWithJsonPostData(String url, HttpRequestType requestType, JsonObject postData, boolean useBearerToken, ApiServiceCallback<T> callback) {
        if (!ApiUtilities.isNetworkAvailable()) {
            callback.result(null, getNoNetworkError());
            return;
        }
        final ApiRequestInfo requestInfo = new ApiRequestInfo(url, getStandardHeaders(useBearerToken), requestType, callback);
        // The Gson object is serialized once here, and doInBackground sends the string as UTF-8
        // bytes.
        requestInfo.postData = postData.toString();
        new ApiService().execute(requestInfo);
    }

    static <T extends JsonSerializableObject> void apiRequestWithFormData(String url, HttpRequestType requestType, JsonObject postData, boolean useBearerToken, ApiServiceCallback<T> callback) {
        if (!ApiUtilities.isNetworkAvailable()) {
            callback.result(null, getNoNetworkError());
            return;
        }
        // Builds "a=1&b=2": each pair gets a leading "&", and the first one is cut off below. An
        // empty postData gives an empty string, which is sent as it is.
        String urlParameters = "";
        for (String key : postData.keySet()) {
            String postValue;
            try {
                // Values must be JSON primitives, because getAsString throws on a nested object or
                // array. Every Java platform must support UTF-8, so the fallback to the raw value
                // does not run.
                postValue = URLEncoder.encode(postData.get(key).getAsString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                postValue = postData.get(key).getAsString();
            }
            // Keys are added without encoding. Example: {"a":"x y","b":"1"} builds "&a=x+y&b=1",
            // which is trimmed to "a=x+y&b=1".
            urlParameters += "&" + key + "=" + postValue;
        }
        if (!urlParameters.isEmpty())
            urlParameters = urlParameters.substring(1);
        // Content-Length is the length of the finished parameter string and is fixed before the
        // body is sent.
        final ApiRequestInfo requestInfo = new ApiRequestInfo(url, getFormHeaders(useBearerToken, urlParameters.length()), requestType, callback);
        requestInfo.postData = urlParameters;
        new ApiService().execute(requestInfo);
    }

    /**
     * Unlike the other entry points, this one neither checks the network nor builds headers. The
     * caller supplies every header, and the raw bytes are sent in chunks with progress reported to
     * the callback.
     */
    static <T extends JsonSerializableObject> void apiRequestWithByteArrayPostData(String url, HttpRequestType requestType, ArrayMap<String, String> headers, byte[] postData, ApiServiceCallbackWithProgress<T> callback) {
        final ApiRequestInfo requestInfo = new ApiRequestInfo(url, headers, requestType, callback);
        requestInfo.postDataBytes = postData;
        new ApiService().execute(requestInfo);
    }


    /**
     * Carries the outcome from the background thread to onPostExecute. error always holds the
     * response code, which is 0 after most exceptions. jsonObject is set for object callbacks and
     * for error replies, and jsonArray for collection callbacks.
     */
    class ApiResponseResult {
        JsonObject jsonObject;
        JsonArray jsonArray;
        ApiRequestInfo info;
        ApiServiceErrorInfo error;

        ApiResponseResult(JsonObject jsonObject, JsonArray jsonArray, ApiRequestInfo info, ApiServiceErrorInfo error) {
            this.jsonObject = jsonObject;
            this.jsonArray = jsonArray;
            this.info = info;
            this.error = error;
        }
    }

    /**
     * Runs off the main thread. Only the first ApiRequestInfo is read, since every caller passes
     * exactly one.
     */
    @Override
    protected ApiResponseResult doInBackground(ApiRequestInfo... apiRequestInfo) {
        String url;
        ArrayMap<String, String> headers;
        String method;

        ApiRequestInfo info = apiRequestInfo[0];
        url = info.url;
        headers = info.headers;
        method = info.requestType.toString();

        int responseCode = 0;
        try {

            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod(method);
            // Headers are set before any body is written, because request properties can't be
            // changed once the connection is open.
            for (String key : headers.keySet())
                con.setRequestProperty(key, headers.get(key));

            if (info.postData != null) {
                con.setDoOutput(true);
                byte[] outputInBytes = info.postData.getBytes("UTF-8");
                OutputStream os = con.getOutputStream();
                os.write(outputInBytes);
                os.close();
            } else if (info.postDataBytes != null){
                con.setDoOutput(true);
                // An empty byte array skips the loop, so no progress is reported for it.
                int bytesRemaining = info.postDataBytes.length;
                OutputStream os = con.getOutputStream();
                final int bufferSize = 1024 * 4;
                int readLength = 0;
                // totalBytes is a double, so the division below keeps its fraction until the cast
                // truncates it.
                double totalBytes = info.postDataBytes.length;
                // write in chunks so upload progress can be reported
                while (bytesRemaining > 0) {
                    int length = Math.min(bytesRemaining, bufferSize);
                    os.write(info.postDataBytes, readLength, length);
                    bytesRemaining -= length;
                    readLength += length;
                    if (info.callback instanceof ApiServiceCallbackWithProgress) {
                        // Example: 10,000 bytes are written as 4096, 4096 and 1808, and progress
                        // reports 40, 81 and then 100.
                        int progress = (int)((readLength / totalBytes) * 100);
                        ((ApiServiceCallbackWithProgress)info.callback).progress(progress);
                    }
                }
                os.close();
            }

            // A timeout of 0 or -1 is skipped, which leaves the connection's own default in place.
            if (info.timeoutInMs > 0) {
                con.setConnectTimeout(info.timeoutInMs);
            }
            con.connect();
            // The code is stored before any stream is read, so a failure after this point still
            // has it in the catch below.
            responseCode = con.getResponseCode();

            InputStream in;
            // A 2xx reply is read from the input stream and anything else from the error stream,
            // which can be null when the server sends no body.
            if (responseCode >= 200 && responseCode < 300)
                in = con.getInputStream();
            else
                in = con.getErrorStream();
            // For an error code, the missing stream leaves jsonObject null, so checkErrorResponse
            // in onPostExecute takes its early return.
            if (in == null)
                return new ApiResponseResult(null, null, info, new ApiServiceErrorInfo(responseCode, "", "Unable to get input stream"));

            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder jsonData = new StringBuilder();
            String theLine;
            // readLine drops the line breaks. JSON doesn't need them, so the lines are joined as
            // they are.
            while ((theLine = reader.readLine()) != null) {
                jsonData.append(theLine);
            }
            reader.close();

            JsonObject jsonObject = null;
            // Error bodies are read as an object for collection requests too, so
            // checkErrorResponse finds the server's error text.
            if (info.callback != null || responseCode >= 300) {
                // An empty body becomes an empty object, so a reply with no content still gives a
                // default-constructed model.
                if (jsonData.length() == 0)
                    jsonObject = new JsonObject();
                else {
                    JsonParser parser = new JsonParser();
                    // getAsJsonObject throws if the body is a JSON array or a primitive. The catch
                    // below then turns that into an error result with responseCode 0.
                    jsonObject = parser.parse(jsonData.toString()).getAsJsonObject();
                }
            }

            JsonArray jsonArray = null;
            if (info.collectionCallback != null) {
                // An empty body gives an empty array, so the callback receives an empty list.
                if (jsonData.length() == 0)
                    jsonArray = new JsonArray();
                else {
                    JsonParser parser = new JsonParser();
                    JsonElement json = parser.parse(jsonData.toString());
                    if (json.isJsonArray())
                        jsonArray = json.getAsJsonArray();
                    else {
                        // use the first array-valued property of the wrapping object
                        JsonObject jsonObj = json.getAsJsonObject();
                        // Example: {"Total":2,"Items":[...]} gives the Items array. If no property
                        // is an array, jsonArray stays null and onPostExecute returns an empty
                        // list. A primitive body throws here and goes to the catch.
                        for (String key : jsonObj.keySet()) {
                            if (jsonObj.get(key).isJsonArray()) {
                                jsonArray = jsonObj.get(key).getAsJsonArray();
                                break;
                            }
                        }
                    }
                }
            }
            // Success and HTTP errors both return here with empty strings. checkErrorResponse or
            // the 401 handling fills in the messages later.
            return new ApiResponseResult(jsonObject, jsonArray, info, new ApiServiceErrorInfo(responseCode, "", ""));
        } catch (Exception e) {
            // An exception is reported with responseCode 0, or with the error code that was read
            // before the failure; a 2xx becomes 0, so an unreadable body is never taken for
            // success. Code 0 goes to onPostExecute's final else branch.
            JsonObject jsonObject = new JsonObject();
            // error_description is checked ahead of the other keys, so this body makes
            // checkErrorResponse report the exception message, or the network text when the device
            // is offline.
            if (!ApiUtilities.isNetworkAvailable()) {
                jsonObject.addProperty("error", "");
                jsonObject.addProperty("error_description", "There was a problem. Please check your network connection.");
            } else {
                jsonObject.addProperty("error", "");
                jsonObject.addProperty("error_description", e.getMessage());
            }
            if (responseCode >= 200 && responseCode < 300)
                responseCode = 0;
            return new ApiResponseResult(jsonObject, null, info, new ApiServiceErrorInfo(responseCode, "", ""));
        }
    }

    /**
     * Runs on the main thread, so every callback here and the shared retryInfos list are used from
     * that thread.
     */
    @Override
    protected void onPostExecute(final ApiResponseResult result) {

        try {

            // Only a 401 is treated as an expired token; other 4xx, such as 400 validation
            // errors, keep the server's error text below. A 401 gets "Unauthorized" when the
            // request is retried or failed from the refresh.
            if (result.error.responseCode == 401) {
                // attempt to refresh the access token
                ApiServiceErrorInfo errorInfo = result.error;
                errorInfo.errorMessage = "Unauthorized";
                errorInfo.errorCode = "Unauthorized";
                // A request is queued only when a refresh token is cached or a refresh is already
                // running. Otherwise the 401 falls through and is reported like any other error.
                if (!LocalCacheManager.getRefreshToken().isEmpty() || ApiService.retryInfos.size() > 0) {
                    // try to get the access token again.
                    if (!result.info.url.contains("/token")) {
                        ApiService.retryInfos.add(result.info);
                        // Only the first queued request starts the refresh. Example: three
                        // requests fail with 401; the first one calls LoginManager, and the other
                        // two just join the list.
                        if (ApiService.retryInfos.size() > 1)
                            return;

                        // The refresh uses the cached organization id. Its callback walks the
                        // whole list, including requests that joined after the refresh started.
                        LoginManager.loginWithRefreshToken(LocalCacheManager.getOrganizationId(), new ApiServiceCallback<Member>() {
                            @Override
                            public void result(Member object, ApiServiceErrorInfo error) {
                                for (int i = 0; i < ApiService.retryInfos.size(); i++) {
                                    ApiRequestInfo retryInfo = ApiService.retryInfos.get(i);
                                    // A null Member means the refresh failed. Each queued request
                                    // then gets the Unauthorized error set above, through
                                    // whichever callback it holds.
                                    if (object == null) {
                                        if (retryInfo.callback != null)
                                            retryInfo.callback.result(null, errorInfo);
                                        if (retryInfo.collectionCallback != null)
                                            retryInfo.collectionCallback.result(null, errorInfo);
                                    }
                                    else {
                                        // add the new token to the retry info and try again.
                                        // The request keeps its own headers; only the
                                        // authorization takes the new access token.
                                        retryInfo.headers.put("authorization", "Bearer " + LocalCacheManager.getAccessToken());
                                        // retryInfo still holds its body and callbacks, so the
                                        // resent request reports back to the original caller.
                                        new ApiService().execute(retryInfo);
                                    }
                                }
                                // Clearing happens after all retries are started. Retries that
                                // fail again with 401 start a new refresh cycle, since each one
                                // reaches onPostExecute later.
                                ApiService.retryInfos.clear();
                            }
                        });
                        return;
                    }
                }
            }

            // Codes of 300 and above include any 401 that was not queued. checkErrorResponse takes
            // the message from the error body.
            if (result.error.responseCode >= 300) {
                ApiServiceErrorInfo error = checkErrorResponse(result.jsonObject, result.error.responseCode);
                if (result.info.callback != null)
                    result.info.callback.result(null, error);
                if (result.info.collectionCallback != null)
                    result.info.collectionCallback.result(null, error);
            } else if ((result.error.responseCode >= 200) && (result.error.responseCode < 300)) {
                if (result.info.callback != null) {
                    // Construct the correct type from the generic interface: look at the
                    // signature of ApiServiceCallback<T>, and figure out T at runtime.
                    ParameterizedType myParam = (ParameterizedType)result.info.callback.getClass().getGenericInterfaces()[0];
                    Class<JsonSerializableObject> classType = (Class<JsonSerializableObject>)myParam.getActualTypeArguments()[0];
                    // The model type needs an accessible no-argument constructor. Otherwise
                    // newInstance throws and the catch reports the raw error.
                    JsonSerializableObject obj = classType.newInstance();
                    if (result.jsonObject != null) {
                        obj.deserialize(result.jsonObject);
                    }
                    // On success the error is null.
                    result.info.callback.result(obj, null);
                }
                if (result.info.collectionCallback != null) {
                    ParameterizedType myParam = (ParameterizedType)result.info.collectionCallback.getClass().getGenericInterfaces()[0];
                    Class<JsonSerializableCollection> classType = (Class<JsonSerializableCollection>)myParam.getActualTypeArguments()[0];
                    // The new instance is used only to deserialize the array into the returned
                    // list.
                    JsonSerializableCollection obj = classType.newInstance();
                    List ret = new ArrayList();
                    if (result.jsonArray != null)
                        ret = obj.deserializeCollection(result.jsonArray);
                    result.info.collectionCallback.result(ret, null);
                }
            }
            else {
                // Reached for codes below 200, mainly the 0 set after an exception in
                // doInBackground, whose jsonObject carries the exception text.
                ApiServiceErrorInfo error = checkErrorResponse(result.jsonObject, result.error.responseCode);
                if (result.info.callback != null)
                    result.info.callback.result(null, error);
                if (result.info.collectionCallback != null)
                    result.info.collectionCallback.result(null, error);
            }
        } catch (Exception e) {
            // Any failure above, such as a reflection or deserialize error, reports the raw
            // result.error. For a 2xx reply, that error holds the status code and empty strings.
            if (result.info.callback != null)
                result.info.callback.result(null, result.error);
            if (result.info.collectionCallback != null)
                result.info.collectionCallback.result(null, result.error);
        }
    }

    /**
     * Content-Type is set to JSON even for GET. The token is read from the cache on each call, and
     * the header is left out when no token is wanted or none is cached.
     */
    private static ArrayMap<String, String> getStandardHeaders(boolean useBearerToken) {
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        if (useBearerToken && !LocalCacheManager.getAccessToken().isEmpty()) {
            headers.put("authorization", "Bearer " + LocalCacheManager.getAccessToken());
        }
        return headers;
    }

    /**
     * Like the standard headers, but for URL-encoded bodies, with the body length given up front.
     */
    private static ArrayMap<String, String> getFormHeaders(boolean useBearerToken, int contentLength) {
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Content-Length", Integer.toString(contentLength));
        if (useBearerToken && !LocalCacheManager.getAccessToken().isEmpty()) {
            headers.put("authorization", "Bearer " + LocalCacheManager.getAccessToken());
        }
        return headers;
    }

    /**
     * Takes the first non-empty message in this order: the first ModelState message,
     * error_description, error, Message, message, then the first entry of Errors or Error_1, and
     * last a fixed text. errorCode is read from "error" only when ModelState gave no message.
     * Example: {"error":"invalid_grant","error_description":"Bad password"} gives code
     * invalid_grant and message "Bad password".
     */
    private static ApiServiceErrorInfo checkErrorResponse(JsonObject jsonObject, int responseCode) throws JSONException {

        String errorCode = "";
        String errorMessage = "";
        // A null object means no body was read. The message then stays empty unless the network is
        // down.
        if (jsonObject == null) {
            if (!ApiUtilities.isNetworkAvailable())
                errorMessage = "There was a problem. Please check your network connection.";
            return new ApiServiceErrorInfo(responseCode, errorCode, errorMessage);
        }

        JsonParseHelper jsonHelper = new JsonParseHelper(jsonObject);
        JsonObject modelState = jsonHelper.getAsJsonObject("ModelState");
        if (modelState != null && modelState.entrySet().size() > 0) {
            // this is how we handle ModelState validations. The value is an array, so we grab the first (unwrapped).
            Map.Entry<String, JsonElement> firstItem = modelState.entrySet().iterator().next();
            // Each ModelState value is expected to be a non-empty array, and other shapes throw
            // into onPostExecute's catch. Example: {"ModelState":{"model.Email":["Email is
            // required."]}} gives "Email is required.".
            JsonArray message = (JsonArray)firstItem.getValue();
            errorMessage = message.get(0).getAsString();
        }

        if (errorMessage.isEmpty()) {
            errorCode = jsonHelper.getAsString("error");
            errorMessage = jsonHelper.getAsString("error_description");
        }
        if (errorMessage.isEmpty())
            errorMessage = jsonHelper.getAsString("error");
        if (errorMessage.isEmpty())
            errorMessage = jsonHelper.getAsString("Message");
        if (errorMessage.isEmpty())
            errorMessage = jsonHelper.getAsString("message");
        if (errorMessage.isEmpty()) {
            JsonArray jsonErrors = jsonHelper.getAsArray("Errors");
            // Error_1 is tried only when Errors is absent.
            if (jsonErrors == null) jsonErrors = jsonHelper.getAsArray("Error_1");
            if (jsonErrors != null && jsonErrors.size() > 0) {
                errorMessage = jsonErrors.get(0).getAsString();
            }
        }
        if (errorMessage.isEmpty())
            errorMessage = "Bad Response Code from Server";
        return new ApiServiceErrorInfo(responseCode, errorCode, errorMessage);

    }

    /**
     * Returns code 500 with the network text. Callers pass it straight to their callback without
     * starting a task.
     */
    private static ApiServiceErrorInfo getNoNetworkError() {
        // Lets an open main screen show its no-network alert.
        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("NO_NETWORK"));
        return new ApiServiceErrorInfo(500, "", "There was a problem. Please check your network connection.");
    }

}
