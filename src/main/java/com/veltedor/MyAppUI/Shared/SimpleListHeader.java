package com.veltedor.MyAppUI.Shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppUI.R;

/**
 * A section header for lists: a title on a coloured band (the theme's dark colour unless a colour
 * is given).
 */
public class SimpleListHeader extends LinearLayout {

    //region Variables
    private TextView titleTextView;
    //endregion

    //region Constructors
    public SimpleListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion

    //region Initialization
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        // The text colour is taken once, at inflation. A later theme change does not repaint it.
        titleTextView.setTextColor(ThemeManager.currentTheme.lightTextColor);
    }
    //endregion

    //region Public Methods
    public void configCell(String title) {
        configCellWithColor(title, ThemeManager.currentTheme.mainThemeDarkColor);
    }

    /**
     * color is a colour value, not a resource id.
     */
    public void configCellWithColor(String title, int color) {
        titleTextView.setText(title);
        setBackgroundColor(color);
    }
    //endregion
}
