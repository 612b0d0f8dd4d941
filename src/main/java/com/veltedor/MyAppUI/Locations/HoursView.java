/*
 * Builds a vertical list of rows from LocationHours. Each row has two equal-width text columns:
 * the day, then the open and close times joined by a dash.
 */
package com.veltedor.MyAppUI.Locations;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.LocationHours;

import java.util.List;

/**
 * A location's opening hours: one line per day with the day and its open-close times.
 */
public class HoursView extends LinearLayout {

	public HoursView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setHours(List<LocationHours> hours) {
		// Clears earlier rows, so each call replaces the list instead of adding to it.
		removeAllViews();
		for (LocationHours day : hours) {
			LinearLayout row = new LinearLayout(getContext());
			// Width 0 with weight 1 on both columns splits the row evenly between them.
			row.addView(hoursText(day.day), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			row.addView(hoursText(day.open + " - " + day.close), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			addView(row);
		}
	}

	private TextView hoursText(String text) {
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setTextColor(ThemeManager.currentTheme.darkTextColor);
		return textView;
	}
}
