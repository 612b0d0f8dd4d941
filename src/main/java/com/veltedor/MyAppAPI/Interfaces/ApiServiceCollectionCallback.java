/*
 * Delivers the outcome of a list request as the collection and its error info.
 */
package com.veltedor.MyAppAPI.Interfaces;

import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;

import java.util.List;

public interface ApiServiceCollectionCallback<T> {
    void result(List<T> collection, ApiServiceErrorInfo error);
}
