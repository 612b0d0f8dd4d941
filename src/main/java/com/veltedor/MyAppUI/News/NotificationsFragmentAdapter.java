/*
 * Shows notifications as list rows. updateData replaces the contents, and getView binds each
 * notification to a NotificationsListItem, reusing a recycled row of that class when one is
 * offered.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltedor.MyAppAPI.Models.Notification;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.R;

import java.util.List;

class NotificationsFragmentAdapter extends ArrayAdapter<Notification> {

    private LayoutInflater inflater = null;
    
    /**
     * No list is passed in, so the base adapter starts empty with its own backing list, which
     * updateData then fills.
     */
    NotificationsFragmentAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateData(List<Notification> notifications) {
        this.clear();
        // A null or empty list only clears the rows; the redraw below runs in both cases.
        if (!ApiUtilities.isCollectionNullOrEmpty(notifications)) {
            this.addAll(notifications);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Any recycled view that is not a NotificationsListItem is ignored, so the cast below
        // always gets the right class.
        View vi = (convertView instanceof NotificationsListItem)
                ? convertView : inflater.inflate(R.layout.fragment_notifications_list_item, parent, false);
        ((NotificationsListItem)vi).configCell(getItem(position));
        
        return vi;
    }
}
