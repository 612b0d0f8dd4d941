/*
 * Each getter and setter works on one key of a single SharedPreferences file held in a static
 * field. setContext must run before any of them, or that field is null when it is used;
 * getApiEnvironment alone checks for this. Setters write with apply, so the value is readable at
 * once and reaches disk in the background. Values never stored read as defaults: an empty string
 * for tokens, 0 for the organization id, false for the flags.
 */
package com.veltedor.MyAppAPI.Managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltedor.MyAppAPI.ApiConstants;

/**
 * Keeps the settings and sign-in values that outlive the process, in the SharedPreferences of the
 * context given to setContext.
 */
public class LocalCacheManager {
    private static final String PREFERENCES_NAME = "LocalCache";
    private static final String API_ENVIRONMENT_KEY = "ApiEnvironment";
    private static final String ACCESS_TOKEN_KEY = "AccessToken";
    private static final String REFRESH_TOKEN_KEY = "RefreshToken";
    private static final String ORGANIZATION_ID_KEY = "OrganizationId";
    private static final String MEMBER_ID_KEY = "MemberId";
    private static final String EMAIL_KEY = "Email";
    private static final String REMEMBER_ME_KEY = "RememberMe";
    /**
     * A prefix, not a whole key: the organization id is appended, so each organization gets its
     * own key, e.g. "ShowWelcomeScreen_12".
     */
    private static final String SHOW_WELCOME_SCREEN_KEY = "ShowWelcomeScreen_";

    /**
     * Null until setContext runs; every method except getApiEnvironment uses it without a check.
     */
    private static SharedPreferences preferences;

    /**
     * Held only in memory, not in preferences, so it is false again in each new process.
     */
    public static boolean isGuest;

    public static void setContext(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app; calling setContext again just
        // fetches the same named file.
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    //
    // Api Environment
    //
    public static String getApiEnvironment() {
        // Also read before setContext (by ApiConstants.Services' static initialiser), so it falls
        // back to Production then.
        if (preferences == null) {
            return ApiConstants.ApiEnvironment.Production;
        }
        return preferences.getString(API_ENVIRONMENT_KEY, ApiConstants.ApiEnvironment.Production);
    }

    public static void setApiEnvironment(String apiEnvironment) {
        preferences.edit().putString(API_ENVIRONMENT_KEY, apiEnvironment).apply();
    }

    //
    // Tokens
    //
    public static String getAccessToken() {
        // An empty string, never the platform null default, comes back when no token has been
        // stored.
        return preferences.getString(ACCESS_TOKEN_KEY, "");
    }

    public static void setAccessToken(String accessToken) {
        preferences.edit().putString(ACCESS_TOKEN_KEY, accessToken).apply();
    }

    public static String getRefreshToken() {
        return preferences.getString(REFRESH_TOKEN_KEY, "");
    }

    public static void setRefreshToken(String refreshToken) {
        preferences.edit().putString(REFRESH_TOKEN_KEY, refreshToken).apply();
    }

    //
    // Organization and Member
    //
    public static int getOrganizationId() {
        // 0 when no organization id has been stored yet.
        return preferences.getInt(ORGANIZATION_ID_KEY, 0);
    }

    public static void setOrganizationId(int organizationId) {
        preferences.edit().putInt(ORGANIZATION_ID_KEY, organizationId).apply();
    }

    public static void setMemberId(int memberId) {
        preferences.edit().putInt(MEMBER_ID_KEY, memberId).apply();
    }

    public static void setEmail(String email) {
        preferences.edit().putString(EMAIL_KEY, email).apply();
    }

    //
    // Login Settings
    //
    public static boolean getRememberMe() {
        return preferences.getBoolean(REMEMBER_ME_KEY, false);
    }

    public static void setRememberMe(boolean rememberMe) {
        preferences.edit().putBoolean(REMEMBER_ME_KEY, rememberMe).apply();
    }

    /**
     * True once the organization's welcome screen has been shown, so it is skipped from then on.
     */
    public static boolean getShowWelcomeScreen(String organizationId) {
        // Reads the per-organization key, e.g. id "12" reads "ShowWelcomeScreen_12", so one
        // organization's flag never affects another's.
        return preferences.getBoolean(SHOW_WELCOME_SCREEN_KEY + organizationId, false);
    }

    public static void setShowWelcomeScreen(String organizationId, boolean showWelcomeScreen) {
        preferences.edit().putBoolean(SHOW_WELCOME_SCREEN_KEY + organizationId, showWelcomeScreen).apply();
    }
}
