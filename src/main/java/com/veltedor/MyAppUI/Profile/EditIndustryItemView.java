/*
 * A list row for one industry, bound to an Industry and a callback through configCell.
 * onFinishInflate finds the name and the check box and sends each click of the box to the
 * callback. configCell must run before the box can be tapped, because the click handler uses the
 * stored industry and callback.
 */
package com.veltedor.MyAppUI.Profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppUI.R;

/**
 * One industry of the industry editor: its name and a check box that adds it to or removes it
 * from the profile's industries.
 */
public class EditIndustryItemView extends LinearLayout {

    /**
     * Implemented by the profile screen, which holds the industries being edited.
     */
    public interface IndustryChangedCallback {
        void onChange(Industry industry, boolean isAdded);
        /**
         * Asked once per binding, by industry id, to set the row's checked state.
         */
        boolean isMemberIndustry(int industryId);
    }

    private TextView nameTextView;
    private AppCompatCheckBox checkbox;

    private Industry industry;
    private IndustryChangedCallback callback;

    public EditIndustryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        checkbox = (AppCompatCheckBox) findViewById(R.id.checkbox);
        nameTextView.setTextColor(ThemeManager.currentTheme.darkTextColor);

        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so isChecked is the new state: true adds
                // the industry and false removes it.
                callback.onChange(industry, checkbox.isChecked());
            }
        });
    }

    public void configCell(Industry industry, IndustryChangedCallback callback) {
        this.industry = industry;
        this.callback = callback;
        nameTextView.setText(industry.name);
        // setChecked does not fire the click listener, so binding or rebinding a row reports no
        // change.
        checkbox.setChecked(callback.isMemberIndustry(industry.id));
    }
}
