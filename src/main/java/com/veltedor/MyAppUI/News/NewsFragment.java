package com.veltedor.MyAppUI.News;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Services.NewsService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The News tab: the organization's news feed, a page at a time (the next page loads when the list
 * reaches its end), and the way to the recent notifications.
 */
public class NewsFragment extends TabBarFragment {
    /**
     * A page shorter than this ends paging. For example, pages of 10, 10 and then 7 items mean no
     * fourth request.
     */
    private static final int PAGE_SIZE = 10;

    private NewsArrayAdapter adapter;
    // The adapter keeps its own list, since updateData clears the one it was given.
    private final List<NewsEvent> newsEvents = new ArrayList<>();
    /**
     * Starts at 0 and advances only after a page arrives, so a failed page is asked for again with
     * the same index.
     */
    private int nextPageIndex = 0;
    /**
     * Keeps onScroll, which fires often, from starting a second request while one is in flight.
     */
    private boolean isLoading;
    private boolean hasMorePages = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        ListView listView = view.findViewById(R.id.listView);
        Button notificationsButton = view.findViewById(R.id.notificationsButton);

        // The adapter is given this fragment so that taps on a description reach onItemClicked.
        adapter = new NewsArrayAdapter(getContext(), 0, new ArrayList<NewsEvent>(), this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(onScrollListener);
        notificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotificationsList();
            }
        });

        // Only the first page is requested here; the rest come from onScroll.
        loadNextPage();

        return view;
    }

    private final AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The last row is on screen: fetch the next page, unless the last one came back short.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !isLoading && hasMorePages) {
                loadNextPage();
            }
        }
    };

    private void loadNextPage() {
        // Set before the request so that scroll events during the wait do nothing.
        isLoading = true;
        NewsService.getNewsFeed(nextPageIndex, PAGE_SIZE, new ApiServiceCollectionCallback<NewsEvent>() {
            @Override
            public void result(List<NewsEvent> response, ApiServiceErrorInfo errorInfo) {
                isLoading = false;
                // A failed page is asked for again on the next scroll to the end.
                if (errorInfo != null || response == null) {
                    return;
                }

                // A successful empty page still advances the index, and it ends paging, since 0 is
                // not PAGE_SIZE.
                nextPageIndex++;
                // A full page keeps paging on. If the feed holds exactly 20 items, a third request
                // comes back empty and ends it.
                hasMorePages = response.size() == PAGE_SIZE;
                newsEvents.addAll(response);
                // The whole accumulated list is handed over each time, not just the new page.
                adapter.updateData(newsEvents);
            }
        });
    }

    /**
     * Shows the recent notifications over the feed; back returns to the feed.
     */
    public void showNotificationsList() {
        StatisticsManager.logEvent(StatisticsManager.ActionType.ViewSelected, StatisticsManager.ViewType.NotificationList.getValue());

        NotificationsFragment fragment = new NotificationsFragment();
        // The list is added over the feed, not swapped for it, so the feed stays beneath. The back
        // stack entry lets back remove the list.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(R.id.news_frame_placeholder, fragment, fragment.toString())
                .addToBackStack(fragment.toString())
                .commit();
    }

    /**
     * A tap on a news item's description: opens its album in the Photos tab, or else its link.
     */
    void onItemClicked(NewsView newsView) {
        NewsEvent newsEvent = newsView.newsEvent;
        StatisticsManager.logEvent(StatisticsManager.ActionType.NewsItemViewed, newsEvent.id);

        // An albumId of 0 means no album. An album wins over a link, and with neither the tap is
        // only logged. The cast requires the host to be MainTabBarActivity.
        if (newsEvent.albumId != 0) {
            ((MainTabBarActivity) getActivity()).switchToPhotos(newsEvent.albumId);
        }
        else if (!ApiUtilities.isStringNullOrEmpty(newsEvent.url)) {
            LauncherUtilities.openUrl(getActivity(), newsEvent.url);
        }
    }
}
