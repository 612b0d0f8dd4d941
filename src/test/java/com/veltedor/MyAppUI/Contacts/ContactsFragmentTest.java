/*
 * Drives the Contacts tab of the main screen with Robolectric against the server that PortalTest
 * runs, and checks the list row by row. openTab logs in, selects the tab, idles the main looper
 * and stores the fragment, its ListView and its adapter in the fields, so every helper and test
 * needs openTab or showTab to run first. awaitRows polls the adapter count through TestHttps.await
 * because the list fills from server replies. rows() flattens the adapter into strings so a whole
 * list can be compared in one assertEquals.
 */
package com.veltedor.MyAppUI.Contacts;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.TestHttps;
import com.veltedor.MyAppUI.Login.ShellTest;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Contacts tab against the replacement server, logged in as Ben (organization 1).
 */
public class ContactsFragmentTest extends ShellTest {
    /**
     * Set by openTab and read by every helper below; null until it runs.
     */
    private MainTabBarActivity activity;
    private ContactsFragment fragment;
    private ListView listView;
    private ContactsArrayAdapter adapter;

    /** Shows the tab and waits for the departments (which load after the industries). */
    private void showTab() throws Exception {
        openTab();
        // Eight rows is the full department list the first test asserts, three headers and five
        // contacts; a smaller count means a reply is still pending.
        awaitRows(8);
    }

    private void openTab() throws Exception {
        activity = openMainScreen("ben@eaglesedge.example", "birdie456");
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_contacts);
        // Runs pending main-looper work so the fragment transaction started by the tab selection
        // commits before findFragmentById looks for it.
        shadowOf(getMainLooper()).idle();
        fragment = (ContactsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        listView = (ListView) fragment.getView().findViewById(R.id.listView);
        adapter = (ContactsArrayAdapter) listView.getAdapter();
    }

    private void awaitRows(final int count) throws Exception {
        // Blocks until the count matches exactly, so a list that is still growing keeps the wait
        // going, and so does one with extra rows.
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() == count;
            }
        });
    }

    /** Each row as "header" or "name|subtitle". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ContactsArrayAdapter.ListItem item = adapter.getItem(i);
            if (item.type == ContactsArrayAdapter.ListItem.ITEM_TYPE_HEADER) {
                rows.add(item.title);
            } else {
                // Contact rows are inflated through getView with no recycled view, so their text
                // views hold what the ListView would show; headers need only their title.
                ContactsContactListItem row = (ContactsContactListItem) adapter.getView(i, null, listView);
                rows.add(((TextView) row.findViewById(R.id.nameTextView)).getText() + "|" + ((TextView) row.findViewById(R.id.titleTextView)).getText());
            }
        }
        return rows;
    }

    private void showDirectory() throws Exception {
        fragment.getView().findViewById(R.id.directoryRadioButton).performClick();
        // Four rows are expected: two letter headers, with one contact under each.
        awaitRows(4);
    }

    @Test
    public void departmentsWithTheirContacts() throws Exception {
        showTab();
        assertEquals(Arrays.asList("Dining", "Paul Weber|Executive Chef",
                "Front Desk", "Maria Lopez|Membership Director", "Tom Reed|Front Desk",
                "Golf Operations", "Greg Holt|Head Professional", "Ivy Chen|Course Superintendent"), rows());
        // The department list has no letter index, so fast scroll stays off here; the directory
        // turns it on.
        assertFalse(listView.isFastScrollEnabled());
    }

    @Test
    public void directoryByLetterWithoutDan() throws Exception {
        showTab();
        showDirectory();
        assertEquals(Arrays.asList("C", "Ben Carter|Teacher", "M", "Alice Morgan|Architect"), rows());
        assertArrayEquals(new Object[] {"C", "M"}, adapter.getSections());
        // Section 1 is "M", whose header follows the "C" header at 0 and its one contact at 1, so
        // its position is 2.
        assertEquals(2, adapter.getPositionForSection(1));
        assertTrue(listView.isFastScrollEnabled());
        // the rows leave room for the letter index
        ContactsContactListItem row = (ContactsContactListItem) adapter.getView(1, null, listView);
        // A positive right margin on the content layout is how a row leaves space for the
        // fast-scroll letter index.
        assertTrue(((ViewGroup.MarginLayoutParams) row.findViewById(R.id.contentLayout).getLayoutParams()).rightMargin > 0);
    }

    @Test
    public void searchByCompanyAndByIndustry() throws Exception {
        showTab();
        showDirectory();
        EditText search = (EditText) fragment.getView().findViewById(R.id.searchEditText);
        // The rows are read straight after setText with no await, so the filter must apply on the
        // main thread as the text changes.
        search.setText("riverton");
        assertEquals(Arrays.asList("C", "Ben Carter|Teacher"), rows());
        search.setText("Real Estate");
        assertEquals(Arrays.asList("M", "Alice Morgan|Architect"), rows());
        search.setText("");
        // Clearing the search brings back all four directory rows.
        assertEquals(4, adapter.getCount());
    }

    @Test
    public void aSearchTypedBeforeAnythingLoadedKeepsItsMatchesWhenTheRepliesCome() throws Exception {
        openTab();
        fragment.getView().findViewById(R.id.directoryRadioButton).performClick();
        ((EditText) fragment.getView().findViewById(R.id.searchEditText)).setText("riverton");
        // replies come in the order asked: the departments' is in by the second round after this
        for (int round = 0; round < 2; round++) {
            // Each marker request goes out after the ones the tab already sent; because replies
            // come in the order asked, the earlier replies have been handled by the time its await
            // returns.
            MemberResult marker = new MemberResult();
            MembersManager.getMember(null, marker);
            marker.await();
        }
        // The search text typed before any data came is still applied to the rows that arrived
        // later.
        assertEquals(Arrays.asList("C", "Ben Carter|Teacher"), rows());
    }

    @Test
    public void callingAContactDialsAndIsCounted() throws Exception {
        showTab();
        // Position 6 in the eight-row list: header 0, contact 1, header 2, contacts 3 and 4,
        // header 5, so 6 is the first contact under the third department.
        ContactsContactListItem greg = (ContactsContactListItem) adapter.getView(6, null, listView);
        greg.findViewById(R.id.phoneButton).performClick();

        // The phone button starts an ACTION_DIAL intent, which the shadow activity records, so the
        // test inspects that intent instead of a call.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0111", dial.getDataString());
        // The action is logged to the server asynchronously, so the test polls the server's record
        // until an action of this type shows up.
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonObject action : server.userActions()) {
                    if (action.get("ActionType").getAsInt() == 10) return true;
                }
                return false;
            }
        });
        // Reads the newest recorded action; it is the dial action only if nothing else was logged
        // after it.
        JsonObject action = server.userActions().get(server.userActions().size() - 1);
        assertEquals(3, action.get("AdditionalDataId").getAsInt());
        assertEquals("{\"ContactType\":\"1\"}", action.get("AdditionalDataJson").getAsString());
    }
}
