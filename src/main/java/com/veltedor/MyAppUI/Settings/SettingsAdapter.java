/*
 * Backs the settings list. The row at position 0 is always a header, and every later row is a
 * CategoryItem. In category mode the rows come from the categories of one type, otherwise from the
 * settings list; the header shows either that type's description and colour or the generic
 * settings title. updateData keeps references to the lists it is given, so getSettings and
 * getCategories return those same lists. Once edit mode is entered, it is passed to every row.
 */
package com.veltedor.MyAppUI.Settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;

import java.util.ArrayList;
import java.util.List;

class SettingsAdapter extends BaseAdapter {

    //region Constants
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    //endregion

    //region Variables
    private Context context;
    private List<CategoryItem> categories = new ArrayList<>();
    private List<CategoryItem> filteredCategories = new ArrayList<>();
    private List<CategoryItem> settings = new ArrayList<>();
    private boolean showCategories = false;
    private boolean isEditable = false;
    private LayoutInflater inflater = null;
    private CategoryItem.CategoryItemType categoryItemType;
    //endregion

    //region Constructors
    SettingsAdapter(Context context) {

        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    //endregion

    //region Public Methods
    void updateData(List<CategoryItem> categories, List<CategoryItem> settings, boolean showCategories, final CategoryItem.CategoryItemType categoryItemType) {

        this.categories = categories;
        this.categoryItemType = categoryItemType;
        this.settings = settings;
        this.showCategories = showCategories;

        if (showCategories) {
            this.filteredCategories = CollectionUtilities.where(categories, new CollectionUtilities.Predicate<CategoryItem>() {
                @Override
                public boolean evaluate(CategoryItem object) {
                    return object.categoryItemType == categoryItemType;
                }
            });
        } else {
            this.filteredCategories = categories;
        }

        notifyDataSetChanged();
    }

    void enterEditMode() {
        isEditable = true;
        notifyDataSetChanged();
    }

    List<CategoryItem> getSettings() {
        return this.settings;
    }

    List<CategoryItem> getCategories() {
        return this.categories;
    }

    //endregion

    //region BaseAdapter Methods

    @Override
    public int getViewTypeCount() {
        // Two view types keep header and item views in separate recycle pools, so convertView
        // usually already matches the row's type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        // Example: category mode with 3 categories of the chosen type gives 4 rows, the header
        // plus 3. The empty check looks at filteredCategories and settings together. So category
        // mode with no matching categories but some settings still shows a header on its own.
        if (filteredCategories.size() == 0 && settings.size() == 0)
            return 0;

        List<CategoryItem> source = showCategories ? filteredCategories : settings;
        return source.size() + 1;
    }

    @Override
    public CategoryItem getItem(int position) {

        List<CategoryItem> source = showCategories ? filteredCategories : settings;
        // Position 0 is the header, so position 1 maps to index 0. getView calls this only for
        // item rows, because get(-1) would throw.
        return source.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    int indexOfSmsSetting() {
        CategoryItem categoryItem = CollectionUtilities.first(settings, new CollectionUtilities.Predicate<CategoryItem>() {
            @Override
            public boolean evaluate(CategoryItem object) {
                return object.name.toLowerCase().contains("text message");
            }
        });

        // Adds 1 for the header so the result is a list position. For example, settings [Email,
        // Text messages] gives index 1 and position 2. The result is -1 when no name contains
        // "text message".
        return categoryItem == null ? -1 : settings.indexOf(categoryItem) + 1;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View cellView = convertView;

        switch (getItemViewType(position)) {

            case TYPE_ITEM: {

                // The instanceof check still inflates a new row when the recycled view is not a
                // settings row.
                SettingsListItem listItem = cellView instanceof SettingsListItem ? (SettingsListItem) cellView : (SettingsListItem) inflater.inflate(R.layout.fragment_settings_list_item, parent, false);
                listItem.configCell(getItem(position), isEditable);
                cellView = listItem;
                break;
            }

            case TYPE_HEADER: {

                SimpleListHeader simpleListHeader = cellView instanceof SimpleListHeader ? (SimpleListHeader) cellView : (SimpleListHeader) inflater.inflate(R.layout.fragment_simple_list_header, parent, false);
                if (showCategories) {
                    // In category mode categoryItemType must be non-null, because its description
                    // and colour fill the header.
                    simpleListHeader.configCellWithColor(categoryItemType.getDescription(), categoryItemType.getColor());
                } else {
                    simpleListHeader.configCell(context.getString(R.string.settings));
                }

                cellView = simpleListHeader;
                break;
            }
        }

        return cellView;
    }
    //endregion
}
