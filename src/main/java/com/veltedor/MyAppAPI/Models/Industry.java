/*
 * Holds one industry's id and name read from a JSON object, and turns lists of industries into one
 * comma-separated line of names. deserialize fills the fields of the instance it is called on and
 * returns it. deserializeCollection uses none of its receiver's fields and hands only the class to
 * JsonParseHelper, so a fresh instance can serve as the caller.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * An industry a member can pick for their professional info.
 */
public class Industry implements JsonSerializableObject<Industry>, JsonSerializableCollection<Industry> {
    public int id;
    public String name;

    public Industry() { }

    /**
     * Copies both fields from the given industry; name is a String, so sharing the reference is
     * enough.
     */
    public Industry(Industry industry) {
        this.id = industry.id;
        this.name = industry.name;
    }

    /**
     * Names of the given industry ids, as far as they are in IndustriesManager's cache.
     */
    public static String getStringFromList(List<Integer> industryIds) {
        return getStringFromIndustryList(IndustriesManager.getIndustriesForIds(industryIds));
    }

    /**
     * The names joined by ", ", e.g. "Banking, Retail".
     */
    public static String getStringFromIndustryList(List<Industry> industries) {
        StringBuilder builder = new StringBuilder();
        for (Industry industry : industries) {
            // The separator goes in only once something has been written, so no item gets a
            // leading comma; an empty name written first leaves the builder empty, so names "" and
            // "Retail" give "Retail" with no comma.
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(industry.name);
        }
        return builder.toString();
    }

    @Override
    public Industry deserialize(JsonObject object) {
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.id = helper.getAsInt("Id");
        this.name = helper.getAsString("Name");
        return this;
    }

    @Override
    public List<Industry> deserializeCollection(JsonArray array) {
        return JsonParseHelper.deserializeArray(array, Industry.class);
    }
}
