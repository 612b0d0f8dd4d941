/*
 * Models fill their own fields from a Gson JsonObject and return themselves.
 */
package com.veltedor.MyAppAPI.Interfaces;

import com.google.gson.JsonObject;

public interface JsonSerializableObject<T> {
    T deserialize(JsonObject object);
}
