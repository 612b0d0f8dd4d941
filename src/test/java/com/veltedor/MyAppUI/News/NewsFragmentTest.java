/*
 * Checks the News tab of the main tab-bar activity: the feed with its cell kinds and page-by-page
 * loading, a description tap that opens a link and is reported, the notifications screen with back
 * navigation, and sharing through a resolved app. Every test calls showTab first, which logs in
 * through ShellTest, finds the News fragment in the content frame and waits for the first page of
 * 10 rows. Reported user actions are read back from the test server with awaitUserAction, which
 * polls until one of the requested type has arrived.
 */
package com.veltedor.MyAppUI.News;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.TestHttps;
import com.veltedor.MyAppUI.Login.ShellTest;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The News tab against the replacement server, logged in as Ben (organization 1: 23 news items,
 * 6 notifications).
 */
public class NewsFragmentTest extends ShellTest {
    /**
     * Filled by showTab; the tests read them only after calling it.
     */
    private MainTabBarActivity activity;
    private NewsFragment fragment;
    private ListView listView;

    private void showTab() throws Exception {
        activity = openMainScreen("ben@eaglesedge.example", "birdie456");
        // News is the tab the main screen opens on
        fragment = (NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        listView = (ListView) fragment.getView().findViewById(R.id.listView);
        // The first page holds 10 rows; later pages arrive only when the end of the list is
        // reached.
        awaitRows(listView, 10);
    }

    private static void awaitRows(final ListView listView, final int count) throws Exception {
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listView.getAdapter() != null && listView.getAdapter().getCount() == count;
            }
        });
    }

    /** The server's user action of the given type, waiting for it to arrive. */
    private JsonObject awaitUserAction(final int actionType) throws Exception {
        // A one-element array, because the anonymous Callable can only capture effectively final
        // locals and still needs to hand back the match.
        final JsonObject[] found = new JsonObject[1];
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonObject action : server.userActions()) {
                    // Keeps the last match in the server's order, so when several actions share a
                    // type the latest listed one is returned.
                    if (action.get("ActionType").getAsInt() == actionType) {
                        found[0] = action;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void feedWithItsCellKindsAndTheNextPageAtTheEnd() throws Exception {
        showTab();
        NewsView first = (NewsView) listView.getAdapter().getView(0, null, listView);
        assertEquals("Club news #1", ((TextView) first.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Course and clubhouse updates from the office.", ((TextView) first.findViewById(R.id.descriptionTextView)).getText().toString());
        // Rows 4 and 5 are built as different view classes, which is how the feed's cell kinds are
        // told apart.
        assertTrue(listView.getAdapter().getView(4, null, listView) instanceof NewsTwitterView);
        assertTrue(listView.getAdapter().getView(5, null, listView) instanceof NewsInstagramView);

        // Selecting the last loaded row asks for the next page: 10 rows become 20, then 23 once
        // the last row of the second page is selected.
        listView.setSelection(9);
        awaitRows(listView, 20);
        listView.setSelection(19);
        awaitRows(listView, 23);
    }

    @Test
    public void descriptionTapCountsTheItemAndOpensItsLink() throws Exception {
        showTab();
        // The view is built fresh and only its description is clicked; the click both starts a
        // view intent and reports the item.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.descriptionTextView).performClick();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://eaglesedge.example/news/501", view.getDataString());
        assertEquals(501, awaitUserAction(12).get("AdditionalDataId").getAsInt());
    }

    @Test
    public void notificationsList() throws Exception {
        showTab();
        fragment.getView().findViewById(R.id.notificationsButton).performClick();
        // Runs the pending transaction, so the notifications fragment is in its frame before it is
        // looked up.
        activity.getSupportFragmentManager().executePendingTransactions();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.news_frame_placeholder);
        ListView notifications = (ListView) shown.getView().findViewById(R.id.listView);
        awaitRows(notifications, 6);
        NotificationsListItem newest = (NotificationsListItem) notifications.getAdapter().getView(0, null, notifications);
        assertEquals("Course closed", ((TextView) newest.findViewById(R.id.titleTextView)).getText().toString());
        // Opening the list is reported to the server as its own user action.
        assertEquals(6, awaitUserAction(2).get("AdditionalDataId").getAsInt());

        // back returns to the feed
        activity.onBackPressed();
        // Back pops the notifications fragment and runs the pop at once, so isAdded can be checked
        // straight away.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(shown.isAdded());
    }

    @Test
    public void shareToTwitterStartsItsIntentAndIsCounted() throws Exception {
        // A fake share target; it is registered for plain-text ACTION_SEND after showTab, once the
        // activity and its package manager exist.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Composer";
        showTab();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);

        listView.getAdapter().getView(0, null, listView).findViewById(R.id.shareButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The share dialog lists exactly the one target the package manager reports.
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        assertEquals("Twitter", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);

        // The send intent is started only after the dialog click is handled, so the test waits;
        // peek leaves it in the queue for the get below.
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.twitter.android", send.getPackage());
        // The shared text begins with the item's title and a line break.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Club news #1\n"));
        JsonObject shared = awaitUserAction(4);
        assertEquals(501, shared.get("AdditionalDataId").getAsInt());
        // ShareToType Twitter (4), ContentType News (1)
        assertEquals("{\"ShareToType\":\"4\", \"ContentType\":\"1\"}", shared.get("AdditionalDataJson").getAsString());
    }
}
