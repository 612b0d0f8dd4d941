/*
 * Draws one More-menu row. Once inflated, it finds its two text views and colours them from the
 * current theme. configCell then fills them from a MoreArrayAdapter.MoreItem, setting the icon
 * view's typeface from the item's font before writing its glyph.
 */
package com.veltedor.MyAppUI.More;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

/**
 * A row of the More menu: the item's glyph in the item's own icon font, then its text.
 */
public class MoreItemView extends LinearLayout
{
    private TextView iconTextView;
    private TextView textView;

    public MoreItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The children from XML exist only once inflation ends, not in the constructor. configCell
        // depends on these two fields being set here first.
        this.iconTextView = findViewById(R.id.icon);
        this.textView = findViewById(R.id.textView);

        applyTheme();
    }

    private void applyTheme()
    {
        ApplicationTheme theme = ThemeManager.currentTheme;
        this.iconTextView.setTextColor(theme.iconColor);
        this.textView.setTextColor(theme.darkTextColor);
    }

    public void configCell(MoreArrayAdapter.MoreItem item)
    {
        this.iconTextView.setTypeface(FontManager.getTypeface(getContext(), item.font));
        this.iconTextView.setText(item.icon);
        this.textView.setText(item.text);
    }
}
