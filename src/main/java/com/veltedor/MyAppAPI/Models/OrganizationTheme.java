/*
 * Models a theme read from JSON: Id, Name and Description, plus the string values found under
 * Values.Colors, copied into colors. fonts is reset to an empty map on every parse.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;

public class OrganizationTheme implements JsonSerializableObject<OrganizationTheme> {
    public int id = 0;
    public String name;
    public String description;
    public Map<String, String> fonts;
    public Map<String, Object> colors;

    public OrganizationTheme() { }

    /**
     * Sets only the id and leaves both maps null.
     */
    OrganizationTheme(int id) { this.id = id; }

    public OrganizationTheme(JsonObject object) {
        deserialize(object);
    }

    @Override
    public OrganizationTheme deserialize(JsonObject object) {
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);

        this.id = helper.getAsInt("Id");
        this.name = helper.getAsString("Name");
        this.description =  helper.getAsString("Description");

        // Both maps are replaced here, so a second parse drops old entries. A null object returns
        // before this line, leaving the maps as they were.
        this.colors = new HashMap<>();
        this.fonts = new HashMap<>();

        try {
            // If Values or Colors is missing, the exception is caught and colors stays empty. A
            // non-primitive value stops the copy partway, and the entries copied before it remain.
            JsonObject colors = object.get("Values").getAsJsonObject().get("Colors").getAsJsonObject();

            for (Map.Entry<String, JsonElement> entry: colors.entrySet()) {
                this.colors.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        catch (Exception ignored) { }

        return this;
    }
}
