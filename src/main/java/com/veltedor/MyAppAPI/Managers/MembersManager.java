/*
 * Holds the signed-in member in a static cache and sends profile changes to MembersService and
 * ImageAssetService. getMember can answer a caller twice, once from the cache and once from the
 * web, and the web result replaces the cache. Some updates also patch the cached member: the photo
 * after a successful upload, and the categories and notification flags after updateSettings.
 * updateBasicMember and updateProfessionalInfo only reach the server. updateProfilePhoto and
 * updateSettings need a cached member, so a getMember web fetch must have finished first.
 */
package com.veltedor.MyAppAPI.Managers;

import android.graphics.Bitmap;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.ImageAssetService;
import com.veltedor.MyAppAPI.Services.MembersService;
import com.veltedor.MyAppAPI.Services.UploadResponse;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;

import java.util.ArrayList;
import java.util.List;

public class MembersManager {
    /**
     * Null until a web fetch in getMember finishes; clearCache, which LoginManager.logOut calls,
     * resets it to null.
     */
    private static Member member;

    //
    // Clear Cache
    //
    public static void clearCache() {
        member = null;
    }

    //
    // Get User
    //
    public static void getMember(final ApiServiceCallback<Member> fromCache, final ApiServiceCallback<Member> fromWeb) {
        if (fromCache != null && MembersManager.member != null) {
            fromCache.result(MembersManager.member, null);
        }
        if (fromWeb != null || (fromCache != null && MembersManager.member == null)) {
            MembersService.getMember(new ApiServiceCallback<Member>() {
                @Override
                public void result(Member member, ApiServiceErrorInfo error) {
                    if (fromCache != null && MembersManager.member == null) {
                        fromCache.result(member, error);
                    }
                    if (fromWeb != null) {
                        fromWeb.result(member, error);
                    }
                    // Stored after both callbacks run, so during them getCurrentMember still
                    // returns the previous member; a null result from a failed fetch also replaces
                    // the cache.
                    MembersManager.member = member;
                }
            });
        }
    }

    //
    // Get Current Member
    //
    public static Member getCurrentMember() { return MembersManager.member; }

    //
    // Update Basic Member
    //
    public static void updateBasicMember(Member member, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        MembersService.updateBasicMember(member, callback);
    }

    //
    // Update Member Categories
    //
    public static void updateMemberCategories(List<CategoryItem> categories) {
        // Changes only the cached copy and sends nothing to the server; with no cached member or
        // no memberInfo the call does nothing.
        if (MembersManager.member != null && MembersManager.member.memberInfo != null) {
            MembersManager.member.memberInfo.categories = categories;
        }
    }

    //
    // Update Professional Info
    //
    public static void updateProfessionalInfo(ProfessionalInfo professionalInfo, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        MembersService.updateProfessionalInfo(professionalInfo, callback);
    }

    //
    // Update Profile Photo
    //
    public static void updateProfilePhoto(Bitmap imageData, final ApiServiceCallback<ImageAsset> callback) {
        // Requires a cached member, because its id is used as the upload name.
        ImageAssetService.uploadImage(imageData, String.valueOf(MembersManager.member.id), new ApiServiceCallbackWithProgress<UploadResponse>() {
            @Override
            public void result(final UploadResponse uploadResponse, ApiServiceErrorInfo error) {
                // The upload must succeed before the photo is registered; the width and height
                // sent are those of the uploaded bitmap carried in the response.
                if (uploadResponse == null || error != null) {
                    callback.result(null, error);
                } else {
                    MembersService.updateProfilePhoto(uploadResponse.url, uploadResponse.uploadBitmap.getWidth(), uploadResponse.uploadBitmap.getHeight(), new ApiServiceCallback<ImageAsset>() {
                        @Override
                        public void result(ImageAsset imageAsset, ApiServiceErrorInfo error) {
                            // Failures pass through unchanged and leave the cached photo as it
                            // was.
                            if (imageAsset == null || error != null) {
                                callback.result(imageAsset, error);
                                return;
                            }
                            MembersManager.member.photo = imageAsset;
                            callback.result(imageAsset, null);
                        }
                    });
                }
            }

            // Upload progress is ignored; the caller only hears the final result.
            @Override
            public void progress(int percent) {
            }
        });
    }

    //
    // Update Settings
    //
    public static void updateSettings(final boolean shouldDisplayInDirectory, final boolean shouldReceivePushNotifications, final boolean shouldReceiveEmailNotifications, final boolean shouldReceiveSmsNotifications, final boolean shouldViewSocialMedia, List<CategoryItem> categories, final ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // Each category becomes its id if it is a member category and null otherwise, so items 3
        // (chosen) and 5 (not chosen) map to 3 and null.
        final List<Integer> categoryIds = CollectionUtilities.transform(categories, new CollectionUtilities.TransformPredicate<CategoryItem, Integer>() {
            @Override
            public Integer transform(CategoryItem object) {
                return object.isMemberCategory ? object.id : null;
            }
        });
        // The cached member is updated below without waiting for this request, so the cache shows
        // the new settings even if the server rejects them.
        MembersService.updateSettings(shouldDisplayInDirectory, shouldReceivePushNotifications, shouldReceiveEmailNotifications, shouldReceiveSmsNotifications, shouldViewSocialMedia, categoryIds,  callback);

        // Rebuilds the cached categories from the organization's list, copying each so the
        // organization's items are not marked as chosen; without the organization the cached
        // categories stay as they were. Needs a cached member with memberInfo.
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                if (organization != null) {
                    MembersManager.member.memberInfo.categories = new ArrayList<>();
                    for (CategoryItem categoryItem : organization.categories) {
                        if (categoryIds.contains(categoryItem.id)) {
                            CategoryItem copyCatItem = new CategoryItem(categoryItem);
                            copyCatItem.isMemberCategory = true;
                            MembersManager.member.memberInfo.categories.add(copyCatItem);
                        }
                    }
                }
                // These five flags are copied into the cache even when the organization could not
                // be loaded.
                MembersManager.member.memberInfo.shouldDisplayInDirectory = shouldDisplayInDirectory;
                MembersManager.member.memberInfo.shouldReceivePushNotifications = shouldReceivePushNotifications;
                MembersManager.member.memberInfo.shouldReceiveEmailNotifications = shouldReceiveEmailNotifications;
                MembersManager.member.memberInfo.shouldReceiveSmsNotifications = shouldReceiveSmsNotifications;
                MembersManager.member.memberInfo.shouldViewSocialMedia = shouldViewSocialMedia;
            }
        }, null);
    }

    //
    // Add Favorite Image
    //
    public static void addFavoriteImage(int imageAssetId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // Only the server is told; AlbumManager's cached favorites change only through its
        // favoriteAdded and favoriteDeleted.
        MembersService.addFavoriteImage(imageAssetId, callback);
    }

    //
    // Delete Favorite Image
    //
    public static void deleteFavoriteImage(int imageAssetId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        MembersService.deleteFavoriteImage(imageAssetId, callback);
    }
}
