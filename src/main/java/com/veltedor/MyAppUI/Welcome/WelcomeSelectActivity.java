/*
 * Shows the member's organizations by name, read from the intent as a Gson JSON list, and keeps
 * the intent itself when it has an action so it can be passed on. Picking a row logs in against
 * that organization's id with the refresh token while a progress dialog shows. On failure, an
 * alert shows the server's message or a generic one. On success, the organization's theme colours
 * become current before LoginUtilities opens the welcome screen or the content screen.
 */
package com.veltedor.MyAppUI.Welcome;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.Login.LoginUtilities;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the member's organizations (Gson JSON in the intent) and logs in against the one picked.
 * An intent that carries an action is a push intent, passed on to the next screen.
 */
public class WelcomeSelectActivity extends AppCompatActivityExtension {

    private List<Organization> organizations;
    /**
     * Null for an ordinary launch; otherwise it is the intent that started this screen.
     */
    private Intent pushIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_select);
        // The string resource takes the organization type as its format argument.
        setTitle(String.format(getString(R.string.select_organization), AppContext.getResourceString(R.string.organization_type)));

        String json = getIntent().getStringExtra(getString(R.string.intent_select_organization));
        organizations = new Gson().fromJson(json, new TypeToken<List<Organization>>(){}.getType());
        if (getIntent().getAction() != null) {
            pushIntent = getIntent();
        }

        // Names are added in the same order as organizations, so a row's position indexes the list
        // directly.
        List<String> names = new ArrayList<>();
        for (Organization organization : organizations) {
            names.add(organization.name);
        }
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(itemClickListener);

        setBarColorsForTheme(ThemeManager.currentTheme);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Organization organization = organizations.get(position);
            // The dialog covers the screen until the login answer arrives and is dismissed first
            // in the callback, whatever the outcome.
            final ProgressDialog progressDialog = ProgressDialog.show(WelcomeSelectActivity.this, getString(R.string.please_wait), getString(R.string.logging_in), true);

            LoginManager.loginWithRefreshToken(organization.id, new ApiServiceCallback<Member>() {
                @Override
                public void result(Member member, ApiServiceErrorInfo error) {
                    progressDialog.dismiss();

                    // A null member means failure. A null error and an error with an empty message
                    // both fall back to the generic login-failed text.
                    if (member == null) {
                        new AlertDialog.Builder(WelcomeSelectActivity.this)
                                .setTitle(AppContext.appName)
                                .setPositiveButton(android.R.string.ok, null)
                                .setMessage(error == null || ApiUtilities.isStringNullOrEmpty(error.errorMessage) ? getString(R.string.login_failed) : error.errorMessage)
                                .show();
                        return;
                    }

                    // Set before the next screen opens, so that screen is drawn in this
                    // organization's colours; an organization with no theme passes null.
                    ThemeManager.setCurrentThemeFromDictionary(organization.theme == null ? null : organization.theme.colors);
                    // Caches the organization too.
                    LoginUtilities.showWelcomeOrContentScreen(WelcomeSelectActivity.this, organization, pushIntent);
                }
            });
        }
    };
}
