/*
 * Reads one event from the server's JSON: the texts directly, the start and end through
 * ModelParsing.parseDate, and the location and recurrence as nested models that are built only
 * when their objects are present. deserializeCollection applies the same steps to each element of
 * an array.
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
 * An organization event; recurrenceInfo is null for a one-off event and otherwise lists every
 * occurrence.
 */
public class Event implements JsonSerializableObject<Event>, JsonSerializableCollection<Event> {
    public int id;
    public String title;
    public String description;
    public String longDescription;
    public Date startDate;
    public Date endDate;
    public OrganizationLocation orgLocation;
    public RecurrenceInfo recurrenceInfo;

    public Event() { }

    @Override
    public Event deserialize(JsonObject object) {
        // A null object leaves every field at its default and returns the same instance.
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.id = helper.getAsInt("Id");
        this.title = helper.getAsString("Title");
        this.description = helper.getAsString("Description");
        this.longDescription = helper.getAsString("LongDescription");
        // The dates arrive as strings and only become Date values through ModelParsing.parseDate.
        this.startDate = ModelParsing.parseDate(helper.getAsString("StartDate"));
        this.endDate = ModelParsing.parseDate(helper.getAsString("EndDate"));

        // Both stay null when their object is missing.
        JsonObject location = helper.getAsJsonObject("OrgLocation");
        this.orgLocation = location == null ? null : new OrganizationLocation().deserialize(location);
        JsonObject recurrence = helper.getAsJsonObject("RecurrenceInfo");
        this.recurrenceInfo = recurrence == null ? null : new RecurrenceInfo().deserialize(recurrence);
        return this;
    }

    @Override
    public List<Event> deserializeCollection(JsonArray array) {
        // Each array element is read into its own Event by deserialize.
        return JsonParseHelper.deserializeArray(array, Event.class);
    }
}
