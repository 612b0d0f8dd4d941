package com.veltedor.MyAppUI.Events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.RecurrenceDateInfo;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Adapter over a flat list where day headers and event rows are interleaved; the same event can
 * appear under several days.
 */
class EventsArrayAdapter extends ArrayAdapter<EventsArrayAdapter.ListItem> {

	enum ViewMode {
		Calendar, MyEvents, Search
	}

	// Cell flow requires an array of list items to allow headers and cells
	// with different data classes to exist.
	class ListItem {
		/**
		 * These two values double as the view types returned by getItemViewType, so they must stay
		 * 0 and 1 to fit getViewTypeCount of 2.
		 */
		static final int ITEM_TYPE_HEADER = 0;
		static final int ITEM_TYPE_ITEM = 1;
		public int type;
		public String title;
		public Date date;
		public Event event;

		ListItem(String header, Date date) {
			this.type = ITEM_TYPE_HEADER;
			this.title = header;
			this.date = date;
		}

		ListItem(Event event, Date date) {
			this.type = ITEM_TYPE_ITEM;
			this.event = event;
			this.date = date;
		}
	}

	private static SimpleDateFormat headerFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
	private LayoutInflater inflater;

	//region Private properties

	private EventsFragment eventsFragment;
	private List<Event> allEvents;
	private List<Event> myEvents;
	private ViewMode viewMode = ViewMode.Calendar;
	private Date currentDate = new Date();
	private String currentSearchString = null;
	private Map<Date, List<Event>> groupedCalendarEvents = new HashMap<>();
	private Map<Date, List<Event>> groupedMyEvents = new HashMap<>();
	private List<List<Event>> searchResults = new ArrayList<>();
	private boolean firedFirstDisplay = false;

	//endregion

	EventsArrayAdapter(Context context, int resource, EventsFragment eventsFragment) {
		super(context, resource);
		this.eventsFragment = eventsFragment;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null list is treated as empty. Regrouping and refiltering happen before the visible list
	 * is rebuilt, since that rebuild reads the grouped maps; in Search mode the current search runs
	 * again over the new events.
	 */
	void updateData(List<Event> events, Date currentDate) {
		if (events == null) {
			events = new ArrayList<>();
		}

		this.allEvents = events;
		this.currentDate = currentDate;

		// Group events by date for quick selection
		this.groupedCalendarEvents = this.getGroupedEvents(this.allEvents, false, true);

		// Update My Events with new data
		calculateMyEvents();

		// Set up events for the visible list based on current filters
		if (viewMode == ViewMode.Search) {
			String searchString = currentSearchString;
			currentSearchString = null;
			search(searchString);
			return;
		}
		updateVisibleList();
	}

	/**
	 * Only the My Events grouping is recomputed here; the visible list is not rebuilt, so rows
	 * already shown keep their old contents until the next rebuild.
	 */
	void myEventsChanged() {
		calculateMyEvents();

		// Reload with filtered my events
		notifyDataSetChanged();
	}

	private void calculateMyEvents() {
		// Filter all events down to just your own events
		this.myEvents = CollectionUtilities.where(this.allEvents,
			new CollectionUtilities.Predicate<Event>() {
				@Override
				public boolean evaluate(Event event) {
					// First filter events to just yours
					boolean isUserEvent = MembersManager.getCurrentMember().isUserEvent(event);
					if (!isUserEvent) {
						return false;
					}
					// return any event starting from yesterday up
					Calendar cal = Calendar.getInstance();
					// The cutoff is exactly 24 hours before now rather than the start of
					// yesterday, so an event that started at 09:00 yesterday is dropped once it is
					// past 09:00 today.
					cal.add(Calendar.DAY_OF_MONTH, -1);
					Date earliestAllowableDate = cal.getTime();

					return event.startDate.after(earliestAllowableDate)
						|| (event.recurrenceInfo != null && event.recurrenceInfo.endDate.after(earliestAllowableDate));
				}
			}
		);

		// Group events by date for quick selection
		this.groupedMyEvents = this.getGroupedEvents(this.myEvents, false, true);
	}

	/**
	 * Returns a map from the start of each day to that day's events. With useStartDateOnly, each
	 * event is keyed only by its start day. Otherwise it is keyed by every day its span touches.
	 * Without includeMultiday, only the first day is used.
	 */
	private Map<Date, List<Event>> getGroupedEvents(List<Event> events, final boolean useStartDateOnly, final boolean includeMultiday) {
		Map<Date, List<Event>> result = CollectionUtilities.groupByList(events,
			new CollectionUtilities.GroupByKeyListPredicate<Date, Event>() {
				@Override
				public List<Date> getKeyList(Event event) {
					// Add each event in the day, so the event is shown for each day it's scheduled
					List<Date> dates = new ArrayList<>();

					if (useStartDateOnly) {
						// If only the start date is desired, return that
						dates.add(ApiUtilities.startOfDay(event.startDate));
					} else if (event.recurrenceInfo == null) {
						// a normal event goes from its start to its end
						Calendar tempCal = Calendar.getInstance();
						tempCal.setTime(ApiUtilities.startOfDay(event.startDate));
						// The end is exclusive: an event from 10:00 on the 3rd to 00:00 on the 5th
						// is keyed to the 3rd and 4th. If the end is at or before the
						// start-of-day, no key is added.
						do {
							if (event.endDate.after(tempCal.getTime())) {
								dates.add(tempCal.getTime());
								tempCal.add(Calendar.DAY_OF_MONTH, 1);

							} else {
								// once we're past the last date, we're done
								break;
							}
						} while (includeMultiday);
					} else {
						// handle recurring events
						for (RecurrenceDateInfo info : event.recurrenceInfo.dateInfo) {
							// move the start forward to the next instance of a given event
							Calendar recurrenceStartCal = Calendar.getInstance();
							recurrenceStartCal.setTime(ApiUtilities.startOfDay(info.startDate));
							do {
								if (info.endDate.after(recurrenceStartCal.getTime())) {
									dates.add(recurrenceStartCal.getTime());
									recurrenceStartCal.add(Calendar.DAY_OF_MONTH, 1);
								} else {
									// break out if we've gone past the last day
									break;
								}
							} while (includeMultiday);
						}
					}

					return dates;
				}
			});

		// Sort each day's events by ascending date
		for (List<Event> eventList : result.values()) {
			// Each day's list gets its own Calendars; the comparator reuses them between calls, so
			// it is not safe to share across threads.
			final Calendar startCal = Calendar.getInstance();
			final Calendar otherCal = Calendar.getInstance();
			Collections.sort(eventList, new Comparator<Event>() {
				@Override
				public int compare(Event e1, Event e2) {
					startCal.setTime(e1.startDate);
					otherCal.setTime(e2.startDate);

					// compare by hour first
					int hourResponse = startCal.get(Calendar.HOUR_OF_DAY) - otherCal.get(Calendar.HOUR_OF_DAY);
					if (hourResponse == 0) {
						return startCal.get(Calendar.MINUTE) - otherCal.get(Calendar.MINUTE);
					} else {
						return hourResponse;
					}
				}
			});
		}

		return result;
	}

	int changeDate(Date date) {
		currentDate = date;
		// Update and get the scroll position
		return updateVisibleList();
	}

	/**
	 * Rebuilds all rows and returns the row index of the first entry on or after currentDate,
	 * counting one header plus the events for each earlier day.
	 */
	private int updateVisibleList() {
		clear();
		List<ListItem> listItems = new ArrayList<>();
		int scrollPosition = 0;

		if (viewMode == ViewMode.Search) {
			// group events based on matches
			for (List<Event> eventList : searchResults) {
				// Each search group is headed by its first event's start date; that same date is
				// attached to every row in the group.
				listItems.add(new ListItem(headerFormat.format(eventList.get(0).startDate), eventList.get(0).startDate));

				for (Event event : eventList) {
					listItems.add(new ListItem(event, eventList.get(0).startDate));
				}
			}
		} else {
			// add just the events in the current date range
			Calendar tempCal = Calendar.getInstance();
			Calendar endCal = Calendar.getInstance();

			Map<Date, List<Event>> currentEvents;
			if (viewMode == ViewMode.Calendar) {
				tempCal.setTime(ApiUtilities.startOfMonth(currentDate));
				endCal.setTime(ApiUtilities.endOfMonth(currentDate));
				currentEvents = groupedCalendarEvents;
			} else {
				// My events shows 2 days back and 3 months out
				tempCal.add(Calendar.DAY_OF_MONTH, -2);
				tempCal.setTime(ApiUtilities.startOfDay(tempCal.getTime()));
				endCal.add(Calendar.MONTH, 3);
				currentEvents = groupedMyEvents;
			}

			// Map keys are start-of-day Dates, so looking them up by stepping a day at a time only
			// works when tempCal starts at midnight. Day-of-month steps keep it at midnight across
			// daylight-saving shifts, while the millisecond difference can come out a day short.
			long totalDays = TimeUnit.MILLISECONDS.toDays(endCal.getTimeInMillis() - tempCal.getTimeInMillis());
			for (long i = 0; i <= totalDays; i++) {
				Date day = tempCal.getTime();
				List<Event> dayEvents = currentEvents.get(day);
				if (dayEvents != null && dayEvents.size() > 0) {
					addEventsForDateToList(listItems, dayEvents, day);
					// need to keep track of the scroll position: count header and events of each day before the current date.
					if (tempCal.getTime().before(currentDate)) {
						scrollPosition += (dayEvents.size() + 1);
					}
				}
				tempCal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		addAll(listItems);

		notifyDataSetChanged();

		return scrollPosition;
	}

	private void addEventsForDateToList(List<ListItem> listItems, List<Event> events, Date day) {
		if (events != null && events.size() > 0) {
			listItems.add(new ListItem(headerFormat.format(day), day));

			for (Event event : events) {
				listItems.add(new ListItem(event, day));
			}
		}
	}

	ViewMode getViewMode() {
		return viewMode;
	}

	void setViewMode(ViewMode viewMode) {
		// Setting the current mode again does nothing, which keeps the search results and the last
		// search string.
		if (this.viewMode == viewMode) {
			return;
		}
		this.viewMode = viewMode;

		currentSearchString = null;
		// Reset to a search item
		if (viewMode == ViewMode.Search) {
			// currentSearchString was just cleared, so the empty search is not skipped and lists
			// all events by start day.
			search("");
		} else {
			updateVisibleList();
		}
	}

	void search(String searchString) {
		searchString = searchString.toLowerCase();
		// If we've already done the search, return
		if (searchString.equals(currentSearchString)) {
			return;
		}

		currentSearchString = searchString;
		final String lowercase = searchString;
		Map<Date, List<Event>> groupedEvents;

		if (ApiUtilities.isStringNullOrEmpty(searchString)) {
			groupedEvents = getGroupedEvents(this.allEvents, true, false);
		} else {
			List<Event> searchEvents = CollectionUtilities.where(allEvents, new CollectionUtilities.Predicate<Event>() {
				@Override
				public boolean evaluate(Event event) {
					return (event.title != null && event.title.toLowerCase().contains(lowercase))
						|| (event.description != null && event.description.toLowerCase().contains(lowercase))
						|| (event.longDescription != null && event.longDescription.toLowerCase().contains(lowercase))
						|| (event.orgLocation != null && event.orgLocation.name.toLowerCase().contains(lowercase));
				}
			});

			groupedEvents = this.getGroupedEvents(searchEvents, true, false);
		}

		searchResults = new ArrayList<>();
		searchResults.addAll(groupedEvents.values());
		// Sort list by date
		Collections.sort(searchResults, new Comparator<List<Event>>() {
			@Override
			public int compare(List<Event> e1, List<Event> e2) {
				// Grouping by start day only guarantees that every group is non-empty and that its
				// first element has the group's start date.
				return e1.get(0).startDate.compareTo(e2.get(0).startDate);
			}
		});

		updateVisibleList();
	}

	/**
	 * The date must be the exact start-of-day key used by the grouping, or the result is empty.
	 */
	List<Event> eventsForDate(Date date) {
		List<Event> result = groupedCalendarEvents.get(date);
		if (result == null) {
			result = new ArrayList<>();
		}

		return result;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
			case ListItem.ITEM_TYPE_HEADER:
				EventsListHeader headerView = (convertView instanceof EventsListHeader)
					? (EventsListHeader) convertView
					: (EventsListHeader) inflater.inflate(R.layout.fragment_events_list_header, parent, false);

				headerView.configCell(getItem(position).title);

				return headerView;

			case ListItem.ITEM_TYPE_ITEM:

				EventsListItem itemView = (convertView instanceof EventsListItem)
					? (EventsListItem) convertView
					: (EventsListItem) inflater.inflate(R.layout.fragment_events_list_item, parent, false);

				itemView.configCell(this.eventsFragment, getItem(position).event,
					this.eventsFragment, getItem(position).date);

				// Notify the fragment once, when the first item is displayed
				if (!firedFirstDisplay) {
					firedFirstDisplay = true;
					this.eventsFragment.firstItemDisplayed(itemView);
				}

				return itemView;

			default:
				return null;
		}
	}
}
