/*
 * Holds one notification's id, title, message and sent date read from a JSON object; deserialize
 * fills and returns the instance it is called on, and deserializeCollection passes only the class
 * to JsonParseHelper for whole arrays.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

/**
 * A message the organization sent to its members, as listed on the notifications screen.
 */
public class Notification implements JsonSerializableObject<Notification>, JsonSerializableCollection<Notification> {
    public int id;
    public String title;
    public String message;
    public Date sentDate;

    public Notification() { }

    @Override
    public Notification deserialize(JsonObject object) {
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.id = helper.getAsInt("Id");
        this.title = helper.getAsString("Title");
        this.message = helper.getAsString("Message");
        // parseDate gives null for a missing, empty or malformed SentDate string, so sentDate may
        // be null even after a successful read.
        this.sentDate = ModelParsing.parseDate(helper.getAsString("SentDate"));
        return this;
    }

    @Override
    public List<Notification> deserializeCollection(JsonArray array) {
        return JsonParseHelper.deserializeArray(array, Notification.class);
    }
}
