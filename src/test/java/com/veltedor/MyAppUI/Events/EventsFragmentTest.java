/*
 * Exercises the Events tab against the server from PortalTest: moving between months, grouping
 * events by day, text search, opening an event, and adding or removing an event in the member's
 * own list. showFragment logs in as one fixed account and stores the fragment, ListView and
 * adapter that the helpers read. showMonth clicks the arrow buttons the computed number of times
 * and waits until the first row falls in the wanted month. rows() turns the adapter into an
 * ordered map from day to event ids. toggle clicks a row's checkbox and waits until the server's
 * copy of the member reflects the change.
 */
package com.veltedor.MyAppUI.Events;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.TestHttps;
import com.veltedor.MyAppUI.Login.ShellTest;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Events tab against the replacement server.
 * The seed's events lie in December 2026 and January 2027; the My Events steps need today's date
 * within three months before 27 January 2027.
 */
public class EventsFragmentTest extends ShellTest {
    /**
     * The account showFragment logs in with; serverHasMyEvent reads this same member's record on
     * the server.
     */
    private static final String ALICE = "alice@eaglesedge.example";
    private EventsFragment fragment;
    private ListView listView;
    private EventsArrayAdapter adapter;

    private void showFragment() throws Exception {
        MainTabBarActivity activity = openMainScreen(ALICE, "eagle123");
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_events);
        shadowOf(getMainLooper()).idle();
        fragment = (EventsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        listView = fragment.getView().findViewById(R.id.listView);
        adapter = (EventsArrayAdapter) listView.getAdapter();
    }

    /** Switches the calendar to the given month with its arrows and waits for its events. */
    private void showMonth(final String month) throws Exception {
        final TextView monthTextView = fragment.getView().findViewById(R.id.monthTextView);
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The label is empty until the fragment sets its first month, and parsing an empty
                // label would throw.
                return monthTextView.length() > 0;
            }
        });
        // Both texts are parsed with the default locale, so the month argument must be spelled the
        // way the label spells it.
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        Calendar shown = Calendar.getInstance();
        shown.setTime(monthFormat.parse(monthTextView.getText().toString()));
        Calendar wanted = Calendar.getInstance();
        wanted.setTime(monthFormat.parse(month));
        // Signed distance in months: if month 11 of year Y is shown and month 0 of year Y+1 is
        // wanted, the result is 12 + 0 − 11 = 1, so one click on next; the reverse gives −1, so
        // one click on previous.
        int months = (wanted.get(Calendar.YEAR) - shown.get(Calendar.YEAR)) * 12 + wanted.get(Calendar.MONTH) - shown.get(Calendar.MONTH);
        for (int i = 0; i < Math.abs(months); i++) {
            fragment.getView().findViewById(months < 0 ? R.id.previousMonthButton : R.id.nextMonthButton).performClick();
        }
        // Checked with no wait, so the label must change on each click; only the events load
        // asynchronously.
        assertEquals(month, monthTextView.getText().toString());
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checking the first row's month stops a stale list from the previous month from
                // passing the wait.
                return adapter.getCount() > 0 && new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(adapter.getItem(0).date).equals(month);
            }
        });
    }

    /** The rows shown: day -> event ids, in order. */
    private Map<String, List<Integer>> rows() {
        Map<String, List<Integer>> rows = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            EventsArrayAdapter.ListItem item = adapter.getItem(i);
            // Keys use a fixed US format, so they don't depend on the device locale.
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(item.date);
            if (item.type == EventsArrayAdapter.ListItem.ITEM_TYPE_HEADER) {
                // A header opens the list for its day; an event whose day had no header before it
                // would make rows.get(day) return null, so the adapter must put each day's header
                // ahead of its events.
                rows.put(day, new ArrayList<Integer>());
            } else {
                // Events are kept in adapter order, so a day with two events lists them in the
                // order they are shown.
                rows.get(day).add(item.event.id);
            }
        }
        return rows;
    }

    private boolean serverHasMyEvent(int eventId) {
        // Reads the member record held by the server, not the app's cache, so a true result proves
        // the change was sent.
        JsonArray ids = server.member(ALICE).getAsJsonObject("MemberInfo").getAsJsonArray("MemberEventIds");
        for (JsonElement id : ids) {
            if (id.getAsInt() == eventId) {
                return true;
            }
        }
        return false;
    }

    /** Ticks or unticks the box of the row at position and waits until the server has the change. */
    private void toggle(int position, final boolean added) throws Exception {
        CheckBox checkBox = adapter.getView(position, null, listView).findViewById(R.id.myEventCheckBox);
        // The box must start in the opposite state, so asking for the wrong direction fails at
        // once instead of waiting.
        assertEquals(!added, checkBox.isChecked());
        checkBox.performClick();
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait is tied to event 107, the event the search test uses, whatever position
                // is passed.
                return serverHasMyEvent(107) == added;
            }
        });
        // After the server round trip, the app's current member must agree as well.
        assertEquals(added, MembersManager.getCurrentMember().isUserEvent(adapter.getItem(position).event));
    }

    @Test
    public void monthsGroupedByDay() throws Exception {
        showFragment();
        showMonth("December 2026");
        Map<String, List<Integer>> december = new LinkedHashMap<>();
        december.put("2026-12-02", Arrays.asList(102));
        december.put("2026-12-05", Arrays.asList(101));
        december.put("2026-12-09", Arrays.asList(102));
        december.put("2026-12-16", Arrays.asList(102));
        december.put("2026-12-19", Arrays.asList(103));
        december.put("2026-12-23", Arrays.asList(102));
        // A day with two events lists them in adapter order, 104 before 102.
        december.put("2026-12-30", Arrays.asList(104, 102));
        december.put("2026-12-31", Arrays.asList(104));
        assertEquals(december, rows());

        showMonth("January 2027");
        // Only some days are checked, so events on other days don't affect this part.
        Map<String, List<Integer>> january = rows();
        assertEquals(Arrays.asList(104), january.get("2027-01-01"));
        assertEquals(Arrays.asList(104), january.get("2027-01-02"));
        assertEquals(Arrays.asList(102), january.get("2027-01-06"));
        assertEquals(Arrays.asList(102), january.get("2027-01-13"));
        assertEquals(Arrays.asList(105), january.get("2027-01-21"));
    }

    @Test
    public void aSearchRunsAgainOverEventsThatArriveAfterIt() throws Exception {
        showFragment();
        showMonth("January 2027");
        // December's events (with the Monthly Medal of 5 December) come in after the search began
        fragment.getView().findViewById(R.id.previousMonthButton).performClick();
        fragment.getView().findViewById(R.id.searchRadioButton).performClick();
        ((EditText) fragment.getView().findViewById(R.id.searchEditText)).setText("medal");
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two rows: one day header, with the single matching event at position 1.
                return adapter.getCount() == 2;
            }
        });
        assertEquals(101, adapter.getItem(1).event.id);
    }

    @Test
    public void searchOpenAddAndRemoveMyEvent() throws Exception {
        showFragment();
        showMonth("December 2026");
        fragment.getView().findViewById(R.id.searchRadioButton).performClick();
        ((EditText) fragment.getView().findViewById(R.id.searchEditText)).setText("SCRAMBLE");
        // The first day holds only event 107, and a count of 2 is that day's header plus its one
        // row.
        assertEquals(Arrays.asList(107), new ArrayList<>(rows().values()).get(0));
        assertEquals(2, adapter.getCount());

        // opening the event logs EventViewed (13) with its id and shows the long description
        adapter.getView(1, null, listView).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Four-person scramble to open the season."));
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonObject action : server.userActions()) {
                    if (action.get("ActionType").getAsInt() == 13 && action.get("AdditionalDataId").getAsInt() == 107) {
                        return true;
                    }
                }
                return false;
            }
        });

        // Row 1 is event 107 in the search results; adding it must reach the server before the
        // view changes.
        toggle(1, true);
        fragment.getView().findViewById(R.id.myEventsRadioButton).performClick();
        // the seed puts this event eight weeks ahead, inside My Events' window whatever the date
        String day = LocalDate.now().plusWeeks(8).toString();
        // rows() keys days as yyyy-MM-dd, the same form LocalDate.toString gives, so the seed's
        // relative date can be looked up directly.
        assertEquals(Arrays.asList(107), rows().get(day));

        // In My Events the event is expected to be the last row, so the last position is the one
        // unticked.
        toggle(adapter.getCount() - 1, false);
        // Leaving My Events and coming back rebuilds its list, which must no longer hold the
        // removed event's day.
        fragment.getView().findViewById(R.id.calendarRadioButton).performClick();
        fragment.getView().findViewById(R.id.myEventsRadioButton).performClick();
        assertFalse(rows().containsKey(day));
    }
}
