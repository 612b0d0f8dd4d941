/*
 * Reads one location of the organization from a JSON object, including its list of daily hours,
 * and builds a display address from the separate address parts. deserialize fills and returns the
 * instance it is called on and reads the Hours array through LocationHours; deserializeCollection
 * passes only the class to JsonParseHelper for whole arrays.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * One of the organization's places: name, address, phone and opening hours.
 */
public class OrganizationLocation implements JsonSerializableObject<OrganizationLocation>, JsonSerializableCollection<OrganizationLocation> {
    public int id;
    public String name;
    public String locationText;
    public String description;
    public String phoneNumber;
    public boolean isMainLocation;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String postalCode;
    public List<LocationHours> hours;

    public OrganizationLocation() { }

    /**
     * The non-empty address parts in order, joined by ", " or, for multiLine, by line breaks.
     */
    public String getFullAddressString(boolean multiLine) {
        String separator = multiLine ? "\n" : ", ";
        String[] parts = { address1, address2, city, state, postalCode };

        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            // A separator is written only between two kept parts, so with address1 "1 Main St",
            // address2 empty, city "Springfield", state "IL" and postalCode null the single-line
            // result is "1 Main St, Springfield, IL"; with every part empty the result is the
            // empty string.
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
        return builder.toString();
    }

    @Override
    public OrganizationLocation deserialize(JsonObject object) {
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.id = helper.getAsInt("Id");
        this.name = helper.getAsString("Name");
        this.locationText = helper.getAsString("LocationText");
        this.description = helper.getAsString("Description");
        this.phoneNumber = helper.getAsString("PhoneNumber");
        // Boolean.parseBoolean reads anything other than "true" in some letter case, null
        // included, as false, so a missing flag means not the main location.
        this.isMainLocation = Boolean.parseBoolean(helper.getAsString("IsMainLocation"));
        this.address1 = helper.getAsString("Address1");
        this.address2 = helper.getAsString("Address2");
        this.city = helper.getAsString("City");
        this.state = helper.getAsString("State");
        this.postalCode = helper.getAsString("PostalCode");
        this.hours = new LocationHours().deserializeCollection(helper.getAsArray("Hours"));
        return this;
    }

    @Override
    public List<OrganizationLocation> deserializeCollection(JsonArray array) {
        return JsonParseHelper.deserializeArray(array, OrganizationLocation.class);
    }
}
