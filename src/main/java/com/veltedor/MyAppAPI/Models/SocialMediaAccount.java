/*
 * Holds one social media page's id and URL read from a JSON object; deserialize fills and returns
 * the instance it is called on, and deserializeCollection passes only the class to JsonParseHelper
 * for whole arrays.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * One of the organization's social media pages.
 */
public class SocialMediaAccount implements JsonSerializableObject<SocialMediaAccount>, JsonSerializableCollection<SocialMediaAccount> {
    public int id;
    public String url;

    public SocialMediaAccount() { }

    @Override
    public SocialMediaAccount deserialize(JsonObject object) {
        // A null object leaves the fields untouched, so a fresh account keeps id 0 and a null url.
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.id = helper.getAsInt("Id");
        this.url = helper.getAsString("Url");
        return this;
    }

    @Override
    public List<SocialMediaAccount> deserializeCollection(JsonArray array) {
        return JsonParseHelper.deserializeArray(array, SocialMediaAccount.class);
    }
}
