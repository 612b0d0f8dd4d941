/*
 * Covers the logged-out launch screen and the login screen against the server from PortalTest,
 * using ShellTest's helpers to wait for alerts and for started activities. Each test builds its
 * activity through Robolectric's full setup lifecycle, drives views by id, and then reads
 * LocalCacheManager, ThemeManager and ApiConstants for the state the app leaves behind. A test
 * that needs a different server answer rewrites the seed with restartServer before launching.
 */
package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Welcome.WelcomeOrganizationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The logged-out screen (theme, version check, auto-login, the hidden environment switch) and the
 * login screen, against the replacement server.
 */
public class LoginFlowTest extends ShellTest {

    private static LoggedOutActivity launch() {
        // setup runs create, start, post-create and resume, so the version check and theme request
        // are already under way when the test begins checking.
        return Robolectric.buildActivity(LoggedOutActivity.class).setup().get();
    }

    @Test
    public void launchAppliesTheTenantThemeAndRecommendsTheUpdate() throws Exception {
        LoggedOutActivity activity = launch();
        // The launch screen runs without an action bar.
        assertNull(activity.getSupportActionBar());

        // Waiting for the alert first gives the theme reply time to be applied before the colours
        // are compared.
        AlertDialog dialog = awaitAlert(RECOMMENDED);
        int navy = Color.parseColor("#1F3A5F");
        assertEquals(navy, ThemeManager.currentTheme.navBarColor);
        assertEquals(navy, ((ColorDrawable) activity.findViewById(R.id.frameLayoutLoginBackground).getBackground()).getColor());

        // no stored login: OK leaves the user here
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any start triggered by the click run before the test asserts that none
        // happened.
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void requiredUpdateShowsItsMessage() throws Exception {
        // Raising the seed's minimum version above the app's own version turns the recommendation
        // into a required update.
        restartServer("\"MinimumAppVersion\": \"2.0.0\"", "\"MinimumAppVersion\": \"3.0.0\"");
        launch();
        awaitAlert("This version is no longer supported. Please update the app.");
    }

    @Test
    public void autoLoginWithTheStoredRefreshTokenWhenRememberMeIsOn() throws Exception {
        // Logging in stores a refresh token, and turning remember-me on lets the launch screen use
        // that token.
        login("ben@eaglesedge.example", "birdie456", 0);
        LocalCacheManager.setRememberMe(true);
        launch();
        // Auto-login goes on only after the update recommendation is dismissed.
        awaitAlert(RECOMMENDED).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent welcome = awaitStarted(WelcomeOrganizationActivity.class);
        assertTrue(welcome.getStringExtra("WelcomeOrganization").contains("Eagles Edge Golf Club"));
        assertEquals(1, LocalCacheManager.getOrganizationId());
    }

    @Test
    public void fiveQuickTapsSwitchTheApiEnvironment() {
        View background = launch().findViewById(R.id.frameLayoutLoginBackground);
        // Four taps must not open the environment dialog but the fifth must; comparing with the
        // latest dialog before the fifth tap proves a new one appeared.
        for (int i = 0; i < 4; i++) background.performClick();
        AlertDialog beforeFifth = ShadowAlertDialog.getLatestAlertDialog();
        background.performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != beforeFifth);
        // Four environments are offered, and index 0 is checked as the current one.
        assertEquals(4, shadowOf(dialog).getItems().length);
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // Choosing index 2 stores Staging and changes the base URL at once.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(ApiConstants.ApiEnvironment.Staging, LocalCacheManager.getApiEnvironment());
        assertEquals("https://apiv2staging.orgportal.example/", ApiConstants.Services.baseURL);
    }

    @Test
    public void loginWrongThenGoodRemembersTheChoice() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.editTextEmail, "ben@eaglesedge.example");
        type(activity, R.id.editTextPassword, "wrong");
        click(activity, R.id.buttonLogin);
        awaitAlert("The user name or password is incorrect.");
        // A rejected login leaves no refresh token stored.
        assertTrue(LocalCacheManager.getRefreshToken().isEmpty());

        type(activity, R.id.editTextPassword, "birdie456");
        // The checkbox is ticked only before the second attempt, and the successful login keeps
        // that choice.
        click(activity, R.id.checkBoxRememberMe);
        click(activity, R.id.buttonLogin);
        awaitStarted(WelcomeOrganizationActivity.class);
        assertTrue(LocalCacheManager.getRememberMe());
        assertFalse(LocalCacheManager.getRefreshToken().isEmpty());
    }

    @Test
    public void forgotPasswordAndTheSignUpLinkWithTheTypedEmail() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.editTextEmail, "nobody@example.com");
        click(activity, R.id.buttonForgotPassword);
        // The alert shows the server's error text for an unknown email.
        awaitAlert("No account was found for that email address.");

        type(activity, R.id.editTextEmail, "ben@eaglesedge.example");
        click(activity, R.id.buttonForgotPassword);
        awaitAlert("Instructions to reset your password were sent to ben@eaglesedge.example.");
        // The server recorded a reset request for the typed address.
        assertEquals("ben@eaglesedge.example", server.passwordResets().get(0));

        click(activity, R.id.buttonSignUp);
        // Sign-up is started with the email field's current text as its Email extra.
        assertEquals("ben@eaglesedge.example", awaitStarted(SignUpActivity.class).getStringExtra("Email"));
    }
}
