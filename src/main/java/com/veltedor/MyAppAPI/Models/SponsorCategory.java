/*
 * Reads one group of sponsors from a JSON object: its id, name, display flag and the nested
 * Sponsors array, which goes through Sponsor's collection reader. deserialize fills and returns
 * the instance it is called on; deserializeCollection handles whole arrays of categories through
 * JsonParseHelper.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * A group of sponsors; canDisplayDetailedInfo says whether its sponsors are shown with their
 * details or by name only.
 */
public class SponsorCategory implements JsonSerializableObject<SponsorCategory>, JsonSerializableCollection<SponsorCategory> {
    public int id;
    public String name;
    public boolean canDisplayDetailedInfo;
    public List<Sponsor> sponsors;

    public SponsorCategory() { }

    @Override
    public SponsorCategory deserialize(JsonObject object) {
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.id = helper.getAsInt("Id");
        this.name = helper.getAsString("Name");
        // Boolean.parseBoolean gives false for a missing value or any value other than "true" in
        // some letter case, so a category without the flag has canDisplayDetailedInfo false.
        this.canDisplayDetailedInfo = Boolean.parseBoolean(helper.getAsString("CanDisplayDetailedInfo"));
        this.sponsors = new Sponsor().deserializeCollection(helper.getAsArray("Sponsors"));
        return this;
    }

    @Override
    public List<SponsorCategory> deserializeCollection(JsonArray array) {
        return JsonParseHelper.deserializeArray(array, SponsorCategory.class);
    }
}
