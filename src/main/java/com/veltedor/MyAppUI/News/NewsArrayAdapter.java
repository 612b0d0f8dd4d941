/*
 * Turns a list of news events into list rows, picking one of three cell views for each item by its
 * feed type. updateData swaps in new contents and tells the list to redraw. getView reuses a
 * recycled view only when it is already the right cell class; otherwise it inflates a new one, and
 * then the cell fills itself from the event. The owning NewsFragment is kept so cells can reach
 * its activity, and so taps on a plain news description are passed back to it.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppUI.R;

import java.util.List;

/** NewsArrayAdapter
 *  @details  overide ArrayAdapter to display data for NewsFragment
 */
class NewsArrayAdapter extends ArrayAdapter<NewsEvent> {
    
    /**
     * Used on every getView call for its activity and its click callback, so it must be set
     * through the constructor before rows are drawn.
     */
    private NewsFragment newsFragment = null;
    
    private LayoutInflater inflater = null;
    
    NewsArrayAdapter(Context context, int textViewResourceId, List<NewsEvent> objects, NewsFragment newsFragment) {
        super(context, textViewResourceId, objects);
        this.newsFragment = newsFragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * The list is cleared first, so a null argument leaves the adapter empty and still triggers a
     * redraw.
     */
    void updateData(List<NewsEvent> newsEvents) {
        clear();
        if (newsEvents == null) {
            notifyDataSetChanged();
            return;
        }
        
        for (NewsEvent newsEvent : newsEvents) {
            add(newsEvent);
        }
        notifyDataSetChanged();
    }
    
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View vi;
        
        NewsEvent event = getItem(position);
        switch (event.newsFeedType) {
            case Twitter: {
                // A recycled view of another cell class, such as a plain news cell offered for a
                // Twitter row, fails the instanceof test and is not reused, so a new view is
                // inflated.
                NewsTwitterView twitterView = (convertView instanceof NewsTwitterView)
                        ? (NewsTwitterView) convertView : (NewsTwitterView) inflater.inflate(R.layout.fragment_news_twitter_view, parent, false);
                twitterView.configCell(getItem(position), newsFragment.getActivity());
                vi = twitterView;
            }

            break;
            
            case Instagram: {
                NewsInstagramView instagramView = (convertView instanceof NewsInstagramView)
                        ? (NewsInstagramView) convertView : (NewsInstagramView) inflater.inflate(R.layout.fragment_news_instagram_view, parent, false);
                instagramView.configCell(getItem(position), newsFragment.getActivity());
                vi = instagramView;
            }

            break;
            
            // TODO: add more types here.
            
            default: {
                NewsView newsView = (convertView instanceof NewsView)
                        ? (NewsView) convertView : (NewsView) inflater.inflate(R.layout.fragment_news_news_view, parent, false);
                // Unlike the Twitter and Instagram cells, the plain cell receives the fragment
                // itself rather than its activity.
                newsView.configCell(getItem(position), newsFragment);
                vi = newsView;

                // create an onClick event for the description textView
                TextView textView = (TextView) newsView.findViewById(R.id.descriptionTextView);
                // The listener is set again on each bind, so a recycled cell always reports the
                // view being bound now.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newsFragment.onItemClicked(newsView);
                    }
                });
            }
            
            break;
        }
        
        return vi;
    }
}
