package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.R;

/**
 * Login screen: logs in with email and password, keeps the remember-me choice for the next
 * launch's auto-login, sends forgotten-password mails and leads to the sign-up screen.
 */
public class LoginActivity extends AppCompatActivityExtension {

    private EditText emailEditText;
    private EditText passwordEditText;
    private CheckBox rememberMeCheckBox;
    private Button loginButton;
    private Button forgotPasswordButton;
    private Button signUpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and the layout, so the screen is in portrait from the
        // start.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailEditText = findViewById(R.id.editTextEmail);
        passwordEditText = findViewById(R.id.editTextPassword);
        rememberMeCheckBox = findViewById(R.id.checkBoxRememberMe);
        loginButton = findViewById(R.id.buttonLogin);
        forgotPasswordButton = findViewById(R.id.buttonForgotPassword);
        signUpButton = findViewById(R.id.buttonSignUp);

        // Shows the choice stored at the last successful login.
        rememberMeCheckBox.setChecked(LocalCacheManager.getRememberMe());

        applyTheme();
    }

    /**
     * Apply the appropriate theme to the view controller.
     */
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        emailEditText.setTextColor(theme.darkTextColor);
        passwordEditText.setTextColor(theme.darkTextColor);
        rememberMeCheckBox.setTextColor(theme.darkTextColor);
        loginButton.setBackgroundColor(theme.accentColor);
        forgotPasswordButton.setTextColor(theme.accentColor);
        signUpButton.setTextColor(theme.accentColor);

        setBarColorsForTheme(theme);
    }

    /**
     * Handles the Click event of the Log In button.
     * @param view The current view.
     */
    public void onClickLogin(View view) {
        // The email is trimmed but the password is not, because spaces may be part of the
        // password.
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            showAlert(getString(R.string.enter_email_and_password));
            return;
        }

        // Indeterminate dialog; the login callback dismisses it on both success and failure.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.logging_in), true);

        // Organization 0: the organization is chosen after login, by LoginUtilities.
        LoginManager.login(email, password, 0, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                progressDialog.dismiss();

                // Remember-me is stored only after this check, so a failed login keeps the earlier
                // choice. An empty server message falls back to the generic text.
                if (error != null || member == null) {
                    showAlert(error == null || ApiUtilities.isStringNullOrEmpty(error.errorMessage) ? getString(R.string.login_failed) : error.errorMessage);
                    return;
                }

                // Read by LoggedOutActivity on the next launch, together with the stored refresh token.
                LocalCacheManager.setRememberMe(rememberMeCheckBox.isChecked());

                LoginUtilities.checkOrganizationAndContinueLogin(member, LoginActivity.this, LoginActivity.this, null);
            }
        });
    }

    /**
     * Handles the Click event of the Forgot Password button.
     * @param view The current view.
     */
    public void onClickForgotPassword(View view) {
        final String email = emailEditText.getText().toString().trim();
        // Checked locally, so an invalid address sends no request; the alert quotes what was
        // typed.
        if (!ApiUtilities.isValidEmail(email)) {
            showAlert(String.format(getString(R.string.invalid_email), email));
            return;
        }

        LoginManager.forgotPassword(email, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo error) {
                // Success and failure both end in an alert; on failure the server's message is
                // shown as given.
                showAlert(error != null ? error.errorMessage : String.format(getString(R.string.password_reset_sent), email));
            }
        });
    }

    /**
     * Handles the Click event of the Sign Up button; the typed email is carried over.
     * @param view The current view.
     */
    public void onClickSignUp(View view) {
        Intent intent = new Intent(this, SignUpActivity.class);
        // The key must match the one SignUpActivity reads.
        intent.putExtra("Email", emailEditText.getText().toString().trim());
        startActivity(intent);
    }

    /**
     * Every alert on this screen has the app name as its title and a single OK button.
     */
    private void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle(AppContext.appName)
                .setPositiveButton(android.R.string.ok, null)
                .setMessage(message)
                .show();
    }
}
