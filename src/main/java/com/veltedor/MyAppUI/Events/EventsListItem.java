package com.veltedor.MyAppUI.Events;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One event under one day: its time, title and location, and a check box that adds it to or
 * removes it from the member's events. A tap shows the event's long description.
 */
public class EventsListItem extends LinearLayout {

	/**
	 * Told when the member ticks or unticks an event.
	 */
	public interface MyEventsListener {
		/**
		 * added is the check box's new state: true when the member has just ticked it.
		 */
		void myEventToggled(Event event, boolean added);
	}

	/**
	 * One shared formatter for all rows. SimpleDateFormat is not thread-safe, so use it only on
	 * the UI thread. The locale is read once, when the class loads.
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

	//region Variables
	private TextView timeTextView;
	private TextView titleTextView;
	private TextView locationTextView;
	private AppCompatCheckBox myEventCheckBox;

	private Fragment fragment;
	private Event event;
	private MyEventsListener listener;
	//endregion

	private final View.OnClickListener checkBoxOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The box has already toggled itself when the click listener runs, so isChecked is the
			// new state.
			listener.myEventToggled(event, myEventCheckBox.isChecked());
		}
	};

	private final View.OnClickListener rowOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StatisticsManager.logEvent(StatisticsManager.ActionType.EventViewed, event.id);
			// fragment and event come from configCell, so configCell must run before the row can
			// be tapped.
			new AlertDialog.Builder(fragment.getActivity())
				.setTitle(event.title)
				.setMessage(event.longDescription)
				.setPositiveButton(android.R.string.ok, null)
				.show();
		}
	};

	//region Constructors
	public EventsListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	//endregion

	//region Initialization
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		timeTextView = (TextView) findViewById(R.id.timeTextView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		locationTextView = (TextView) findViewById(R.id.locationTextView);
		myEventCheckBox = (AppCompatCheckBox) findViewById(R.id.myEventCheckBox);

		// The colours are read once, at inflation; later theme changes do not reach rows that
		// already exist.
		ApplicationTheme theme = ThemeManager.currentTheme;
		timeTextView.setTextColor(theme.mediumTextColor);
		titleTextView.setTextColor(theme.darkTextColor);
		locationTextView.setTextColor(theme.mediumTextColor);

		myEventCheckBox.setOnClickListener(checkBoxOnClickListener);
		setOnClickListener(rowOnClickListener);
	}
	//endregion

	//region Public Methods
	/**
	 * date is the day the row is listed under: a multi-day event shows its start time on its first
	 * day only.
	 */
	public void configCell(Fragment fragment, Event event, MyEventsListener listener, Date date) {
		this.fragment = fragment;
		this.event = event;
		this.listener = listener;

		// Recurring events always show their start time. Other events show it only on the day they
		// start; days are compared at start of day so the time is ignored. For example, an event
		// starting at 9:30 on the 3rd shows "9:30 AM" under the 3rd and the all-day text under the
		// 4th.
		boolean startsThisDay = event.recurrenceInfo != null
			|| ApiUtilities.startOfDay(event.startDate).equals(ApiUtilities.startOfDay(date));
		timeTextView.setText(startsThisDay ? timeFormat.format(event.startDate) : getContext().getString(R.string.events_all_day));
		titleTextView.setText(event.title);
		locationTextView.setText(event.orgLocation != null ? event.orgLocation.name : "");
		// Set on every call, so the box always matches the event this row now shows.
		myEventCheckBox.setChecked(MembersManager.getCurrentMember().isUserEvent(event));
	}
	//endregion
}
