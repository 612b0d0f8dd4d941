/*
 * Reads the organization from the intent as Gson JSON and shows its welcome image, name, tag line
 * and description in the current theme's colours. It also logs a welcome-screen statistics event.
 * onClickContinue records, under the organization's id, that the welcome screen was shown, then
 * opens MainTabBarActivity and finishes this screen.
 */
package com.veltedor.MyAppUI.Welcome;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;

/**
 * The organization's welcome screen (Gson JSON in the intent), shown once per organization:
 * continuing remembers that it was shown and opens the main screen.
 */
public class WelcomeOrganizationActivity extends AppCompatActivity {

    private Organization organization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate and setContentView, so the first
        // layout is already in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_organization);

        // The extra must be present; with none, Gson returns null and the reads below throw.
        organization = new Gson().fromJson(getIntent().getStringExtra(getString(R.string.intent_welcome_organization)), Organization.class);

        ImageAssetImageView welcomeImageView = findViewById(R.id.welcomeImageView);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        TextView nameTextView = findViewById(R.id.nameTextView);
        TextView tagLineTextView = findViewById(R.id.tagLineTextView);
        TextView descriptionTextView = findViewById(R.id.descriptionTextView);
        Button continueButton = findViewById(R.id.continueButton);

        // Without a welcome image, the image view keeps its layout default.
        if (organization.welcomeImage != null) {
            welcomeImageView.setAsset(organization.welcomeImage, 0, progressBar);
        }
        nameTextView.setText(organization.name);
        tagLineTextView.setText(organization.tagLine);
        descriptionTextView.setText(organization.shortDescription);

        ApplicationTheme theme = ThemeManager.currentTheme;
        nameTextView.setTextColor(theme.darkTextColor);
        tagLineTextView.setTextColor(theme.mainThemeLightColor);
        descriptionTextView.setTextColor(theme.darkTextColor);
        continueButton.setBackgroundColor(theme.accentColor);

        StatisticsManager.logEvent(StatisticsManager.ActionType.OrgInfoRequested, StatisticsManager.OrgInfoType.WelcomeScreen.getValue());
    }

    /**
     * Handles the Click event of the Continue button.
     * @param view The current view.
     */
    public void onClickContinue(View view) {
        // True means shown: LoginUtilities goes straight to the main screen from now on.
        LocalCacheManager.setShowWelcomeScreen(String.valueOf(organization.id), true);
        startActivity(new Intent(this, MainTabBarActivity.class));
        // Finishing right after the start takes this screen off the back stack, so Back does not
        // return here.
        finish();
    }
}
