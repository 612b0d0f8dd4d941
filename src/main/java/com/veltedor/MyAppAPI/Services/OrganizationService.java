/*
 * Builds each endpoint URL from ApiConstants and hands it to ApiService together with the caller's
 * callback. Single objects go through apiRequest and lists through apiCollectionRequest, and
 * results reach the caller only through those callbacks. allowsAuthorizationCode is the one method
 * that puts its own callback in between, so that it can turn the raw JSON body into a Boolean. The
 * two tenant calls read AppContext.tenantId, so it must be set before either runs.
 */
package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.Link;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.OrganizationTheme;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.SponsorCategory;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

/**
 * Static wrappers for the tenant and organization endpoints; the two tenant calls run before
 * login, so they name the tenant in the query instead of sending a bearer token.
 */
public class OrganizationService {

    public static void getTenantTheme(ApiServiceCallback<OrganizationTheme> callback) {
        // The tenant id is concatenated as it stands, with no URL encoding; if it is null the
        // query becomes "tenantId=null".
        String url = ApiConstants.Services.getTenantThemeUrl() + "?tenantId=" + AppContext.tenantId;
        ApiService.apiRequest(url, HttpRequestType.GET, false, callback);
    }

    /**
     * Answers false, never null, when the request fails, with the error passed on.
     */
    public static void allowsAuthorizationCode(final ApiServiceCallback<Boolean> callback) {
        String url = ApiConstants.Services.authorizationCodeTenant() + "?tenantId=" + AppContext.tenantId;
        // The request is typed as GenericJsonSerializableObject so the raw JSON body comes back
        // here to be read by hand.
        ApiService.apiRequest(url, HttpRequestType.GET, false, new ApiServiceCallback<GenericJsonSerializableObject>() {
            // A missing "Result" key and any text other than "true" both end as false: getAsString
            // gives "" for a missing key, and Boolean.parseBoolean("") is false, while "TRUE" in
            // any case gives true.
            @Override
            public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo error) {
                // Either no body or an error is reported as false, so the caller must check the
                // error to tell "not allowed" from "request failed".
                if (response == null || error != null) {
                    callback.result(false, error);
                    return;
                }
                // The body is {"Result": true|false}.
                callback.result(Boolean.parseBoolean(new JsonParseHelper(response.jsonObject).getAsString("Result")), null);
            }
        });
    }

    /**
     * This and every call below pass true as the third argument, the opposite of the two tenant
     * calls above.
     */
    public static void getProduct(ApiServiceCallback<Product> callback) {
        String url = ApiConstants.Services.productUrl();
        ApiService.apiRequest(url, HttpRequestType.GET, true, callback);
    }

    public static void getLinks(ApiServiceCollectionCallback<Link> callback) {
        String url = ApiConstants.Services.linksUrl();
        ApiService.apiCollectionRequest(url, HttpRequestType.GET, true, callback);
    }

    public static void getOrganizations(ApiServiceCollectionCallback<Organization> callback) {
        String url = ApiConstants.Services.organizationsUrl();
        ApiService.apiCollectionRequest(url, HttpRequestType.GET, true, callback);
    }

    /**
     * The current organization is the one named in the bearer token.
     */
    public static void getOrganization(ApiServiceCallback<Organization> callback) {
        String url = ApiConstants.Services.organizationUrl();
        ApiService.apiRequest(url, HttpRequestType.GET, true, callback);
    }

    public static void getDepartments(ApiServiceCollectionCallback<Department> callback) {
        String url = ApiConstants.Services.departmentsUrl();
        ApiService.apiCollectionRequest(url, HttpRequestType.GET, true, callback);
    }

    public static void getMembers(ApiServiceCollectionCallback<Member> callback) {
        String url = ApiConstants.Services.organizationMembersUrl();
        ApiService.apiCollectionRequest(url, HttpRequestType.GET, true, callback);
    }

    public static void getSponsorCategories(ApiServiceCollectionCallback<SponsorCategory> callback) {
        String url = ApiConstants.Services.sponsorCategoriesUrl();
        ApiService.apiCollectionRequest(url, HttpRequestType.GET, true, callback);
    }

    /**
     * The top-level albums of the current organization, each with its child albums.
     */
    public static void getAlbums(ApiServiceCollectionCallback<Album> callback) {
        // The album list is read from the organization images URL.
        String url = ApiConstants.Services.organizationImagesUrl();
        ApiService.apiCollectionRequest(url, HttpRequestType.GET, true, callback);
    }
}
