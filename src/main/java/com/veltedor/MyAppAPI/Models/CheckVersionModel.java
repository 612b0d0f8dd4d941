package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

/**
 * The server's answer to the app version check: whether an update is required or recommended,
 * and the message to show.
 */
public class CheckVersionModel implements JsonSerializableObject<CheckVersionModel> {
    public boolean isUpdateRequired;
    public boolean isUpdateRecommended;
    public String message;

    public CheckVersionModel() { }

    @Override
    public CheckVersionModel deserialize(JsonObject object) {
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        // Both flags are false unless their value reads "true", ignoring case.
        this.isUpdateRequired = Boolean.parseBoolean(helper.getAsString("IsUpdateRequired"));
        this.isUpdateRecommended = Boolean.parseBoolean(helper.getAsString("IsUpdateRecommended"));
        this.message = helper.getAsString("Message");
        return this;
    }
}
