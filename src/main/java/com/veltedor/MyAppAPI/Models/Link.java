/*
 * Holds one link's id, name and URL read from a JSON object; deserialize fills and returns the
 * instance it is called on, and deserializeCollection passes only the class to JsonParseHelper for
 * whole arrays.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * A named web link the organization offers on the More screen.
 */
public class Link implements JsonSerializableObject<Link>, JsonSerializableCollection<Link> {
    public int id;
    public String name;
    public String url;

    public Link() { }

    @Override
    public Link deserialize(JsonObject object) {
        // A null object leaves every field as it was, which for a fresh Link means id 0 and null
        // strings.
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.id = helper.getAsInt("Id");
        this.name = helper.getAsString("Name");
        this.url = helper.getAsString("Url");
        return this;
    }

    @Override
    public List<Link> deserializeCollection(JsonArray array) {
        return JsonParseHelper.deserializeArray(array, Link.class);
    }
}
