/*
 * Static wrappers that turn member-profile operations into REST calls. Each method takes its
 * endpoint from ApiConstants.Services, builds a Gson JsonObject body where one is needed, and
 * passes both to ApiService with the caller's callback. No state is kept between calls, so the
 * methods can be called in any order. Each method returns void, so the reply, whether a Member, an
 * ImageAsset, a list of Industry or a generic object, reaches the caller only through the
 * callback.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;

import java.util.List;

public class MembersService {

    /**
     * A GET with no body. The callback is typed to Member, so the reply is handed back as that
     * model.
     */
    public static void getMember(final ApiServiceCallback<Member> resultCallback) {
        String url = ApiConstants.Services.memberUrl();
        ApiService.apiRequest(url, HttpRequestType.GET, true, resultCallback);
    }

    /**
     * Only the id, the names, the email and the phone number go into the PUT body, and the model's
     * other fields are left out. A null string is sent as JSON null, because Gson's addProperty
     * stores a null value as JsonNull.
     */
    public static void updateBasicMember(Member member,
                                         final ApiServiceCallback<GenericJsonSerializableObject> resultCallback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Id", member.id);
        jsonObject.addProperty("FirstName", member.firstName);
        jsonObject.addProperty("LastName", member.lastName);
        jsonObject.addProperty("Email", member.emailAddress);
        jsonObject.addProperty("PhoneNumber", member.phoneNumber);
        String url = ApiConstants.Services.memberBasicUpdateUrl();

        ApiService.apiRequestWithJsonPostData(url, HttpRequestType.PUT, jsonObject, true,
                resultCallback);
    }

    /**
     * professionalInfo.industryIds must not be null, because the for-each loop dereferences it
     * before any request is built. Ids are copied in list order, so [3, 7] becomes
     * "IndustryIds":[3,7].
     */
    public static void updateProfessionalInfo(ProfessionalInfo professionalInfo,
                                              final ApiServiceCallback<GenericJsonSerializableObject> resultCallback) {

        JsonArray industryIds = new JsonArray();
        for (Integer industryId : professionalInfo.industryIds) {
            industryIds.add(industryId);
        }

        JsonArray socialMediaAccounts = new JsonArray();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Title", professionalInfo.title);
        jsonObject.addProperty("CompanyName", professionalInfo.companyName);
        jsonObject.addProperty("CompanyPhone", professionalInfo.companyPhone);
        jsonObject.addProperty("CompanyWebSiteUrl", professionalInfo.companyWebSiteUrl);
        jsonObject.add("IndustryIds", industryIds);
        jsonObject.add("SocialMediaAccounts", socialMediaAccounts);
        String url = ApiConstants.Services.memberUpdateProfessionalInfo();

        ApiService.apiRequestWithJsonPostData(url, HttpRequestType.PUT, jsonObject, true,
                resultCallback);
    }

    /**
     * Posts an image URL with its width and height as the new profile photo, and the reply comes
     * back as an ImageAsset.
     */
    public static void updateProfilePhoto(String url, int width, int height, final ApiServiceCallback<ImageAsset> resultCallback) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Url", url);
        jsonObject.addProperty("Width", width);
        jsonObject.addProperty("Height", height);
        String apiUrl = ApiConstants.Services.memberUpdatePhotoUrl();

        ApiService.apiRequestWithJsonPostData(apiUrl, HttpRequestType.POST, jsonObject, true,
                resultCallback);
    }

    /**
     * Uses apiCollectionRequest instead of apiRequest, so the callback gets a list of Industry
     * rather than a single object.
     */
    public static void getIndustries(final ApiServiceCollectionCallback<Industry> resultCallback) {
        String url = ApiConstants.Services.industriesUrl();
        ApiService.apiCollectionRequest(url, HttpRequestType.GET, true, resultCallback);
    }

    /**
     * Each flag is written through String.valueOf, so the body holds the strings "true" or "false"
     * rather than JSON booleans. For example, false for ShouldViewSocialMedia is sent as "false".
     * categoryIds must be non-null, and an empty list sends an empty CategoryIds array.
     */
    public static void updateSettings(boolean shouldDisplayInDirectory, boolean shouldReceivePushNotifications,
                                      boolean shouldReceiveEmailNotifications, boolean shouldReceiveSmsNotifications,
                                      boolean shouldViewSocialMedia, List<Integer> categoryIds,   // Lists of Categories/Industries listening for.
                                      final ApiServiceCallback<GenericJsonSerializableObject> resultCallback) {

        JsonArray categoryJsonArray= new JsonArray();
        for (Integer categoryId : categoryIds) {
            categoryJsonArray.add(categoryId);
        }


        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ShouldDisplayInDirectory", String.valueOf(shouldDisplayInDirectory));
        jsonObject.addProperty("ShouldReceivePushNotifications", String.valueOf(shouldReceivePushNotifications));
        jsonObject.addProperty("ShouldReceiveEmailNotifications", String.valueOf(shouldReceiveEmailNotifications));
        jsonObject.addProperty("ShouldReceiveSmsNotifications", String.valueOf(shouldReceiveSmsNotifications));
        jsonObject.addProperty("ShouldViewSocialMedia", String.valueOf(shouldViewSocialMedia));
        jsonObject.add("CategoryIds", categoryJsonArray);
        String url = ApiConstants.Services.memberUpdateSettingsUrl();

        ApiService.apiRequestWithJsonPostData(url, HttpRequestType.PUT, jsonObject, true,
                resultCallback);
    }

    /**
     * Adding and deleting a favourite use the same image-specific URL. Only the HTTP method tells
     * the server which action to take: POST here and DELETE in deleteFavoriteImage.
     */
    public static void addFavoriteImage(int imageId, final ApiServiceCallback<GenericJsonSerializableObject> resultCallback)
    {
        String url = ApiConstants.Services.membersAddOrDeleteFavoriteImageUrl(imageId);
        ApiService.apiRequest(url, HttpRequestType.POST, true, resultCallback);
    }

    public static void deleteFavoriteImage(int imageId, final ApiServiceCallback<GenericJsonSerializableObject> resultCallback)
    {
        String url = ApiConstants.Services.membersAddOrDeleteFavoriteImageUrl(imageId);
        ApiService.apiRequest(url, HttpRequestType.DELETE, true, resultCallback);
    }

}
