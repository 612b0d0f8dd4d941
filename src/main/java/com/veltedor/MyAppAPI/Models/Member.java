/*
 * Models a member built from one of two JSON shapes, with tokens attached by the three-argument
 * constructor. It turns MemberInfo flags into settings rows and keeps the member's event ids in
 * memberInfo.memberEventIds. It also decides album visibility asynchronously by comparing the
 * album's category ids with the member's categories. Every method that reads memberInfo treats
 * null as having no data.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.ArrayList;
import java.util.List;

public class Member implements JsonSerializableObject<Member>, JsonSerializableCollection<Member> {
    public int id;
    public String userId;
    public String emailAddress;
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public ImageAsset photo;
    public MemberInfo memberInfo;
    public ProfessionalInfo professionalInfo;

    public String accessToken;
    public String refreshToken;
    /**
     * Plain concatenation with one space, so a null part appears as the text "null".
     */
    public String fullName() { return firstName + " " + lastName; }

    public Member() { }

    /**
     * deserialize runs first, so the tokens always come from these arguments and never from the
     * JSON.
     */
    public Member(JsonObject object, String accessToken, String refreshToken) {
        deserialize(object);
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /**
     * Provides a convenient way (almost like an enum) to provide a list for quick settings property based settings display
     */
    public List<CategoryItem> getSettingsInfoAsPseudoEventCategories() {
        List<CategoryItem> pseudoSettings = new ArrayList<>();
        // A member without MemberInfo has no settings to show.
        if (memberInfo == null) { return pseudoSettings; }

        // featureFlags is a bitmask and DisplayMemberList is 64. For example, flags 65 (64|1) show
        // the directory row, while flags 1 hide it, and so does a null product.
        boolean canDisplayInDirectory = OrganizationManager.product != null && (OrganizationManager.product.featureFlags & Product.DisplayMemberList) != 0;
        if (canDisplayInDirectory) {
            // Every row has id 0 and an empty string. Only the label tells the rows apart, and the
            // boolean carries the current setting.
            pseudoSettings.add(new CategoryItem(0, "Display in Directory", "", memberInfo.shouldDisplayInDirectory ));
        }
        pseudoSettings.add(new CategoryItem(0, "Receive Push Notifications", "", memberInfo.shouldReceivePushNotifications));
        pseudoSettings.add(new CategoryItem(0, "Receive Email Notifications", "", memberInfo.shouldReceiveEmailNotifications));
        pseudoSettings.add(new CategoryItem(0, "Receive Text Messages", "", memberInfo.shouldReceiveSmsNotifications));
        pseudoSettings.add(new CategoryItem(0, "View Social Media in Newsfeed", "", memberInfo.shouldViewSocialMedia));
        return pseudoSettings;
    }

    @Override
    public Member deserialize(JsonObject object) {
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);

        // A non-empty "sid" marks the lowercase claims shape. Only four fields are set before
        // returning early, so id, phone, photo, memberInfo and professionalInfo keep whatever they
        // held before.
        if (!helper.getAsString("sid").isEmpty()) {
            this.userId = helper.getAsString("sid");
            this.emailAddress = helper.getAsString("email");
            this.firstName = helper.getAsString("given_name");
            this.lastName = helper.getAsString("family_name");
            return this;
        }

        // Otherwise the object is read with PascalCase keys.
        this.id = helper.getAsInt("Id");
        this.userId = helper.getAsString("UserId");

        this.firstName = helper.getAsString("FirstName");
        this.lastName = helper.getAsString("LastName");
        this.emailAddress = helper.getAsString("Email");
        this.phoneNumber = helper.getAsString("PhoneNumber");

        this.photo = ImageAsset.getImageAsset(helper.getAsJsonObject("Photo"));

        this.memberInfo = MemberInfo.getMemberInfo(helper.getAsJsonObject("MemberInfo"));
        this.professionalInfo = ProfessionalInfo.getProfessionalInfo(helper.getAsJsonObject("ProfessionalInfo"));

        return this;
    }

    public void addUserEvent(Event event) {
        if (this.memberInfo == null) { return; }

        // The contains check keeps the ids unique, so adding the same event twice changes nothing.
        if (!this.memberInfo.memberEventIds.contains(event.id)) {
            this.memberInfo.memberEventIds.add(event.id);
        }
    }

    public void removeUserEvent(Event event) {
        if (this.memberInfo == null) { return; }

        if (this.memberInfo.memberEventIds.contains(event.id)) {
            // Looks up the position of the first entry equal to the id and removes that position.
            // Because add keeps entries unique, this clears the id completely.
            this.memberInfo.memberEventIds.remove(this.memberInfo.memberEventIds.indexOf(event.id));
        }
    }

    @Override
    public List<Member> deserializeCollection(JsonArray array) {
        // Each array element is turned into a Member by the shared helper.
        return JsonParseHelper.deserializeArray(array, Member.class);
    }
    public boolean isUserEvent(Event event) {
        if (this.memberInfo == null) { return false; }
        return this.memberInfo.memberEventIds.contains(event.id);
    }

    /**
     * The answer arrives through the callback, not a return value, and errorInfo is always passed
     * as null. A failed album fetch, which gives a null album, is reported as false.
     */
    public void shouldViewAlbum(final int albumId, final ApiServiceCallback<Boolean> callback) {
        AlbumManager.getAlbumDetails(albumId, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album result, ApiServiceErrorInfo errorInfo) {
                if (result == null) {
                    callback.result(false, null);
                    return;
                }

                // if there is no category, everyone can see the album
                if (result.categoryIds.size() == 0) {
                    callback.result(true, null);
                    return;
                }

                // Visible if any album category matches any of the member's categories by id; a
                // member without MemberInfo has none.
                callback.result(CollectionUtilities.any(result.categoryIds, new CollectionUtilities.Predicate<Integer>() {
                    @Override
                    public boolean evaluate(final Integer categoryId) {
                        return memberInfo != null && CollectionUtilities.any(memberInfo.categories, new CollectionUtilities.Predicate<CategoryItem>() {
                            @Override
                            public boolean evaluate(CategoryItem categoryItem) {
                                return categoryItem.id == categoryId;
                            }
                        });
                    }
                }), null);
            }
        });
    }
}
