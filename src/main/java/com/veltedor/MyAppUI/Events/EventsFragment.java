/*
 * The Events tab. It fetches the current member first, then requests events for a date range
 * covering both the month shown and a My Events window relative to today, and hands the list to
 * EventsArrayAdapter, whose changeDate gives the row to scroll to. The month buttons move
 * currentDate and reload. The mode radio group switches the adapter between calendar, My Events
 * and search and shows the matching controls, and typing reaches the adapter only in search mode.
 * My Events toggles come back through myEventToggled, which updates the cached member, the rows
 * and the server, and currentDate identity lets late answers for a month already left be dropped.
 */
package com.veltedor.MyAppUI.Events;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.EventsService;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

/**
 * The Events tab: one month of events by day (previous / next month), the member's own events, and
 * a search over the events loaded.
 */
public class EventsFragment extends TabBarFragment implements EventsListItem.MyEventsListener {

	/**
	 * Static, so it is built once per process with the locale current at class load; month names
	 * keep that locale afterwards.
	 */
	private static SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

	//region Private properties

	private EventsArrayAdapter adapter;
	private ListView listView;
	private View monthLayout;
	private TextView monthTextView;
	private EditText searchEditText;
	/**
	 * The day the calendar scrolls to: today, or the first of the month switched to.
	 */
	private Date currentDate = new Date();

	//endregion

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_events, container, false);
		listView = view.findViewById(R.id.listView);
		monthLayout = view.findViewById(R.id.monthLayout);
		monthTextView = view.findViewById(R.id.monthTextView);
		searchEditText = view.findViewById(R.id.searchEditText);
		RadioGroup modeRadioGroup = view.findViewById(R.id.modeRadioGroup);

		// The fragment itself is passed in, which is how rows reach myEventToggled and
		// firstItemDisplayed.
		adapter = new EventsArrayAdapter(getContext(), 0, this);
		listView.setAdapter(adapter);
		view.findViewById(R.id.previousMonthButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		view.findViewById(R.id.nextMonthButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(1);
			}
		});
		// Both listeners are fields initialised at construction, so they already exist when
		// onCreateView runs.
		modeRadioGroup.setOnCheckedChangeListener(modeChangeListener);
		searchEditText.addTextChangedListener(searchTextWatcher);

		// The adapter asks the cached member which events are theirs, so the member comes first.
		MembersManager.getMember(new ApiServiceCallback<Member>() {
			@Override
			public void result(Member member, ApiServiceErrorInfo error) {
				// Events load whether or not the member request failed; its error is not checked.
				loadEvents();
			}
		}, null);

		return view;
	}

	private void changeMonth(int months) {
		Calendar calendar = Calendar.getInstance();
		// Stepping from the first of the month always lands on the first of the target month, e.g.
		// 20 March with -1 gives 1 February 00:00. It also makes currentDate a new Date object,
		// which the check in loadEvents relies on.
		calendar.setTime(ApiUtilities.startOfMonth(currentDate));
		calendar.add(Calendar.MONTH, months);
		currentDate = calendar.getTime();
		loadEvents();
	}

	/**
	 * Loads the month shown together with the My Events range (2 days back, 3 months out).
	 */
	private void loadEvents() {
		// Captured as the same object that currentDate holds now; changeMonth always replaces it
		// with a new object, so != tells an old request apart.
		final Date requestedDate = currentDate;
		monthTextView.setText(monthFormat.format(currentDate));

		// The My Events window is relative to now, not to the month shown.
		Calendar myEventsStart = Calendar.getInstance();
		myEventsStart.add(Calendar.DAY_OF_MONTH, -2);
		Calendar myEventsEnd = Calendar.getInstance();
		myEventsEnd.add(Calendar.MONTH, 3);
		Date start = ApiUtilities.startOfMonth(currentDate);
		Date end = ApiUtilities.endOfMonth(currentDate);

		// The request spans the earlier start and the later end of the two ranges. Viewing June on
		// 10 March gives start = 8 March (before 1 June) and end = 30 June 23:59:59.999 (after 10
		// June).
		EventsService.getEvents(start.before(myEventsStart.getTime()) ? start : myEventsStart.getTime(),
			end.after(myEventsEnd.getTime()) ? end : myEventsEnd.getTime(),
			new ApiServiceCollectionCallback<Event>() {
				@Override
				public void result(List<Event> events, ApiServiceErrorInfo error) {
					// An answer for a month already left is dropped.
					if (requestedDate != currentDate) {
						return;
					}
					adapter.updateData(events, currentDate);
					// changeDate gives the position of the day to show, and the list jumps there
					// after every load.
					listView.setSelection(adapter.changeDate(currentDate));
				}
			});
	}

	private final RadioGroup.OnCheckedChangeListener modeChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any other checked id, including the calendar button, selects Calendar.
			EventsArrayAdapter.ViewMode viewMode = checkedId == R.id.myEventsRadioButton ? EventsArrayAdapter.ViewMode.MyEvents
				: checkedId == R.id.searchRadioButton ? EventsArrayAdapter.ViewMode.Search
				: EventsArrayAdapter.ViewMode.Calendar;
			monthLayout.setVisibility(viewMode == EventsArrayAdapter.ViewMode.Calendar ? View.VISIBLE : View.GONE);
			searchEditText.setVisibility(viewMode == EventsArrayAdapter.ViewMode.Search ? View.VISIBLE : View.GONE);
			// The mode is set before the field is cleared, so the watcher sees the new mode when
			// the clear fires it.
			adapter.setViewMode(viewMode);
			// The adapter starts every search with the empty search string.
			searchEditText.setText("");
			if (viewMode == EventsArrayAdapter.ViewMode.Calendar) {
				// Coming back to the calendar scrolls to currentDate's day again.
				listView.setSelection(adapter.changeDate(currentDate));
			}
		}
	};

	private final TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text changes in the other modes, such as the clear on a mode switch, don't reach the
			// adapter.
			if (adapter.getViewMode() == EventsArrayAdapter.ViewMode.Search) {
				adapter.search(s.toString());
			}
		}
	};

	/**
	 * Keeps the cached member in step, tells the server the member's whole list, and refreshes the
	 * rows.
	 */
	@Override
	public void myEventToggled(Event event, boolean added) {
		// Relies on the member cached by MembersManager, which onCreateView requests before any
		// events are loaded.
		Member member = MembersManager.getCurrentMember();
		if (added) {
			member.addUserEvent(event);
		} else {
			member.removeUserEvent(event);
		}
		// The rows change at once, before the server answers; a later error only shows a message
		// and keeps the local change.
		adapter.myEventsChanged();

		// The whole list of event ids is sent, not just the one toggled.
		EventsService.updateUserEvents(member.id, member.memberInfo.memberEventIds, new ApiServiceCallback<GenericJsonSerializableObject>() {
			@Override
			public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo error) {
				// The answer can arrive after the fragment is detached, when there is no activity
				// to host the dialog.
				if (error != null && getActivity() != null) {
					new AlertDialog.Builder(getActivity())
						.setMessage(R.string.update_error)
						.setPositiveButton(android.R.string.ok, null)
						.show();
				}
			}
		});
	}

	// region Help Overlays

	void firstItemDisplayed(final EventsListItem itemView) {
		// With help overlays disabled, nothing is posted.
		if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
			return;
		}

		// Posted so the row is laid out before the overlay is placed under it.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Checked again inside the runnable because the fragment can be detached before
				// the post runs.
				FragmentActivity activity = getActivity();
				if (activity == null) {
					return;
				}

				// Passing an id makes the library treat the sequence as single-use under that key.
				MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, "EventsFragment");
				sequence.addSequenceItem(HelpOverlayUtilities.createRectangleHelpOverlay(activity, itemView, getString(R.string.overlay_text_events_list_item)));
				sequence.start();
			}
		});
	}

	// endregion
}
