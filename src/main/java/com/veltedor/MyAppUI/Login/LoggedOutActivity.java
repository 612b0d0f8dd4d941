/*
 * Shows the portrait-only entry screen for a signed-out user, colors it from the tenant theme,
 * checks the app version, and then may try an automatic login. onCreate starts a chain of
 * callbacks: the tenant theme request, then the version check, then checkLoginStatus unless an
 * update alert stops it. checkLoginStatus logs in with the stored refresh token and hands off to
 * LoginUtilities.getOrganizationsAndNavigate. A push-notification intent from the launching
 * intent, or from a local broadcast received while resumed, is kept in pushIntent so it can be
 * forwarded after login. Click handlers open the email login and sign-up screens, and a fast
 * five-tap gesture opens an API environment selector.
 */
package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.CheckVersionModel;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.OrganizationTheme;
import com.veltedor.MyAppAPI.Services.LoginService;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.R;

import java.util.Map;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class LoggedOutActivity extends AppCompatActivity {

    /*
    **  Properties
     */
    private FrameLayout backgroundFrameLayout;
    private ImageView backgroundImageView;
    private ImageView logoImageView;
    private Button signUpButton;
    /**
     * Latest push-notification intent seen by this screen. It stays null until one arrives and is
     * handed to navigation so the notification's extras reach the screen opened after login.
     */
    private Intent pushIntent;

    //  click counting variables to allow user to switch API environments
    private int clickCount = 0;
    /**
     * Start time of the current tap burst. A value of 0 means no burst has started yet.
     */
    private long startMillis = 0;

    /*
    **  Activity Lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // lock screen orientation in portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // set theme
        setTheme(R.style.MyAppTheme_NoActionBar);

        // The theme is set before super.onCreate and setContentView so the layout is inflated with
        // it.
        super.onCreate(savedInstanceState);

        // set layout
        setContentView(R.layout.activity_logged_out);

        // get references to views on layout
        backgroundFrameLayout = (FrameLayout)findViewById(R.id.frameLayoutLoginBackground);
        backgroundImageView = (ImageView)findViewById(R.id.imageViewLoginBackground);
        logoImageView = (ImageView)findViewById(R.id.logoImageView);
        signUpButton = (Button)findViewById(R.id.signUpButton);

        // set background image
        Drawable backgroundDrawable = ResourceHelper.getDrawable("main_background_image");
        backgroundImageView.setImageDrawable(backgroundDrawable);

        // set logo image
        Drawable logoDrawable = ResourceHelper.getDrawable("org_logo_white");
        logoImageView.setImageDrawable(logoDrawable);

        // get theme and check version
        getThemeAndCheckVersion();

        // Only a launch with this exact action is kept as a push intent. Any other launch leaves
        // pushIntent unchanged.
        if (getIntent().getAction() != null && getIntent().getAction().equals("push_notification_click_action")){
            this.pushIntent = getIntent();
        }
    }

    @Override
    protected void onStart() {
        // The overlay is triggered on every start, but its single-use key limits how often it
        // actually appears.
        super.onStart();

        // show help labels
        showHelpOverlay();
    }

    @Override
    protected void onResume() {
        // Registering here and unregistering in onPause keeps the receiver pairing balanced.
        // Broadcasts that arrive while the screen is paused are not captured.
        super.onResume();

        // make sure Google Play services is installed and available
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);

        // register as push notification receiver
        LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(pushReceiver, new IntentFilter("PushNotificationReceived"));
    }


    @Override
    protected void onPause() {
        super.onPause();

        // unregister as push notification receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    }

    /*
    **  Theme
     */
    private void applyTheme(){
        // Reads the theme that ThemeManager holds, so it must run after
        // setCurrentThemeFromDictionary has updated it.
        ApplicationTheme theme = ThemeManager.currentTheme;
        backgroundFrameLayout.setBackgroundColor(theme.overlayColor);
    }

    /*
    **  Other Methods
     */
    private void getThemeAndCheckVersion(){
        OrganizationService.getTenantTheme(new ApiServiceCallback<OrganizationTheme>() {
            @Override
            public void result(OrganizationTheme model, ApiServiceErrorInfo error) {

                // A failed request gives a null model. Null colors are still passed on, so the
                // theme is set and applied on both success and failure.
                Map<String,Object> colors = model == null ? null : model.colors;
                ThemeManager.setCurrentThemeFromDictionary(colors);

                // apply theme
                applyTheme();

                // check version
                LoginService.checkVersion(new ApiServiceCallback<CheckVersionModel>() {
                    @Override
                    public void result(final CheckVersionModel checkVersionModel, ApiServiceErrorInfo error) {

                        // Without version info there is no alert and no auto-login attempt. The
                        // user can still use the login and sign-up buttons.
                        if (checkVersionModel == null) return;

                        // If either flag is set, the server message is shown and the login check
                        // waits for OK. If neither is set, the login check runs at once.
                        if (checkVersionModel.isUpdateRequired || checkVersionModel.isUpdateRecommended) {
                            new AlertDialog.Builder(LoggedOutActivity.this)
                                    .setTitle(AppContext.appName)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // For a required update, OK ends the process. For a
                                            // recommended update, OK continues to the login check.
                                            if (checkVersionModel.isUpdateRequired)
                                                System.exit(0);
                                            else
                                                checkLoginStatus();
                                        }
                                    })
                                    .setMessage(checkVersionModel.message)
                                    .show();
                        }
                        else {
                            checkLoginStatus();
                        }
                    }
                });
            }
        });
    }

    private void checkLoginStatus(){

        // Auto-login runs only when a refresh token is stored and remember-me is on. Otherwise
        // nothing happens and the user logs in manually.
        if (!LocalCacheManager.getRefreshToken().isEmpty() && LocalCacheManager.getRememberMe()){

            // show progress dialog
            final ProgressDialog progressDialog = ProgressDialog.show(this, "Please Wait", "Attempting to auto-login...", true);

            // attempt login with refresh token
            LoginManager.loginWithRefreshToken(0, new ApiServiceCallback<Member>() {
                @Override
                public void result(Member model, ApiServiceErrorInfo error) {

                    // The dialog is closed before either branch, so it never stays on screen after
                    // the call returns.
                    progressDialog.dismiss();

                    if (model == null) {
                        new AlertDialog.Builder(LoggedOutActivity.this)
                                .setTitle(AppContext.appName)
                                .setPositiveButton(android.R.string.ok, null)
                                .setMessage("Oops! It’s been too long - the auto-login validation has expired. Please login again using your email and password.")
                                .show();
                        return;
                    }

                    // Passes 0 as the organization id here, unlike LoginUtilities, which passes a
                    // chosen organization's id. Any held push intent is forwarded so it survives
                    // the hand-off.
                    LoginUtilities.getOrganizationsAndNavigate(model, LoggedOutActivity.this, LoggedOutActivity.this, pushIntent);
                }
            });
        }
    }

    /*
    **  Lifecycle Methods
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; no request codes are handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
    **  View Click Handlers
     */
    public void onClickLoginWithEmail(View v) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public void onClickSignUp(View v){
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
    }

    // allows for API environment switching before login
    public void onClickView(View view){

        long currentTimeMillis = System.currentTimeMillis();
        // Begins a new burst on the first tap, or when more than 3000 ms have passed since the
        // burst began. For example, taps at 0, 0.5, 1.2, 2.0 and 2.8 s count 1 through 5 and open
        // the prompt, while a tap at 3.1 s starts over at 1.
        if (startMillis == 0 || (currentTimeMillis - startMillis) > 3000) {
            startMillis = currentTimeMillis;
            clickCount = 1;
            return;
        }

        clickCount++;
        // The count is not reset after prompting, so more taps inside the same 3000 ms window
        // prompt again.
        if (clickCount < 5) return;

        // user has clicked 5 times - will allow them to switch API environments
        SelectApiEnvironment.promptUser(this);
    }

    /*
    **  Push Notifications Broadcast Receiver
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        // Each broadcast replaces any intent held earlier, so only the latest one is forwarded
        // after login.
        @Override
        public void onReceive(Context context, Intent intent) {

            // keep the intent to pass along after login
            LoggedOutActivity.this.pushIntent = intent;
        }
    };

    /*
    **  Show Help Overlay UI
     */
    private void showHelpOverlay(){

        // The single-use key makes the library show this overlay once per key. A touch anywhere
        // dismisses it.
        new MaterialShowcaseView.Builder(this)
                .setTarget(signUpButton)
                .setDismissOnTouch(true)
                .setContentText(AppContext.getResourceString(R.string.sign_up_help_overlay))
                .singleUse("LoggedOutActivity.SignUpButton2")
                .show();
    }

}
