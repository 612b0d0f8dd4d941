/*
 * Finishes login by choosing an organization, applying its theme, and opening the next screen.
 * checkOrganizationAndContinueLogin loads the cached organization when one is set, and otherwise
 * falls back to getOrganizationsAndNavigate. That method registers for push notifications, fetches
 * the user's organizations, and branches on the result: an alert on error, logout for none, a
 * selection screen for several, and a refresh-token login for exactly one. Each path that settles
 * on one organization ends in showWelcomeOrContentScreen, which caches it, requests product and
 * member data, and starts the main tab screen or the welcome screen. A given push intent is copied
 * into the next intent so its action and extras carry over.
 */
package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.PushNotifications.MyAppNotificationsHandler;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Welcome.WelcomeOrganizationActivity;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import java.util.List;
import java.util.Map;

public class LoginUtilities {

    /**
     * A cached organization id of 0 sends the user through the full organization lookup. Any other
     * id is loaded directly, and a load error also falls back to the lookup.
     */
    public static void checkOrganizationAndContinueLogin(final Member member, final AppCompatActivity sourceActivity, final Context context, final Intent pushIntent){

        if (LocalCacheManager.getOrganizationId() == 0){
            getOrganizationsAndNavigate(member, sourceActivity, context, pushIntent);
        } else {
            OrganizationManager.getOrganization(false, null, new ApiServiceCallback<Organization>() {
                @Override
                public void result(final Organization model, ApiServiceErrorInfo error) {
                    if (error != null) {
                        getOrganizationsAndNavigate(member, sourceActivity, context, pushIntent);
                    } else {
                        finalizeLoginWithSelectedOrg(model, context, pushIntent);
                    }
                }
            });

        }
    }

    /**
     * Applies the organization's colors before navigating so the next screen uses its theme. An
     * organization with no theme passes null colors.
     */
    private static void finalizeLoginWithSelectedOrg(Organization organization, Context context, Intent pushIntent){

        Map<String,Object> colors = organization.theme == null ? null : organization.theme.colors;
        ThemeManager.setCurrentThemeFromDictionary(colors);

        showWelcomeOrContentScreen(context, organization, pushIntent);
    }

    public static void getOrganizationsAndNavigate(final Member member, final AppCompatActivity sourceActivity, final Context context, final Intent pushIntent){

        // show progress dialog
        final ProgressDialog progressDialog = ProgressDialog.show(context, "Please Wait", "Finishing login...", true);

        // establish push notifications
        NotificationsManager.handleNotifications(sourceActivity, AppContext.getResourceString(R.string.notification_settings_sender_id), MyAppNotificationsHandler.class);

        // get available organizations for the user
        OrganizationManager.getOrganizations(new ApiServiceCollectionCallback<Organization>() {
            @Override
            public void result(List<Organization> collection, ApiServiceErrorInfo error) {

                // The alert shows the server's error message, or a default text when that message
                // is null or empty.
                if (error != null) {
                    progressDialog.dismiss();
                    progressDialog.hide();
                    new AlertDialog.Builder(context)
                            .setTitle(AppContext.appName)
                            .setPositiveButton(android.R.string.ok, null)
                            .setMessage(ApiUtilities.isStringNullOrEmpty(error.errorMessage) ? "Error getting organization" : error.errorMessage)
                            .show();
                    return;
                }

                // A null or empty list logs the user out. The message is built by inserting the
                // organization type string into the no-organizations template.
                if (collection == null || collection.size() == 0) {
                    progressDialog.dismiss();
                    progressDialog.hide();
                    LoginManager.logOut();
                    new AlertDialog.Builder(context)
                            .setTitle(AppContext.appName)
                            .setPositiveButton(android.R.string.ok, null)
                            .setMessage(String.format(AppContext.getResourceString(R.string.no_organizations), AppContext.getResourceString(R.string.organization_type)))
                            .show();
                    return;
                }

                // multiple organizations - let the user select one
                if (collection.size() > 1) {

                    progressDialog.dismiss();
                    progressDialog.hide();

                    Intent intent;
                    // Copying the push intent keeps its action and extras, and setClass redirects
                    // it to the selection screen.
                    if (pushIntent == null){
                        intent = new Intent(sourceActivity, WelcomeSelectActivity.class);
                    } else {
                        intent = new Intent(pushIntent).setClass(sourceActivity, WelcomeSelectActivity.class);
                    }
                    // The whole list is sent as a JSON extra under a key taken from a string
                    // resource.
                    intent.putExtra(context.getString(R.string.intent_select_organization), new Gson().toJson(collection));
                    sourceActivity.startActivity(intent);
                    return;
                }

                // single org available, log in against the org
                final Organization organization = collection.get(0);

                // The single organization's theme is applied before the login call so it is in
                // effect when the next screen opens.
                Map<String,Object> colors = organization.theme == null ? null : organization.theme.colors;
                ThemeManager.setCurrentThemeFromDictionary(colors);

                // Logs in again with the refresh token, this time bound to the chosen
                // organization's id.
                LoginManager.loginWithRefreshToken(organization.id, new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member model, ApiServiceErrorInfo error) {
                        progressDialog.dismiss();
                        progressDialog.hide();
                        // Navigation follows once the call returns, without reading model or
                        // error.
                        showWelcomeOrContentScreen(context, organization, pushIntent);
                    }
                });
            }
        });
    }

    /**
     * Caches the organization first so the requests and screens that follow can read it.
     */
    public static void showWelcomeOrContentScreen(Context context, Organization organization, Intent pushIntent) {

        // cache organization details
        OrganizationManager.setOrganization(organization);

        OrganizationService.getProduct(new ApiServiceCallback<Product>() {
            @Override
            public void result(Product model, ApiServiceErrorInfo error) {

                // Stores whatever model the callback receives, which may be null if the product
                // request fails.
                OrganizationManager.product = model;

                MembersManager.getMember(new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member model, ApiServiceErrorInfo error) {
                    }
                }, null);

            }
        });

        // check welcome screen setting for target organization
        boolean showWelcome = LocalCacheManager.getShowWelcomeScreen(String.valueOf(organization.id));
        // The flag is looked up by the organization id as a string, for example id 42 reads key
        // "42". When true, the main tab screen opens directly with any push intent copied in. When
        // false, the welcome screen opens instead.
        if (showWelcome) {
            Intent contentIntent;
            if (pushIntent == null){
                contentIntent = new Intent(context, MainTabBarActivity.class);
            } else {
                contentIntent = new Intent(pushIntent).setClass(context, MainTabBarActivity.class);
            }
            context.startActivity(contentIntent);
            return;
        }

        // show the welcome screen for the organization
        Intent intent = new Intent(context, WelcomeOrganizationActivity.class);
        // The welcome screen receives the organization as a JSON extra under a string-resource
        // key.
        intent.putExtra(context.getString(R.string.intent_welcome_organization), new Gson().toJson(organization));
        context.startActivity(intent);
    }

}
