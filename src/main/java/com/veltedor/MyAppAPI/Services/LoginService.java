/*
 * Builds the login, registration, password-reset and version-check requests and sends them through
 * ApiService as JSON POSTs or a GET. The three login methods differ only in grant type and
 * credential fields. All of them go through handleLogin, which posts without a bearer token, reads
 * Token and RefreshToken from the reply, decodes the access token's claims and gives the caller a
 * LoginResponse holding a Member. Registration and reset pass their raw reply to the caller as a
 * GenericJsonSerializableObject.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CheckVersionModel;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.JWT;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

public class LoginService {



    /**
     * Sends the cached access token if one exists.
     */
    public static void checkVersion(ApiServiceCallback<CheckVersionModel> callback) {
        String url = ApiConstants.Services.checkVersionUrl();
        ApiService.apiRequest(url, HttpRequestType.GET, true, callback);
    }


    /**
     * An organizationId of 0 leaves the field out of the body, and any other value is sent as
     * given.
     */
    public static void login(String email, String password, int organizationId, ApiServiceCallback<LoginResponse> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("grantType", "password");
        data.addProperty("username", email);
        data.addProperty("password", password);
        data.addProperty("tenantId", AppContext.tenantId);
        if (organizationId != 0)
            data.addProperty("organizationId", organizationId);
        handleLogin(data, callback);
    }

    /**
     * Unlike the password and Facebook grants, a refresh-token login sends no tenantId.
     */
    public static void loginWithRefreshToken(String refreshToken, int organizationId, ApiServiceCallback<LoginResponse> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("grantType", "refresh_token");
        data.addProperty("refreshToken", refreshToken);
        if (organizationId != 0)
            data.addProperty("organizationId", organizationId);
        handleLogin(data, callback);
    }

    public static void loginWithFacebook(String facebookAccessToken, int organizationId, ApiServiceCallback<LoginResponse> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("grantType", "facebook_token");
        data.addProperty("facebookToken", facebookAccessToken);
        data.addProperty("tenantId", AppContext.tenantId);
        if (organizationId != 0)
            data.addProperty("organizationId", organizationId);
        handleLogin(data, callback);
    }

    /**
     * The anonymous callback names GenericJsonSerializableObject as its type argument, which
     * ApiService reads by reflection to build the reply object. The raw JSON is then taken apart
     * here.
     */
    private static void handleLogin(JsonObject data, final ApiServiceCallback<LoginResponse> callback) {
        String url = ApiConstants.Services.loginUserUrl();
        ApiService.apiRequestWithJsonPostData(url, HttpRequestType.POST, data, false, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject user, ApiServiceErrorInfo error) {
                // On failure the caller gets an empty LoginResponse, with organization id 0 and no
                // member, together with the error.
                if (user == null || error != null) {
                    callback.result(new LoginResponse(0, null), error);
                    return;
                }
                JsonParseHelper jsonParser = new JsonParseHelper(user.jsonObject);
                String accessToken = jsonParser.getAsString("Token");
                String refreshToken = jsonParser.getAsString("RefreshToken");
                try {
                    // The access token's claims come from JWT.GetJwtJson, and the OrganizationId
                    // claim is read from them. A missing claim gives 0.
                    JsonObject jwt = JWT.GetJwtJson(accessToken);
                    Member member = new Member(jwt, accessToken, refreshToken);
                    callback.result(new LoginResponse((jwt.get("OrganizationId") == null ? 0 : jwt.get("OrganizationId").getAsInt()), member), null);
                } catch (Exception e) {
                    callback.result(null, new ApiServiceErrorInfo(0, "Error", "Unexpected response from login."));
                }
            }
        });
    }

    /**
     * Sends no bearer token, and the raw reply is passed back as a GenericJsonSerializableObject.
     */
    public static void registerUser(String email, String password, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("Email", email);
        data.addProperty("Password", password);
        data.addProperty("TenantId", AppContext.tenantId);
        String url = ApiConstants.Services.registerUserUrl();
        ApiService.apiRequestWithJsonPostData(url, HttpRequestType.POST, data, false, callback);
    }

    /**
     * Posts the same fields as registerUser, plus the profile fields and the authorization code,
     * with no bearer token.
     */
    public static void registerAndAddUser(String email, String firstName, String lastName, String phoneNumber, String password, String authorizationCode, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        String url = ApiConstants.Services.registerAndAddUserUrl();
        JsonObject data = new JsonObject();
        data.addProperty("Email", email);
        data.addProperty("FirstName", firstName);
        data.addProperty("LastName", lastName);
        data.addProperty("PhoneNumber", phoneNumber);
        data.addProperty("Password", password);
        data.addProperty("TenantId", AppContext.tenantId);
        data.addProperty("AuthorizationCode", authorizationCode);
        ApiService.apiRequestWithJsonPostData(url, HttpRequestType.POST, data, false, callback);
    }

    /**
     * Posts the email as username along with the tenant id, and sends no bearer token.
     */
    public static void forgotPassword(String email, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("username", email);
        data.addProperty("tenantId", AppContext.tenantId);
        String url = ApiConstants.Services.forgotPasswordUrl();
        ApiService.apiRequestWithJsonPostData(url, HttpRequestType.POST, data, false, callback);
    }
}
