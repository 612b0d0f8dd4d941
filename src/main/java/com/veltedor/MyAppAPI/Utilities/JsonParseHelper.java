package com.veltedor.MyAppAPI.Utilities;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads values from a JSON object with safe defaults for missing keys and JSON nulls.
 */
public class JsonParseHelper {
    /**
     * Must not be null: every getter calls object.get.
     */
    private JsonObject object;

    public JsonParseHelper(JsonObject object) {
        this.object = object;
    }

    /**
     * "" when the key is missing, null or not a plain value.
     */
    public String getAsString(String key) {
        JsonElement element = object.get(key);
        // Numbers and booleans come back as their text, e.g. 5 gives "5" and true gives "true".
        return element == null || !element.isJsonPrimitive() ? "" : element.getAsString();
    }

    /**
     * 0 when the key is missing, null or not a plain value.
     */
    public int getAsInt(String key) {
        JsonElement element = object.get(key);
        // A primitive that is not an integer, e.g. "x", throws NumberFormatException instead of
        // giving 0. A number such as 2.7 gives 2.
        return element == null || !element.isJsonPrimitive() ? 0 : element.getAsInt();
    }

    /**
     * null when the key is missing or does not hold an object.
     */
    public JsonObject getAsJsonObject(String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * null when the key is missing or does not hold an array.
     */
    public JsonArray getAsArray(String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /**
     * An empty list when the key is missing or does not hold an array.
     */
    public List<String> getAsArrayOfStrings(String key) {
        List<String> strings = new ArrayList<>();
        JsonArray array = getAsArray(key);
        if (array == null) {
            return strings;
        }
        for (JsonElement element : array) {
            // Elements are not checked, so a JSON null or nested object in the array throws.
            strings.add(element.getAsString());
        }
        return strings;
    }

    /**
     * Makes a new T for each object in the array and deserializes it; a null array gives an empty
     * list.
     */
    public static <T extends JsonSerializableObject> List<T> deserializeArray(JsonArray array, Class<T> type) {
        List<T> items = new ArrayList<>();
        if (array == null) {
            return items;
        }
        for (JsonElement element : array) {
            // Non-object elements are skipped, so the list can be shorter than the array.
            if (!element.isJsonObject()) {
                continue;
            }
            try {
                // T needs an accessible no-argument constructor; otherwise the failure is rethrown
                // unchecked.
                T item = type.newInstance();
                item.deserialize(element.getAsJsonObject());
                items.add(item);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return items;
    }
}
