/*
 * Reads a member's membership details from a JSON object in one pass: flags go through
 * Boolean.parseBoolean, dates and event ids through ModelParsing, and categories through
 * CategoryItem's collection reader. getMemberInfo is the entry point that keeps a missing object
 * distinct, while deserialize on its own fills and returns whichever instance it is called on.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

/**
 * A member's membership details: chosen categories, notification settings, saved events and the
 * membership dates.
 */
public class MemberInfo implements JsonSerializableObject<MemberInfo> {
    public List<CategoryItem> categories;
    public boolean shouldDisplayInDirectory;
    public boolean shouldReceivePushNotifications;
    public boolean shouldReceiveEmailNotifications;
    public boolean shouldReceiveSmsNotifications;
    public boolean shouldViewSocialMedia;
    public List<Integer> memberEventIds;
    public boolean canUploadMedia;
    public Date startDate;
    public String membershipNumber;
    public Date renewalDate;

    public MemberInfo() { }

    /**
     * Returns null when there is no object, so callers can tell a member without membership
     * details.
     */
    public static MemberInfo getMemberInfo(JsonObject object) {
        if (object == null) { return null; }
        return new MemberInfo().deserialize(object);
    }

    @Override
    public MemberInfo deserialize(JsonObject object) {
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.categories = new CategoryItem().deserializeCollection(helper.getAsArray("Categories"));
        // Boolean.parseBoolean reads "true" in any letter case as true and anything else, a null
        // string included, as false, so an absent flag turns the setting off.
        this.shouldDisplayInDirectory = Boolean.parseBoolean(helper.getAsString("ShouldDisplayInDirectory"));
        this.shouldReceivePushNotifications = Boolean.parseBoolean(helper.getAsString("ShouldReceivePushNotifications"));
        this.shouldReceiveEmailNotifications = Boolean.parseBoolean(helper.getAsString("ShouldReceiveEmailNotifications"));
        this.shouldReceiveSmsNotifications = Boolean.parseBoolean(helper.getAsString("ShouldReceiveSmsNotifications"));
        this.shouldViewSocialMedia = Boolean.parseBoolean(helper.getAsString("ShouldViewSocialMedia"));
        // ModelParsing.parseIntList turns a null array into an empty list, so memberEventIds is
        // non-null after this line.
        this.memberEventIds = ModelParsing.parseIntList(helper.getAsArray("MemberEventIds"));
        this.canUploadMedia = Boolean.parseBoolean(helper.getAsString("CanUploadMedia"));
        // A missing, empty or malformed date string leaves the date null, since parseDate returns
        // null in each of those cases.
        this.startDate = ModelParsing.parseDate(helper.getAsString("StartDate"));
        this.membershipNumber = helper.getAsString("MembershipNumber");
        this.renewalDate = ModelParsing.parseDate(helper.getAsString("RenewalDate"));
        return this;
    }
}
