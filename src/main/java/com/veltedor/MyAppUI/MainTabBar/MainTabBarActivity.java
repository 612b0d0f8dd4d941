package com.veltedor.MyAppUI.MainTabBar;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Services.FacebookService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;
import com.veltedor.MyAppUI.Contacts.ContactsFragment;
import com.veltedor.MyAppUI.Events.EventsFragment;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.More.MoreFragment;
import com.veltedor.MyAppUI.News.NewsFragment;
import com.veltedor.MyAppUI.Photos.PhotosFragment;
import com.veltedor.MyAppUI.R;

/**
 * The MainTabBarActivity class implements the activity for hosting the main tab bar of the application.
 */
public class MainTabBarActivity extends AppCompatActivityExtension implements PermissionsHelper.PermissionRequestHandler {

    /** The current tab id. */
    private int currentTabId = -1;

    /** The bottom navigation view. */
    private BottomNavigationView bottomNavigationView;

    /** The current tab fragment. */
    private TabBarFragment currentFragment = null;

    /** Indicates whether we are currently showing a "No Network" alert. */
    private Boolean showingNoNetworkAlert = false;

    /**
     * Initializes the activity.
     * @param savedInstanceState The saved instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This activity hosts five tabs and swaps one fragment at a time into R.id.content. It
        // also forwards permission requests and social-login results for its fragments.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab_bar);

        // Configure the bottom navigation view.
        bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // The first child of the navigation view is taken to be its menu view; each item's icon is
        // resized to 32dp.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            final View iconView = menuView.getChildAt(i).findViewById(com.google.android.material.R.id.icon);
            final ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The size is converted to pixels, for example 32dp at density 2.0 gives 64px, and
            // truncated to an int.
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics);
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics);
            iconView.setLayoutParams(layoutParams);
        }

        // Apply the appropriate theme to the activity.
        applyTheme();

        // Initialize the bottom navigation with the most recent tab id.
        if (savedInstanceState == null) {
            // On a fresh start News is selected. After recreation, the saved "LastTab" id is
            // selected again through the same listener, which rebuilds the fragment.
            bottomNavigationView.setSelectedItemId(R.id.navigation_news);
        }
        else {
            // If "LastTab" holds -1 (saved before any tab was chosen), switchTabs finds no match
            // and returns false.
            bottomNavigationView.setSelectedItemId(savedInstanceState.getInt("LastTab"));
        }
    }

    /**
     * The OnNavigationItemSelectedListener for the bottom navigation view.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        /**
         * Handles the event of the current navigation item being selected.
         * @param item The menu item.
         * @return True if this event has been handled, otherwise false.
         */
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning false (a duplicate or unknown id) tells the view not to mark the item as
            // selected.
            return switchTabs(item.getItemId());
        }
    };

    /**
     * The broadcast receiver that responds to requests for displays of "No Network" alerts.
     */
    private BroadcastReceiver noNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // If we are already displaying an alert, return.
            if (showingNoNetworkAlert) return;
            // The flag is set before posting, so broadcasts arriving before the dialog appears are
            // dropped. It is cleared when the alert is dismissed: OK, Back or a tap outside.
            showingNoNetworkAlert = true;

            // Display a generic no network alert.
            final Handler handler = new Handler();
            // The handler is created on the receiver's thread, so the dialog is built on that
            // thread's looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(MainTabBarActivity.this).setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showingNoNetworkAlert = false;
                        }
                    }).setIcon(R.mipmap.ic_launcher).setMessage("There is no network detected. Please check your internet connection.").show();
                }
            });
        }
    };

    /**
     * The broadcast receiver that responds to push notifications received.
     */
    private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Get the push notification payload.
            final String body = intent.getStringExtra("body");
            // A null or empty body is ignored, so no empty alert is shown.
            if (ApiUtilities.isStringNullOrEmpty(body)) return;

            // Display an alert with the incoming push notification.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(MainTabBarActivity.this).setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null).setIcon(R.mipmap.ic_launcher).setMessage(body).show();
                }
            });
        }
    };

    /**
     * Handles the event of the activity resuming.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Register to be notified of when the device loses network connectivity.
        LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(noNetworkReceiver, new IntentFilter("NO_NETWORK"));

        // Register to be notified of push notifications received.
        LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(pushNotificationReceiver, new IntentFilter("PushNotificationReceived"));

        // Check whether the activity was opened from a push notification.
        if (getIntent().getAction() != null && getIntent().getAction().equals("push_notification_click_action")) {
            // Display the list of notifications.
            if (currentFragment instanceof NewsFragment) {
                // The notification list opens only when News is already the current tab.
                NewsFragment fragment = (NewsFragment)currentFragment;
                fragment.showNotificationsList();
            }
            // The notification is handled once, not again on every later resume.
            getIntent().setAction(null);
        }
    }

    /**
     * Handles the event of the activity going into the background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Stop listening for no network receiver notifications.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(noNetworkReceiver);

        // Stop listening for push notification intents.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationReceiver);
    }

    /**
     * Apply the appropriate theme to the activity.
     */
    private void applyTheme() {
        // Get a reference to the current theme.
        ApplicationTheme theme = ThemeManager.currentTheme;

        // Apply the theme to the actionbar and the statusbar.
        setBarColorsForTheme(theme);

        // Apply the theme to the bottom navigation view.
        BottomNavigationViewHelper.setNavigationViewColorsForTheme(bottomNavigationView, theme);
    }

    /**
     * Saves any instance data.
     * @param outState The bundle to hold the saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentTabId is -1 until the first successful switch.
        outState.putInt("LastTab", currentTabId);
    }

    /**
     * Handles the event of an activity result coming in.
     * @param requestCode The request code.
     * @param resultCode The result code.
     * @param data The intent data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result to the appropriate social networking service.
        try { AppContext.twitterAuthClient.onActivityResult(requestCode, resultCode, data); } catch(Exception ignore) {}
        // Each service is tried independently; an exception from one does not stop the other.
        try { FacebookService.onActivityResult(requestCode, resultCode, data); } catch (Exception ignore) {}
    }

    /** The permission requestor. */
    private PermissionsHelper.PermissionRequestor permissionRequestor;

    /** The request code for this permission request. */
    private int requestPermissionRequestCode;

    /** Any associated permission data. */
    private Object permissionData;

    /**
     * Requests permissions to be granted to this application. These permissions must be a subset of the permissions declared in the AndroidManifest.xml file.
     * @param permissions The required permissions.
     * @param requestCode The request code.
     * @param permissionRequestor The requestor of the permissions.
     * @param permissionData Any associated permission data.
     */
    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionsHelper.PermissionRequestor permissionRequestor, Object permissionData) {
        // If permission is already granted, then send a message to the requestor.
        boolean permissionIsGranted = true;
        // With an empty permission array this counts as already granted and reports success at
        // once.
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionIsGranted = false;
                break;
            }
        }
        if (permissionIsGranted) {
            permissionRequestor.permissionGranted(requestCode, permissionData);
            return;
        }

        // Store the information about the request that is currently going out.
        this.permissionRequestor = permissionRequestor;
        this.requestPermissionRequestCode = requestCode;
        this.permissionData = permissionData;

        // Call up to the superclass to implement the real permission request.
        requestPermissions(permissions, requestCode);
    }

    /**
     * Handles the result of a permission request.
     * @param requestCode The request code we passed in earlier.
     * @param permissions The required permissions that we passed in earlier.
     * @param grantResults The result of the permissions request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Call up to the superclass with the results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Check if this was permission request requested by this class. If so, then notify the requestor.
        if (requestCode == requestPermissionRequestCode) {
            // Mark this permission request as having been handled so that we don't handle duplicate requests.
            requestPermissionRequestCode = -1;

            // Get the permission requestor.
            PermissionsHelper.PermissionRequestor requestor = permissionRequestor;
            // The requestor is cleared before notifying it, so a repeated result for the same code
            // is ignored.
            permissionRequestor = null;

            // Notify the requestor that the permission has been granted.
            if (requestor != null && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Only the first permission's grant result is checked; a denial sends no callback
                // at all.
                requestor.permissionGranted(requestCode, permissionData);
            }
        }
    }

    /**
     * Handles the event of switching between tabs.
     *
     * @param newTabId The id of the tab to be switched to.
     * @return True if the tab exists and was switched to successfully, otherwise false.
     */
    private boolean switchTabs(int newTabId) {
        // Make sure this is not a duplicate request.
        if (currentTabId == newTabId) return false;

        // Let the current tab know it's about to be hidden.
        if (currentFragment != null) {
            currentFragment.tabWillBeHidden();
        }

        // Clear the back stack.
        clearBackStack();

        // Instantiate a new tab fragment based on the new tab id.
        boolean shouldShowActionBar = false;
        // The action title doubles as the key for the statistics view type below, so renaming a
        // title changes what gets logged.
        String actionTitle = "";
        currentFragment = null;
        if (newTabId == R.id.navigation_news) {
            currentFragment = new NewsFragment();
            actionTitle = "News";
            shouldShowActionBar = true;
        }
        else if (newTabId == R.id.navigation_events) {
            currentFragment = new EventsFragment();
            actionTitle = "Events";
            shouldShowActionBar = true;
        }
        else if (newTabId == R.id.navigation_photos) {
            currentFragment = new PhotosFragment();
            ((PhotosFragment)currentFragment).initialAlbumId = desiredAlbumId;
            actionTitle = "Photos";
        }
        else if (newTabId == R.id.navigation_contacts) {
            currentFragment = new ContactsFragment();
            actionTitle = "Contacts";
            shouldShowActionBar = true;
        }
        else if (newTabId == R.id.navigation_more) {
            currentFragment = new MoreFragment();
            actionTitle = "More";
        }
        // The album id applies to a single switch; it is reset whether or not Photos was chosen.
        desiredAlbumId = 0;

        // If the new current fragment is null, then fail.
        if (currentFragment == null) return false;

        // Store the current tab id.
        currentTabId = newTabId;

        // Display the appropriate title in the actionbar.
        ActionBar actionBar = getSupportActionBar();
        // This assumes the theme provides an action bar; getSupportActionBar would return null
        // otherwise.
        actionBar.setTitle(actionTitle);
        actionBar.setShowHideAnimationEnabled(false);
        if (shouldShowActionBar) {
            actionBar.show();
        }
        else {
            actionBar.hide();
        }

        // If this is the photos tab, then unlock rotation so that the image viewer can be used properly.
        if (currentTabId == R.id.navigation_photos) {
            // Only the Photos tab may rotate; every other tab forces portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Show the appropriate tab fragment.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, currentFragment);
        fragmentTransaction.commit();

        // Notify the tab fragment that it has been made visible.
        currentFragment.tabBecameVisible();

        // Log the view selected to the API services.
        StatisticsManager.ViewType viewType = (actionTitle.equals("News") ? StatisticsManager.ViewType.News : actionTitle.equals("Events") ? StatisticsManager.ViewType.Events : actionTitle.equals("Contacts") ? StatisticsManager.ViewType.Contacts : actionTitle.equals("Photos") ? StatisticsManager.ViewType.Photos : StatisticsManager.ViewType.More);
        // Any title other than the four matched ones, including "More", is logged as More.
        StatisticsManager.logEvent(StatisticsManager.ActionType.ViewSelected, viewType.getValue());

        // Return a success status.
        return true;
    }

    /**
     * Clear the back stack.
     */
    private void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The count is read on every pass while popBackStack is asynchronous, so the count does
        // not drop during the loop. All entries get queued pops.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Handle the Back button press.
     */
    @Override
    public void onBackPressed() {
        // If the tab fragment handles the back press itself, then return.
        if (currentFragment != null && currentFragment.onBackPressed()) return;

        // Pop the back stack as necessary.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) return;
        // With a non-empty back stack, the fragment can veto the pop.
        if (currentFragment != null && !currentFragment.allowBackPressed()) return;
        super.onBackPressed();

        // Make sure the back fragment knows it has now become visible.
        if (currentFragment != null) {
            // currentFragment is still the tab fragment, so it is told it is visible again after
            // the pop.
            currentFragment.tabBecameVisible();
        }
    }

    /** The desired album id to be shown in the photos tab. */
    private int desiredAlbumId;

    /**
     * Switches to the Photos tab.
     * @param albumId The desired initial album id.
     */
    public void switchToPhotos(int albumId) {
        desiredAlbumId = albumId;
        // Selecting the item goes through switchTabs, which reads desiredAlbumId. If Photos is
        // already current it is a duplicate, and the id is not applied.
        bottomNavigationView.setSelectedItemId(R.id.navigation_photos);
    }
}
