package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Services.MembersService;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches the list of industries once it has been loaded, so ids can be looked up synchronously.
 */
public class IndustriesManager {
    private static List<Industry> industries;

    //
    // Get Industries
    //
    public static void getIndustries(final ApiServiceCollectionCallback<Industry> callback) {
        // Once cached, the list is served for the rest of the process, because nothing here clears
        // it.
        if (IndustriesManager.industries != null) {
            callback.result(IndustriesManager.industries, null);
            return;
        }
        MembersService.getIndustries(new ApiServiceCollectionCallback<Industry>() {
            @Override
            public void result(List<Industry> industries, ApiServiceErrorInfo error) {
                // Only a successful answer is cached, so a failed load is retried on the next
                // call.
                if (industries != null && error == null) {
                    IndustriesManager.industries = industries;
                }
                // The caller gets the answer, including any error, whether or not it was cached.
                callback.result(industries, error);
            }
        });
    }

    //
    // Get Industries For Ids
    //
    /**
     * Answers from the cache only: before getIndustries has loaded it, the list is empty.
     */
    public static List<Industry> getIndustriesForIds(final List<Integer> ids) {
        if (ids == null) {
            return new ArrayList<>();
        }
        return CollectionUtilities.where(IndustriesManager.industries, new CollectionUtilities.Predicate<Industry>() {
            @Override
            public boolean evaluate(Industry industry) {
                return ids.contains(industry.id);
            }
        });
    }
}
