/*
 * A list row that shows only a sponsor's name, coloured from the current theme when the row is
 * inflated; configCell sets the name for each sponsor it is bound to.
 */
package com.veltedor.MyAppUI.Sponsors;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Sponsor;
import com.veltedor.MyAppUI.R;

/**
 * A sponsor of a category without detailed info: its name only.
 */
public class SponsorsNonDetailListItem extends FrameLayout {
    private TextView nameTextView;

    public SponsorsNonDetailListItem (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate () {
        super.onFinishInflate();

        nameTextView = (TextView)findViewById(R.id.nameTextView);
        // The theme is read once, at inflation, so a later theme change shows only on rows
        // inflated after it.
        nameTextView.setTextColor(ThemeManager.currentTheme.darkTextColor);
    }

    public void configCell (Sponsor sponsor) {
        nameTextView.setText(sponsor.name);
    }
}
