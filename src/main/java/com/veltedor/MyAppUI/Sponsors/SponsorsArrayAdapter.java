/*
 * Flattens sponsor categories into one list for a ListView: each category becomes a header row
 * followed by a row for each of its sponsors. Rows come in three view types, headers and two kinds
 * of sponsor row. The kind of sponsor row is chosen by the category's canDisplayDetailedInfo flag.
 * getView reuses a recycled view only when it has the class the row needs, and otherwise inflates
 * that type's layout.
 */
package com.veltedor.MyAppUI.Sponsors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Models.Sponsor;
import com.veltedor.MyAppAPI.Models.SponsorCategory;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;

import java.util.List;

public class SponsorsArrayAdapter extends ArrayAdapter<SponsorsArrayAdapter.ListItem> {
    private LayoutInflater inflater;

    SponsorsArrayAdapter (Context context, int layout) {
        super(context, layout);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData (List<SponsorCategory> sponsorCategories) {
        // Old rows are removed first, so null or empty input leaves the list empty.
        clear();
        if (sponsorCategories == null || sponsorCategories.size() == 0) return;

        // Example: category A with two sponsors and B with one gives header A, A's sponsors,
        // header B, then B's sponsor, at positions 0 to 4.
        for (SponsorCategory sponsorCategory : sponsorCategories) {
            add(new ListItem(sponsorCategory));
            for (Sponsor sponsor : sponsorCategory.sponsors)
                add(new ListItem(sponsorCategory, sponsor));
        }

        notifyDataSetChanged();
    }

    public int getItemViewType (int position) {
        // The value is in the range 0 to 2, which ListView requires to be below getViewTypeCount.
        return getItem(position).getViewType();
    }

    @Override public View getView (int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);

        if (itemViewType == ListItem.VIEW_TYPE_HEADER) {
            // A convertView of another class came from a different row type, so a new view is
            // inflated instead.
            SimpleListHeader listHeader = (convertView instanceof SimpleListHeader) ? (SimpleListHeader)convertView
                    : (SimpleListHeader)inflater.inflate(R.layout.fragment_simple_list_header, parent, false);
            listHeader.configCell(getItem(position).sponsorCategory.name);
            return listHeader;
        }

        if (itemViewType == ListItem.VIEW_TYPE_DETAIL_ITEM) {
            SponsorsDetailListItem listItem = (convertView instanceof SponsorsDetailListItem) ? (SponsorsDetailListItem)convertView
                    : (SponsorsDetailListItem)inflater.inflate(R.layout.fragment_sponsors_detail_list_item, parent, false);
            listItem.configCell(getItem(position).sponsor);
            return listItem;
        }

        // Any row that is neither a header nor a detail row falls through to the non-detail
        // layout.
        SponsorsNonDetailListItem listItem = (convertView instanceof SponsorsNonDetailListItem) ? (SponsorsNonDetailListItem)convertView
                : (SponsorsNonDetailListItem)inflater.inflate(R.layout.fragment_sponsors_non_detail_list_item, parent, false);
        listItem.configCell(getItem(position).sponsor);
        return listItem;
    }

    @Override public int getViewTypeCount () {
        // Must stay equal to the number of VIEW_TYPE values that getViewType can return.
        return 3;
    }

    class ListItem {
        /**
         * VIEW_TYPE values pick a layout, while ITEM_TYPE values below only tell headers from
         * sponsors.
         */
        final static int VIEW_TYPE_HEADER = 0;
        final static int VIEW_TYPE_DETAIL_ITEM = 1;
        final static int VIEW_TYPE_NON_DETAIL_ITEM = 2;
        final static int ITEM_TYPE_HEADER = 0;
        final static int ITEM_TYPE_ITEM = 1;

        public int type;
        public SponsorCategory sponsorCategory;
        public String title;
        public Sponsor sponsor;

        ListItem (SponsorCategory sponsorCategory) {
            type = ITEM_TYPE_HEADER;
            this.sponsorCategory = sponsorCategory;
        }

        ListItem (SponsorCategory sponsorCategory, Sponsor sponsor) {
            type = ITEM_TYPE_ITEM;
            this.sponsorCategory = sponsorCategory;
            this.sponsor = sponsor;
        }

        /**
         * Headers map straight to the header type; for a sponsor the same category flag decides
         * for every sponsor in it.
         */
        int getViewType () {
            if (type == ITEM_TYPE_HEADER)
                return VIEW_TYPE_HEADER;
            return sponsorCategory.canDisplayDetailedInfo ? VIEW_TYPE_DETAIL_ITEM : VIEW_TYPE_NON_DETAIL_ITEM;
        }
    }
}
