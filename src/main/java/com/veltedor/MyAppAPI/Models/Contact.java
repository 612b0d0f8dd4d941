/*
 * Holds one staff contact read field by field from the server's JSON; Department builds its
 * contacts list through this class's deserializeCollection.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * A staff contact listed under a department.
 */
public class Contact implements JsonSerializableObject<Contact>, JsonSerializableCollection<Contact> {
    public int id;
    public String name;
    public String title;
    public String phoneNumber;
    public String email;

    public Contact() { }

    @Override
    public Contact deserialize(JsonObject object) {
        // A null object leaves every field at its default and returns the same instance.
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.id = helper.getAsInt("Id");
        this.name = helper.getAsString("Name");
        this.title = helper.getAsString("Title");
        this.phoneNumber = helper.getAsString("PhoneNumber");
        this.email = helper.getAsString("Email");
        return this;
    }

    @Override
    public List<Contact> deserializeCollection(JsonArray array) {
        // Each array element is read into its own Contact; a null array gives an empty list, as
        // the interface requires.
        return JsonParseHelper.deserializeArray(array, Contact.class);
    }
}
