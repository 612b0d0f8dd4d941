/*
 * Holds one day's hours as three strings read from a JSON object, kept as text with no time
 * parsing; OrganizationLocation reads its Hours array into a list of these through
 * deserializeCollection.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * A location's opening hours on one day, as shown text, e.g. "Monday", "09:00", "17:00".
 */
public class LocationHours implements JsonSerializableObject<LocationHours>, JsonSerializableCollection<LocationHours> {
    public String day;
    public String open;
    public String close;

    public LocationHours() { }

    @Override
    public LocationHours deserialize(JsonObject object) {
        // A null object returns the instance untouched, so day, open and close stay null on a
        // fresh one.
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.day = helper.getAsString("Day");
        this.open = helper.getAsString("Open");
        this.close = helper.getAsString("Close");
        return this;
    }

    @Override
    public List<LocationHours> deserializeCollection(JsonArray array) {
        return JsonParseHelper.deserializeArray(array, LocationHours.class);
    }
}
