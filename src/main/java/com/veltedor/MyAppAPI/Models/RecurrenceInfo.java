/*
 * Reads a recurring event's end date and its list of occurrences from one JSON object, parsing the
 * date through ModelParsing and the DateInfo array through RecurrenceDateInfo's collection reader;
 * it has no collection reader of its own.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

/**
 * The occurrences of a recurring event and the date the recurrence ends.
 */
public class RecurrenceInfo implements JsonSerializableObject<RecurrenceInfo> {
    public Date endDate;
    public List<RecurrenceDateInfo> dateInfo;

    public RecurrenceInfo() { }

    @Override
    public RecurrenceInfo deserialize(JsonObject object) {
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.endDate = ModelParsing.parseDate(helper.getAsString("EndDate"));
        this.dateInfo = new RecurrenceDateInfo().deserializeCollection(helper.getAsArray("DateInfo"));
        return this;
    }
}
