/*
 * Shows up to NUMBER_OF_NOTIFICATIONS recent notifications. It inflates a list, attaches an empty
 * NotificationsFragmentAdapter and asks NewsService for the notifications, handing whatever list
 * comes back straight to the adapter.
 */
package com.veltedor.MyAppUI.News;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Notification;
import com.veltedor.MyAppAPI.Services.NewsService;
import com.veltedor.MyAppUI.R;

import java.util.List;

/**
 * The organization's recent notifications, newest first, shown over the news feed.
 */
public class NotificationsFragment extends Fragment {
    /**
     * The most notifications asked for in one request.
     */
    private static final int NUMBER_OF_NOTIFICATIONS = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        ListView listView = view.findViewById(R.id.listView);

        final NotificationsFragmentAdapter adapter = new NotificationsFragmentAdapter(getContext(), 0);
        listView.setAdapter(adapter);

        NewsService.getRecentNotifications(NUMBER_OF_NOTIFICATIONS, false, new ApiServiceCollectionCallback<Notification>() {
            @Override
            public void result(List<Notification> response, ApiServiceErrorInfo errorInfo) {
                // The response goes to the adapter even when errorInfo is set, so what an error or
                // a null list shows is decided by updateData.
                adapter.updateData(response);
            }
        });

        return view;
    }
}
