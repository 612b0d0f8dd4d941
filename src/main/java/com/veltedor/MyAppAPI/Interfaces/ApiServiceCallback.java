package com.veltedor.MyAppAPI.Interfaces;

import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;

/**
 * Gets one result: the object with a null error on success, or null with the error.
 */
public interface ApiServiceCallback<T> {
    /**
     * The managers cache the object only when it is non-null and the error is null.
     */
    void result(T object, ApiServiceErrorInfo error);
}
