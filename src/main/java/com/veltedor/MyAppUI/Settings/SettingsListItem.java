/*
 * A list row with a name and a checkbox, bound to one CategoryItem. configCell sets the row's
 * text, checked state and whether it can be changed. A tap on the checkbox writes the new state
 * straight into the bound item, so an edit lives in that shared object and not in the view.
 */
package com.veltedor.MyAppUI.Settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppUI.R;

public class SettingsListItem extends FrameLayout {
    private TextView nameTextView;
    private AppCompatCheckBox checkbox;

    private CategoryItem categoryItem;

    private final View.OnClickListener checkBoxOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            // Writes into the item last passed to configCell, so a recycled row updates whichever
            // item it currently shows.
            categoryItem.isMemberCategory = checkbox.isChecked();
        }
    };

    /**
     * This is the constructor the layout inflater calls, so the row must come from XML.
     */
    public SettingsListItem (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();

        // Needs the layout's child views, which exist only after inflation has finished.
        nameTextView = (TextView)findViewById(R.id.nameTextView);
        checkbox = (AppCompatCheckBox)findViewById(R.id.checkbox);

        checkbox.setOnClickListener(checkBoxOnClickListener);
    }

    public void configCell (CategoryItem categoryItem, boolean canChangeCategories) {
        this.categoryItem = categoryItem;
        nameTextView.setText(categoryItem.name);
        checkbox.setChecked(categoryItem.isMemberCategory);
        // Guests can never tick a box, whatever the caller allows.
        checkbox.setEnabled(!LocalCacheManager.isGuest && canChangeCategories);
    }
}
