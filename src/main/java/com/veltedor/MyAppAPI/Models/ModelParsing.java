package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.veltedor.MyAppAPI.ApiConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Value parsing shared by the models: dates in ApiConstants.DATE_AND_TIME_STRING and arrays of
 * ids.
 */
final class ModelParsing {

    /**
     * Only static helpers, so it is never instantiated.
     */
    private ModelParsing() { }

    /**
     * Reads a local date-time; a missing or malformed string gives null.
     */
    static Date parseDate(String value) {
        if (value == null || value.isEmpty()) { return null; }

        // A new format each call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(ApiConstants.DATE_AND_TIME_STRING, Locale.US);
        try {
            return format.parse(value);
        }
        catch (ParseException e) {
            return null;
        }
    }

    /**
     * A null array gives an empty list.
     */
    static List<Integer> parseIntList(JsonArray array) {
        List<Integer> result = new ArrayList<>();
        if (array == null) { return result; }

        for (JsonElement element : array) {
            // A numeric string such as "12" also reads as 12; an element that is not a number
            // throws rather than being skipped.
            result.add(element.getAsInt());
        }
        return result;
    }
}
