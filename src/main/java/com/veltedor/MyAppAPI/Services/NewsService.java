package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Models.Notification;

/**
 * Static wrappers for the news feed and the recent notifications of the current organization.
 */
public class NewsService {

    /**
     * pageIndex counts from 0; the feed comes newest first.
     */
    public static void getNewsFeed(int pageIndex, int pageSize, final ApiServiceCollectionCallback<NewsEvent> resultCallback) {
        // For example, pageIndex 2 with pageSize 20 asks for the third page of 20 items.
        String url = ApiConstants.Services.newsEventsFeedUrl(pageIndex, pageSize);
        ApiService.apiCollectionRequest(url, HttpRequestType.GET, true, resultCallback);
    }

    public static void getRecentNotifications(int numRequests, boolean includeEmail, final ApiServiceCollectionCallback<Notification> resultCallback) {
        // Both arguments are placed in the URL as given.
        String url = ApiConstants.Services.recentNotificationsUrl(numRequests, includeEmail);
        ApiService.apiCollectionRequest(url, HttpRequestType.GET, true, resultCallback);
    }
}
