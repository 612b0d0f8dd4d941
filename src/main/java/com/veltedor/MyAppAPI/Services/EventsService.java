package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.Event;

import java.util.Date;
import java.util.List;

/**
 * Static wrappers for the events endpoints: the events of a date range and the member's own events.
 */
public class EventsService {

    /**
     * start and end go into the URL through eventsFeedUrl.
     */
    public static void getEvents(Date start, Date end, ApiServiceCollectionCallback<Event> callback) {
        String url = ApiConstants.Services.eventsFeedUrl(start, end);
        ApiService.apiCollectionRequest(url, HttpRequestType.GET, true, callback);
    }

    /**
     * Replaces the member's whole list of events on the server with eventIds.
     */
    public static void updateUserEvents(int memberId, List<Integer> eventIds,
                                        ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonArray ids = new JsonArray();
        // eventIds must not be null. An empty list sends {"EventIds": []}, which leaves the member
        // with no events.
        for (Integer eventId : eventIds) {
            ids.add(eventId);
        }
        JsonObject jsonObject = new JsonObject();
        // Body example: {"EventIds": [3, 7]}.
        jsonObject.add("EventIds", ids);
        String url = ApiConstants.Services.updateUserEventsUrl(memberId);

        // PUT, since the request replaces the whole list rather than adding to it.
        ApiService.apiRequestWithJsonPostData(url, HttpRequestType.PUT, jsonObject, true, callback);
    }
}
