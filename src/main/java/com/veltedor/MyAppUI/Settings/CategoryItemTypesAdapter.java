/*
 * Supplies the category-type list: each item is a category type, drawn by a
 * CategoryItemTypeListItem row. updateData replaces the whole item list. The public
 * memberCategories list is passed to every row's configCell, so it should be set before updateData
 * makes the rows redraw.
 */
package com.veltedor.MyAppUI.Settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppUI.R;

import java.util.List;

class CategoryItemTypesAdapter extends ArrayAdapter<CategoryItem.CategoryItemType> {

    private LayoutInflater inflater = null;

    //region Constructors
    CategoryItemTypesAdapter(Context context, int resource) {
        // Resource 0 is never inflated, because getView is overridden and inflates its own layout.
        super(context, resource);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    //endregion

    //region Public Methods
    void updateData(List<CategoryItem.CategoryItemType> categoryItemTypeList) {
        clear();
        for (CategoryItem.CategoryItemType categoryItemType : categoryItemTypeList) {
            add(categoryItemType);
        }
        notifyDataSetChanged();
    }
    //endregion

    int indexOfItemWithType(CategoryItem.CategoryItemType categoryItemType) {
        for (int idx = 0; idx < getCount(); idx++) {
            // Uses ==, so a match needs the very same object reference. The method returns -1 when
            // no item matches.
            if (getItem(idx) == categoryItemType) {
                return idx;
            }
        }
        return -1;
    }

    public List<CategoryItem> memberCategories;

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View cellView = convertView;

        CategoryItem.CategoryItemType categoryItemType = getItem(position);
        CategoryItemTypeListItem categoryItemTypeListItem;

        // A recycled view is reused only if it is already a row of this kind. Otherwise a new row
        // is inflated without being attached to the parent.
        if (cellView instanceof CategoryItemTypeListItem) {
            categoryItemTypeListItem = (CategoryItemTypeListItem) cellView;
        } else {
            categoryItemTypeListItem = (CategoryItemTypeListItem) inflater.inflate(R.layout.fragment_category_types_list_item, parent, false);
        }

        categoryItemTypeListItem.configCell(categoryItemType, memberCategories);

        return categoryItemTypeListItem;
    }
}
