/*
 * Holds the start and end of one occurrence, read from a JSON object as date strings through
 * ModelParsing.parseDate; RecurrenceInfo reads its DateInfo array into a list of these via
 * deserializeCollection.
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
 * The start and end of one occurrence of a recurring event.
 */
public class RecurrenceDateInfo implements JsonSerializableObject<RecurrenceDateInfo>, JsonSerializableCollection<RecurrenceDateInfo> {
    public Date startDate;
    public Date endDate;

    public RecurrenceDateInfo() { }

    @Override
    public RecurrenceDateInfo deserialize(JsonObject object) {
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        // Each date is parsed on its own, so one may be null when its string is missing or
        // malformed while the other is set.
        this.startDate = ModelParsing.parseDate(helper.getAsString("StartDate"));
        this.endDate = ModelParsing.parseDate(helper.getAsString("EndDate"));
        return this;
    }

    @Override
    public List<RecurrenceDateInfo> deserializeCollection(JsonArray array) {
        return JsonParseHelper.deserializeArray(array, RecurrenceDateInfo.class);
    }
}
