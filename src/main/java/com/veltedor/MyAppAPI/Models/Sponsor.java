/*
 * Reads one sponsor's id, name, description, URL and logo from a JSON object; SponsorCategory
 * reads its Sponsors array into a list of these through deserializeCollection, which passes only
 * the class to JsonParseHelper.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * A sponsor or partner of the organization, with its web site and logo.
 */
public class Sponsor implements JsonSerializableObject<Sponsor>, JsonSerializableCollection<Sponsor> {
    public int id;
    public String name;
    public String description;
    public String url;
    public ImageAsset logo;

    public Sponsor() { }

    @Override
    public Sponsor deserialize(JsonObject object) {
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.id = helper.getAsInt("Id");
        this.name = helper.getAsString("Name");
        this.description = helper.getAsString("Description");
        this.url = helper.getAsString("Url");
        // The logo is built by ImageAsset.getImageAsset from the nested Logo object rather than
        // read as a plain string.
        this.logo = ImageAsset.getImageAsset(helper.getAsJsonObject("Logo"));
        return this;
    }

    @Override
    public List<Sponsor> deserializeCollection(JsonArray array) {
        return JsonParseHelper.deserializeArray(array, Sponsor.class);
    }
}
