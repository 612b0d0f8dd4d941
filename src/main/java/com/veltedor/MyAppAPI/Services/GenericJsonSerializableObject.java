package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;

/**
 * A result type for responses that have no model of their own: it keeps the raw JSON object.
 */
public class GenericJsonSerializableObject implements JsonSerializableObject<GenericJsonSerializableObject> {
    public JsonObject jsonObject;

    public GenericJsonSerializableObject() { }

    @Override
    public GenericJsonSerializableObject deserialize(JsonObject object) {
        // The object is kept as it is, including null, with no parsing.
        this.jsonObject = object;
        return this;
    }
}
