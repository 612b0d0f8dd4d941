/*
 * Models a product read from JSON: its names, an integer bitmask in featureFlags, and a string map
 * parsed from JSON text in FeatureJson. The static ints are single-bit flags tested with &, as
 * Member does with DisplayMemberList.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;

public class Product implements JsonSerializableObject<Product>{
    public String name;
    public String organizationTypeName;
    public String description;
    /**
     * Each constant is a distinct power of two, so flags combine by OR. For example, 8|64 = 72
     * means HoursOfOperation and DisplayMemberList.
     */
    public static int ProfessionalInfo = 1;
    public static int Sponsor = 2;
    public static int Staff = 4;
    public static int HoursOfOperation = 8;
    public static int GuestLoginPassword = 16;
    public static int GuestLoginAnonymous = 32;
    public static int DisplayMemberList = 64;
    public int featureFlags;
    private Map<String, String> featureStrings;

    public Product() { }

    public Product(JsonObject object) {
        deserialize(object);
    }

    @Override
    public Product deserialize(JsonObject object) {
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);

        this.name = helper.getAsString("Name");
        this.organizationTypeName = helper.getAsString("OrganizationTypeName");
        this.description = helper.getAsString("Description");
        this.featureFlags = helper.getAsInt("FeatureFlags");

        // Recreated on every parse. A parse failure or a non-primitive value is swallowed, and any
        // keys already put stay in the map.
        this.featureStrings = new HashMap<>();
        try {
            String featureJson = helper.getAsString("FeatureJson");

            JsonParser parser = new JsonParser();
            JsonObject featureObject = parser.parse(featureJson).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry: featureObject.entrySet()) {
                this.featureStrings.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        catch (Exception ignored) { }
        return this;
    }
}
