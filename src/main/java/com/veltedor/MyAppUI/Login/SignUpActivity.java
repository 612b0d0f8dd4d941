package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.R;

/**
 * Sign-up screen: validates the entered fields and submits them either as a plain registration or,
 * when the tenant allows authorization codes, as a registration with name, phone and code.
 */
public class SignUpActivity extends AppCompatActivityExtension {

    private Button signUpButton;
    private Button buttonPrivacyPolicy;
    private Button buttonTermsOfService;
    private TextView requestGuestLoginTextView;
    private Button requestGuestLoginButton;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText phoneNumberEditText;
    private EditText emailEditText;
    private TextView mustBeMemberTextView;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private EditText registrationCodeEditText;
    private LinearLayout authorizedMemberLayout;

    /**
     * The layout is inflated before any findViewById call, so every view reference below depends
     * on setContentView running first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lock orientation to portrait mode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The orientation is requested before super.onCreate so the screen is already portrait
        // when it is first laid out.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // Get references to UI elements.
        authorizedMemberLayout = findViewById(R.id.authorizedMemberLayout);
        // The code section starts hidden and is shown only once the authorization-code check
        // reports true, so it never flashes before the answer arrives.
        authorizedMemberLayout.setVisibility(View.GONE);
        registrationCodeEditText = findViewById(R.id.registrationCodeEditText);
        firstNameEditText = findViewById(R.id.firstNameEditText);
        lastNameEditText = findViewById(R.id.lastNameEditText);
        phoneNumberEditText = findViewById(R.id.phoneNumberEditText);
        emailEditText = findViewById(R.id.editTextEmail);
        passwordEditText = findViewById(R.id.editTextPassword);
        confirmPasswordEditText = findViewById(R.id.editTextConfirmPassword);
        mustBeMemberTextView = findViewById(R.id.mustBeMemberTextView);
        requestGuestLoginTextView = findViewById(R.id.requestGuestLoginTextView);
        signUpButton = findViewById(R.id.buttonSignUp);
        requestGuestLoginButton = findViewById(R.id.requestGuestLoginButton);
        buttonPrivacyPolicy = findViewById(R.id.buttonPrivacyPolicy);
        buttonTermsOfService = findViewById(R.id.buttonTermsOfService);

        // If an email address was passed in from the login activity, then initialize the email edit text with it.
        Bundle extras = getIntent().getExtras();
        // The "Email" extra is optional; without extras or without that key the field keeps its
        // layout default.
        if (extras != null && extras.getString("Email") != null) {
            emailEditText.setText(extras.getString("Email"));
        }

        // Check for the existence of the "request guest login" email address.
        String requestGuestLoginEmail = AppContext.getResourceString(R.string.request_guest_login_email);
        // An empty guest-login address shows the explanatory text instead of the button, because
        // the button's email intent would otherwise have no recipient.
        requestGuestLoginTextView.setVisibility(requestGuestLoginEmail.isEmpty() ? View.VISIBLE : View.GONE);
        requestGuestLoginButton.setVisibility(requestGuestLoginEmail.isEmpty() ? View.GONE : View.VISIBLE);

        // Apply the appropriate theme to the view controller.
        applyTheme();

        // Check for the presence of an authorization code tenant.
        checkForAuthorizationCodeTenant();
    }

    /**
     * Apply the appropriate theme to the view controller.
     */
    private void applyTheme() {
        // Get a reference to the current theme.
        ApplicationTheme theme = ThemeManager.currentTheme;

        // Apply the application-wide theme to the UI elements.
        firstNameEditText.setTextColor(theme.darkTextColor);
        lastNameEditText.setTextColor(theme.darkTextColor);
        phoneNumberEditText.setTextColor(theme.darkTextColor);
        emailEditText.setTextColor(theme.darkTextColor);
        passwordEditText.setTextColor(theme.darkTextColor);
        confirmPasswordEditText.setTextColor(theme.darkTextColor);
        signUpButton.setBackgroundColor(theme.accentColor);
        requestGuestLoginButton.setTextColor(theme.accentColor);
        buttonPrivacyPolicy.setTextColor(theme.accentColor);
        buttonTermsOfService.setTextColor(theme.accentColor);

        // Apply the theme to the actionbar and the statusbar.
        setBarColorsForTheme(theme);
    }

    /**
     * Checks whether the tenant allows authorization codes and updates the UI accordingly.
     */
    private void checkForAuthorizationCodeTenant() {
        // The result arrives later through the callback, so visibility and texts below may change
        // after the screen is already shown.
        OrganizationService.allowsAuthorizationCode(new ApiServiceCallback<Boolean>() {
            @Override
            public void result(Boolean allowed, ApiServiceErrorInfo error) {
                // allowed is a boxed Boolean and is unboxed here, so a null result throws a
                // NullPointerException. The error argument is not checked.
                authorizedMemberLayout.setVisibility(allowed ? View.VISIBLE : View.GONE);
                if (allowed) {
                    registrationCodeEditText.requestFocus();
                    // The format string is expected to contain one placeholder, which receives the
                    // app name.
                    mustBeMemberTextView.setText(String.format(getString(R.string.membership_by_invitation_only), AppContext.appName));
                    requestGuestLoginTextView.setVisibility(View.GONE);
                    requestGuestLoginButton.setText(String.format(getString(R.string.contact_email), AppContext.appName));
                }
                else {
                    String organizationType = AppContext.getResourceString(R.string.organization_type);
                    // Only "camp" and "organization" change the text; any other organization type
                    // leaves the layout's default message.
                    if (organizationType.equals("camp")) {
                        mustBeMemberTextView.setText(getString(R.string.must_be_member_camp));
                    }
                    else if (organizationType.equals("organization")) {
                        mustBeMemberTextView.setText(getString(R.string.must_be_member_org));
                    }
                }
            }
        });
    }

    /**
     * Handles the Click event of the Sign Up button.
     * @param view The current view.
     */
    public void onClickSignUp(View view) {
        // Perform validation on the entered registration code.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The visibility of the code section decides both which fields are required and which
        // registration call is made below, so the two checks must stay in step.
        if (authorizedMemberLayout.getVisibility() == View.VISIBLE) {
            if (registrationCodeEditText.getText().toString().isEmpty()) {
                // Each failed check shows one alert and returns, so the user sees only the first
                // problem found.
                alert.setTitle(getString(R.string.app_name)).setPositiveButton(android.R.string.ok, null).setMessage(R.string.enter_valid_registration_code).show();
                return;
            }
            if (firstNameEditText.getText().toString().isEmpty() || lastNameEditText.getText().toString().isEmpty()) {
                alert.setTitle(getString(R.string.app_name)).setPositiveButton(android.R.string.ok, null).setMessage(R.string.enter_valid_first_and_last_name).show();
                return;
            }
        }

        // Perform validation on the entered email address.
        final String email = emailEditText.getText().toString();
        // The message embeds the email exactly as it was typed, through a single format
        // placeholder.
        if (!ApiUtilities.isValidEmail(email)) {
            alert.setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null).setMessage(String.format(getString(R.string.invalid_email), emailEditText.getText().toString())).show();
            return;
        }

        // Make sure the passwords match.
        if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
            // The match check runs before the empty check, so two empty fields pass this step and
            // are caught by the next one.
            alert.setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null).setMessage(R.string.passwords_do_not_match).show();
            return;
        }

        // Make sure a password was entered.
        if (passwordEditText.getText().toString().isEmpty()) {
            alert.setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null).setMessage(R.string.invalid_password).show();
            return;
        }

        // Show the progress dialog.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading), true);

        // Submit the registration data to the API service.
        if (authorizedMemberLayout.getVisibility() == View.VISIBLE) {
            // Besides the email and password, this call sends the first name, last name, phone
            // number and registration code. The phone number is not validated and may be empty.
            LoginManager.registerAndAddUser(email, firstNameEditText.getText().toString(), lastNameEditText.getText().toString(), phoneNumberEditText.getText().toString(), passwordEditText.getText().toString(), registrationCodeEditText.getText().toString(), new ApiServiceCallback<GenericJsonSerializableObject>() {
                @Override
                public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo error) {
                    // Only the error decides the outcome; the response body is ignored on both
                    // paths.
                    handleRegistrationResponse(alert, progressDialog, email, error);
                }
            });
        }
        else {
            LoginManager.registerUser(email, passwordEditText.getText().toString(), new ApiServiceCallback<GenericJsonSerializableObject>() {
                @Override
                public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo error) {
                    handleRegistrationResponse(alert, progressDialog, email, error);
                }
            });
        }
    }

    /**
     * Handles the response from the API services after submitting the registration data.
     * @param alert The alert builder.
     * @param progressDialog The progress dialog.
     * @param email The user's email address.
     * @param error The error information.
     */
    private void handleRegistrationResponse(AlertDialog.Builder alert, ProgressDialog progressDialog, String email, ApiServiceErrorInfo error) {
        // Close the progress dialog.
        progressDialog.dismiss();

        // Check the result.
        if (error != null) {
            // There was an error with the registration process. Show an alert to the user with the error information.
            alert.setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null).setMessage(error.errorMessage).show();
        }
        else {
            // The registration was successful, so show a message to the user and return to the login screen.
            alert.setTitle(AppContext.appName).setMessage(String.format(getString(R.string.confirmation_email_sent), email)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The login screen below is brought back (or started), and this one closes.
                    Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }).show();
        }
    }

    /**
     * Handles the Click event of the Request Guest Login Access button.
     * @param view The current view.
     */
    public void onClickRequestGuestLogin(View view) {
        // Configure the request guest access email.
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The "message/rfc822" type limits the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {AppContext.getResourceString(R.string.request_guest_login_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.request_app_login));
        intent.putExtra(Intent.EXTRA_TEXT, "");

        // Display the email client.
        try {
            // The chooser wrapper lets the user pick an email client; ActivityNotFoundException
            // falls back to a short toast.
            startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.no_email_clients_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Handles the Click event of the Privacy Policy Button.
     * @param view The current view.
     */
    public void onClickPrivacyPolicy(View view) {
        WebFragment fragment = new WebFragment();
        fragment.urlString = "file:///android_asset/PrivacyPolicy.html";
        // This uses replace, while the Terms handler uses add. Both push a back-stack entry, so
        // Back removes the page.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.more_frame_placeholder, fragment, fragment.toString()).addToBackStack(fragment.toString()).commit();
    }

    /*
     * Handles the Click event of the Terms of Service Button.
     * @param view The current view.
     */
    public void onClickTerms(View view) {
        WebFragment fragment = new WebFragment();
        fragment.urlString = "file:///android_asset/TermsOfService.html";
        // add stacks the page over whatever is in the placeholder instead of removing it.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left).add(R.id.more_frame_placeholder, fragment, fragment.toString()).addToBackStack(fragment.toString()).commit();
    }
}
