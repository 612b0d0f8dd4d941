package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A member's job details and the ids of the industries they work in.
 */
public class ProfessionalInfo implements JsonSerializableObject<ProfessionalInfo> {
    public String title;
    public String companyName;
    public String companyPhone;
    public String companyWebSiteUrl;
    // Never null, since the update request iterates it.
    public List<Integer> industryIds = new ArrayList<>();

    public ProfessionalInfo() { }

    /**
     * Returns null when there is no object.
     */
    public static ProfessionalInfo getProfessionalInfo(JsonObject object) {
        // Callers can test for null to find a member without job details.
        if (object == null) { return null; }
        return new ProfessionalInfo().deserialize(object);
    }

    @Override
    public ProfessionalInfo deserialize(JsonObject object) {
        // A null object keeps the empty list set at construction.
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.title = helper.getAsString("Title");
        this.companyName = helper.getAsString("CompanyName");
        this.companyPhone = helper.getAsString("CompanyPhone");
        this.companyWebSiteUrl = helper.getAsString("CompanyWebSiteUrl");
        // parseIntList never returns null, so industryIds stays non-null after deserializing, even
        // when "IndustryIds" is absent.
        this.industryIds = ModelParsing.parseIntList(helper.getAsArray("IndustryIds"));
        return this;
    }
}
