/*
 * Android Application subclass that fills public static fields when the process starts. It sets
 * the application context, the app name, the tenant id and the organization type from string
 * resources. It then initializes the API settings, Firebase, the Twitter SDK and statistics, in
 * that order. Until onCreate runs, the static fields keep their initial values.
 */
package com.veltedor.MyAppAPI.Utilities;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.R;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class AppContext extends Application {
    public static Context context;
    public static String tenantId;
    public static String clientId = "YOUR_CLIENT_ID";
    public static String appName = "";
    /**
     * This default holds only until onCreate replaces it with the organization_type resource.
     */
    public static String organizationType = "club";
    public static String pnsTokenString = "";
    public static TwitterAuthClient twitterAuthClient;

    @Override
    public void onCreate(){
        super.onCreate();
        // LocalCacheManager method requires context to be set.
        // It should be called as soon as possible in application lifecycle.
        LocalCacheManager.setContext(getApplicationContext());
        context  = getApplicationContext();
        appName = getString(R.string.app_name);
        tenantId = getString(R.string.tenant_id);
        organizationType = getString(R.string.organization_type);

        // Runs after the name, tenant and organization fields are set, and before Firebase,
        // Twitter and statistics are started.
        ApiConstants.Services.initFromSettings();

        // Uses the static context assigned above, so this call must stay after that assignment.
        FirebaseApp.initializeApp(AppContext.context);
        TwitterAuthConfig twitterAuthConfig =
                new TwitterAuthConfig(getString(R.string.twitter_consumer_key),
                        getString(R.string.twitter_consumer_secret));
        // The consumer key and secret from string resources go into the config, which
        // Twitter.initialize then applies.
        TwitterConfig config = new TwitterConfig.Builder(this)
                .twitterAuthConfig(twitterAuthConfig)
                .build();
        Twitter.initialize(config);
        StatisticsManager.initializeStatistics(this);
    }


    /**
     * Reads through the static context, which is null before onCreate, so a call made that early
     * throws NullPointerException.
     */
    public static String getResourceString(int resourceId) {
        return context.getString(resourceId);
    }
}
