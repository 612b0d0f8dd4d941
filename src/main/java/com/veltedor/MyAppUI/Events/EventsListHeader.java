package com.veltedor.MyAppUI.Events;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppUI.R;

/**
 * The day header above that day's events.
 */
public class EventsListHeader extends LinearLayout {

	//region Variables
	private TextView titleTextView;
	//endregion

	//region Constructors
	public EventsListHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	//endregion

	//region Initialization
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setTextColor(ThemeManager.currentTheme.lightTextColor);
		setBackgroundColor(ThemeManager.currentTheme.mainThemeDarkColor);
	}
	//endregion

	//region Public Methods
	public void configCell(String title) {
		titleTextView.setText(title);
	}
	//endregion
}
