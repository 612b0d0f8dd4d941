package com.veltedor.MyAppUI.Welcome;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.TestHttps;
import com.veltedor.MyAppUI.Login.LoginActivity;
import com.veltedor.MyAppUI.Login.ShellTest;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.PushNotifications.MyAppNotificationsHandler;
import com.veltedor.MyAppUI.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After login: one organization goes straight to its welcome screen (shown once), several are
 * chosen from; the notification-hub handler registered on the way posts notifications.
 */
public class OrganizationChoiceTest extends ShellTest {
    private LoginActivity loginActivity;

    private void logIn(String email, String password) {
        loginActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(loginActivity, R.id.editTextEmail, email);
        type(loginActivity, R.id.editTextPassword, password);
        click(loginActivity, R.id.buttonLogin);
    }

    @Test
    public void oneOrganizationGoesStraightInAndItsWelcomeScreenShowsOnce() throws Exception {
        logIn("ben@eaglesedge.example", "birdie456");
        WelcomeOrganizationActivity welcome = start(awaitStarted(WelcomeOrganizationActivity.class));
        assertEquals("Eagles Edge Golf Club", ((TextView) welcome.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("Play the edge.", ((TextView) welcome.findViewById(R.id.tagLineTextView)).getText().toString());
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonObject action : server.userActions()) {
                    if (action.get("ActionType").getAsInt() == 5 && action.get("AdditionalDataId").getAsInt() == 1) return true;
                }
                return false;
            }
        });

        click(welcome, R.id.continueButton);
        awaitStarted(MainTabBarActivity.class);
        assertTrue(welcome.isFinishing());
        assertTrue(LocalCacheManager.getShowWelcomeScreen("1"));

        // the next login goes straight to the main screen
        click(loginActivity, R.id.buttonLogin);
        awaitStarted(MainTabBarActivity.class);
    }

    @Test
    public void severalOrganizationsAreChosenFromAndTheHubHandlerPostsNotifications() throws Exception {
        logIn("alice@eaglesedge.example", "eagle123");
        Intent choice = awaitStarted(WelcomeSelectActivity.class);
        LocalCacheManager.setShowWelcomeScreen("2", true);
        // as if the login had started from a tapped notification: its action travels on
        WelcomeSelectActivity select = start(new Intent(choice).setAction("push_notification_click_action"));
        assertEquals("Select your club", select.getTitle().toString());
        ListView list = select.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Harbor Point Yacht Club", list.getAdapter().getItem(1));

        shadowOf(list).performItemClick(1);
        Intent main = awaitStarted(MainTabBarActivity.class);
        assertEquals("push_notification_click_action", main.getAction());
        assertEquals(2, LocalCacheManager.getOrganizationId());
        assertEquals(Color.parseColor("#073763"), ThemeManager.currentTheme.navBarColor);

        Bundle message = new Bundle();
        message.putString("message", "Regatta moved to Sunday");
        NotificationsManager.getHandlerClass().newInstance().onReceive(select, message);
        NotificationManager manager = (NotificationManager) select.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(MyAppNotificationsHandler.NOTIFICATION_ID);
        assertEquals("Regatta moved to Sunday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(LoginActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
