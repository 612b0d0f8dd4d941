/*
 * Drives the sign-up screen against the server from PortalTest, opening it with an Email extra the
 * way the login screen sends it. One test keeps the seed as it is, so the authorization-code
 * section appears; the other rewrites the seed with restartServer so that section stays hidden.
 * Each step types into fields by id, clicks sign-up and waits for the alert the app shows, then
 * checks the member record the server stored.
 */
package com.veltedor.MyAppUI.Login;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.veltedor.MyAppAPI.TestHttps;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-up with an authorization code (the seed's tenant allows them) and without, against the
 * replacement server.
 */
public class SignUpActivityTest extends ShellTest {

    private static SignUpActivity open(String email) {
        return Robolectric.buildActivity(SignUpActivity.class, new Intent().putExtra("Email", email)).setup().get();
    }

    @Test
    public void withAnAuthorizationCode() throws Exception {
        final SignUpActivity activity = open("erin@eaglesedge.example");
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The code section becomes visible only after a server reply, so clicking earlier
                // would test the plain form instead.
                return activity.findViewById(R.id.authorizedMemberLayout).getVisibility() == View.VISIBLE;
            }
        });
        click(activity, R.id.buttonSignUp);
        // Submitting while the code section is shown but empty gives the registration-code alert,
        // whose text comes from the app's own string resource.
        awaitAlert(activity.getString(R.string.enter_valid_registration_code));

        type(activity, R.id.registrationCodeEditText, "EAGLES2026");
        type(activity, R.id.firstNameEditText, "Erin");
        type(activity, R.id.lastNameEditText, "Fox");
        type(activity, R.id.editTextPassword, "putter77");
        type(activity, R.id.editTextConfirmPassword, "putter77");
        click(activity, R.id.buttonSignUp);
        awaitAlert("A confirmation email was sent to erin@eaglesedge.example. Follow its link, then log in.")
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitStarted(LoginActivity.class);
        // The server stored the typed last name, which shows the fields reached the request.
        assertEquals("Fox", server.member("erin@eaglesedge.example").get("LastName").getAsString());
    }

    @Test
    public void plainWithAValidationAlertAndThePolicyPage() throws Exception {
        restartServer("\"AllowsAuthorizationCode\": true", "\"AllowsAuthorizationCode\": false");
        SignUpActivity activity = open("finn@example.com");
        type(activity, R.id.editTextPassword, "harbor1");
        // Passwords that don't match raise the app's own string alert.
        type(activity, R.id.editTextConfirmPassword, "harbor2");
        click(activity, R.id.buttonSignUp);
        awaitAlert(activity.getString(R.string.passwords_do_not_match));

        type(activity, R.id.editTextConfirmPassword, "harbor1");
        click(activity, R.id.buttonSignUp);
        awaitAlert("A confirmation email was sent to finn@example.com. Follow its link, then log in.");
        assertNotNull(server.member("finn@example.com"));
        // With codes turned off in the seed, the code section stays gone even after signing up.
        assertEquals(View.GONE, activity.findViewById(R.id.authorizedMemberLayout).getVisibility());

        click(activity, R.id.buttonPrivacyPolicy);
        // Idling commits the fragment transaction that shows the policy page.
        shadowOf(getMainLooper()).idle();
        WebFragment page = (WebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder);
        assertEquals("file:///android_asset/PrivacyPolicy.html", page.urlString);
    }
}
