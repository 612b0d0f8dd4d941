/*
 * Holds one department and its contacts read from the server's JSON;
 * OrganizationManager.getDepartments passes lists of these to its callback.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * A department of the organization with its staff contacts.
 */
public class Department implements JsonSerializableObject<Department>, JsonSerializableCollection<Department> {
    public int id;
    public String name;
    public List<Contact> contacts;

    public Department() { }

    @Override
    public Department deserialize(JsonObject object) {
        // A null object leaves every field at its default and returns the same instance.
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.id = helper.getAsInt("Id");
        this.name = helper.getAsString("Name");
        // The new Contact only serves as the parser; when the array is null, the interface's rule
        // makes contacts an empty list rather than null.
        this.contacts = new Contact().deserializeCollection(helper.getAsArray("Contacts"));
        return this;
    }

    @Override
    public List<Department> deserializeCollection(JsonArray array) {
        return JsonParseHelper.deserializeArray(array, Department.class);
    }
}
