package com.veltedor.MyAppAPI.Interfaces;

import com.google.gson.JsonArray;

import java.util.List;

/**
 * Models call this on a throwaway instance, e.g. new Album().deserializeCollection(array).
 */
public interface JsonSerializableCollection<T> {
    /**
     * A null array gives an empty list.
     */
    List<T> deserializeCollection(JsonArray array);
}
