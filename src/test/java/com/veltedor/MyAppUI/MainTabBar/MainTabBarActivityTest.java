/*
 * Tests the tabbed main screen, always reached through openMainScreen so the member and product
 * are loaded first. It checks that each bottom-navigation item shows its fragment, title and
 * action-bar state, and that a push data message and a lost network each raise an alert. It also
 * checks that a notification-click intent adds one back-stack entry that pause and resume don't
 * repeat, plus the More tab's pages, feedback mail, help-overlay reset, account switch and
 * log-out. After each navigation change the main looper is idled so fragment transactions commit
 * before the fragment manager is queried.
 */
package com.veltedor.MyAppUI.MainTabBar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.TestHttps;
import com.veltedor.MyAppUI.Contacts.ContactsFragment;
import com.veltedor.MyAppUI.Events.EventsFragment;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.Login.ShellTest;
import com.veltedor.MyAppUI.More.MoreFragment;
import com.veltedor.MyAppUI.News.NewsFragment;
import com.veltedor.MyAppUI.Photos.PhotosFragment;
import com.veltedor.MyAppUI.PushNotifications.MyAppFirebaseMessagingService;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen reached the way LoginUtilities reaches it (organization 1, welcome already
 * seen): its tabs, the push alert, and the More tab's own actions.
 */
public class MainTabBarActivityTest extends ShellTest {

    @Test
    public void tabsSwitchWithTheirTitlesAndActionBar() throws Exception {
        MainTabBarActivity activity = openMainScreen("ben@eaglesedge.example", "birdie456");
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        ActionBar actionBar = activity.getSupportActionBar();
        int[] tabs = { R.id.navigation_news, R.id.navigation_events, R.id.navigation_photos, R.id.navigation_contacts, R.id.navigation_more };
        Class<?>[] fragments = { NewsFragment.class, EventsFragment.class, PhotosFragment.class, ContactsFragment.class, MoreFragment.class };
        String[] titles = { "News", "Events", "Photos", "Contacts", "More" };
        // Parallel arrays indexed by tab; the Photos and More tabs hide the action bar.
        boolean[] showsActionBar = { true, true, false, true, false };

        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            shadowOf(getMainLooper()).idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content);
            // The tab title is the assertion message, so a failure names the tab.
            assertTrue(titles[i], fragments[i].isInstance(shown));
            assertEquals(titles[i], navigation.getMenu().findItem(tabs[i]).getTitle().toString());
            // The action bar carries the title even for tabs that hide it.
            assertEquals(titles[i], actionBar.getTitle().toString());
            assertEquals(titles[i], showsActionBar[i], actionBar.isShowing());
        }

        // each tab shown is counted as ViewSelected
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int views = 0;
                for (JsonObject action : server.userActions()) {
                    if (action.get("ActionType").getAsInt() == 2) views++;
                }
                // Exactly five view logs are expected, matching the five selections above; the
                // wait keeps polling until the count is exactly that.
                return views == 5;
            }
        });
    }

    @Test
    public void anFcmDataMessageBecomesAnAlert() throws Exception {
        openMainScreen("ben@eaglesedge.example", "birdie456");
        // The service is built directly and given a message with only a data payload, whose
        // message text becomes the alert.
        new MyAppFirebaseMessagingService().onMessageReceived(new RemoteMessage.Builder("1234567890@fcm.googleapis.com")
                .addData("message", "The course is closed for frost.").build());
        awaitAlert("The course is closed for frost.");
    }

    @Test
    public void aTabTappedWithoutNetworkShowsTheNoNetworkAlert() throws Exception {
        MainTabBarActivity activity = openMainScreen("ben@eaglesedge.example", "birdie456");
        // Clearing the active network makes the app's connectivity check find no network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_events);
        shadowOf(getMainLooper()).idle();
        // closed with Back, it shows again on the next tab tapped
        awaitAlert("There is no network detected. Please check your internet connection.").cancel();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_contacts);
        shadowOf(getMainLooper()).idle();
        awaitAlert("There is no network detected. Please check your internet connection.");
    }

    @Test
    public void aTappedNotificationOpensItsListOnceNotOnEveryResume() throws Exception {
        MainTabBarActivity main = openMainScreen("ben@eaglesedge.example", "birdie456");
        ActivityController<MainTabBarActivity> controller = Robolectric.buildActivity(MainTabBarActivity.class,
                new Intent(main.getIntent()).setAction("push_notification_click_action")).setup();
        shadowOf(getMainLooper()).idle();
        // Handling the action pushes one fragment onto the back stack.
        assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        // Pausing and resuming must not handle the action again, so the count stays at one.
        assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void moreTabPagesMailHelpOverlaysSwitchAccountAndLogOut() throws Exception {
        MainTabBarActivity activity = openMainScreen("alice@eaglesedge.example", "eagle123");
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_more);
        shadowOf(getMainLooper()).idle();
        final View switchAccount = activity.findViewById(R.id.switchAccountButton);
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The switch-account button becomes visible only after a server reply, so the test
                // waits before using the More tab.
                return switchAccount.getVisibility() == View.VISIBLE;
            }
        });
        // The version name and code as the More tab formats them.
        assertEquals("2.3.53 (356)", ((TextView) activity.findViewById(R.id.versionInfoTextView)).getText().toString());

        click(activity, R.id.faqButton);
        shadowOf(getMainLooper()).idle();
        WebFragment page = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder);
        assertEquals("file:///android_asset/FAQ.html", page.urlString);
        // Back removes the page from the placeholder.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder));

        click(activity, R.id.sendFeedbackButton);
        // The started intent carries the mail intent in EXTRA_INTENT, the way a chooser does.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Eagles Edge feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Eagles Edge 2.3.53 [356]"));

        // A flag is written first so the reset has something to clear; commit writes
        // synchronously, so the click sees it.
        activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE).edit().putBoolean("MoreFragment", true).commit();
        click(activity, R.id.resetHelpOverlaysButton);
        // The reset empties the whole preferences file, not just the flag written above.
        assertTrue(activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE).getAll().isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.help_overlays_reset), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        click(activity, R.id.switchAccountButton);
        Intent select = awaitStarted(WelcomeSelectActivity.class);
        // The switch clears the task, so the main screen doesn't stay beneath the organization
        // chooser.
        assertTrue((select.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The extra carries the organizations to choose from, including one other than the current
        // one.
        assertTrue(select.getStringExtra("SelectOrganization").contains("Harbor Point Yacht Club"));

        click(activity, R.id.logoutButton);
        awaitStarted(LoggedOutActivity.class);
        // Log-out clears the stored refresh token and resets the organization id to 0.
        assertTrue(LocalCacheManager.getRefreshToken().isEmpty());
        assertEquals(0, LocalCacheManager.getOrganizationId());
    }
}
