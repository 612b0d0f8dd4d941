/*
 * Handles sign-in and sign-out and turns LoginService responses into saved session state. Both
 * login paths end in storeMemberInfo, which writes the email, member id and tokens to
 * LocalCacheManager. It then either records the organization, logs a login statistic and registers
 * the device push token, or clears the push token when no organization id came back. logOut resets
 * the member and organization caches, the stored ids and tokens, and the theme.
 */
package com.veltedor.MyAppAPI.Managers;

import com.google.firebase.iid.FirebaseInstanceId;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.LoginResponse;
import com.veltedor.MyAppAPI.Services.LoginService;

public class LoginManager {

    //
    // Login
    //
    public static void login(String username, String password, int organizationId, final ApiServiceCallback<Member> callback) {
        // Clearing the old session first means a failed login leaves the app signed out rather
        // than still in the previous session.
        LoginManager.logOut();
        LoginService.login(username, password, organizationId, new ApiServiceCallback<LoginResponse>() {
            @Override
            public void result(LoginResponse response, ApiServiceErrorInfo error) {
                if (error != null) {
                    callback.result(null, error);
                } else {
                    LoginManager.storeMemberInfo(response.member, response.organizationId, StatisticsManager.LoginType.Email, true);
                    callback.result(response.member, error);
                }
            }
        });
    }

    /**
     * An organizationId of 0 means no login statistic is logged; the Automatic login type is
     * recorded only for a non-zero organization.
     */
    public static void loginWithRefreshToken(final int organizationId, final ApiServiceCallback<Member> callback) {
        String refreshToken = LocalCacheManager.getRefreshToken();
        // The stored tokens are blanked before the request, so they stay blank unless the response
        // carries a member whose tokens storeMemberInfo then saves.
        LocalCacheManager.setAccessToken("");
        LocalCacheManager.setRefreshToken("");
        LoginService.loginWithRefreshToken(refreshToken, organizationId, new ApiServiceCallback<LoginResponse>() {
            @Override
            public void result(LoginResponse response, ApiServiceErrorInfo error) {
                LoginManager.storeMemberInfo(response.member, response.organizationId, StatisticsManager.LoginType.Automatic, organizationId != 0);
                callback.result(response.member, error);
            }
        });
    }

    //
    // Log Out
    //
    public static void logOut() {
        MembersManager.clearCache();
        OrganizationManager.clearCache();
        LocalCacheManager.setAccessToken("");
        LocalCacheManager.setRefreshToken("");
        LocalCacheManager.setOrganizationId(0);
        LocalCacheManager.setMemberId(0);
        // A fresh ApplicationTheme replaces the organization's theme.
        ThemeManager.setTheme(new ApplicationTheme());
    }

    //
    // Register User
    //
    public static void registerUser(String email, String password, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        LoginService.registerUser(email, password, callback);
    }

    //
    // Register And Add User
    //
    public static void registerAndAddUser(String email, String firstName, String lastName, String phoneNumber, String password, String authorizationCode, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        LoginService.registerAndAddUser(email, firstName, lastName, phoneNumber, password, authorizationCode, callback);
    }

    //
    // Forgot Password
    //
    public static void forgotPassword(String email, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        LoginService.forgotPassword(email, callback);
    }

    //
    // Store Member Info
    //
    private static void storeMemberInfo(Member member, int organizationId, StatisticsManager.LoginType loginType, boolean shouldLogStatistic) {
        // A null member stores nothing, which leaves whatever was saved before, such as the tokens
        // blanked by loginWithRefreshToken.
        if (member == null) {
            return;
        }

        LocalCacheManager.setEmail(member.emailAddress);
        LocalCacheManager.setMemberId(member.id);
        LocalCacheManager.setAccessToken(member.accessToken);
        LocalCacheManager.setRefreshToken(member.refreshToken);
        // An organization id of 0 counts as no organization: the push token is reset to an empty
        // string, and neither the statistic nor the organization id is written.
        if (organizationId == 0) {
            PushNotificationManager.updatePnsToken("");
        } else {
            if (shouldLogStatistic) {
                // For an email login this logs action 1 with detail 1 and the dimension pair
                // DeviceType, 2.
                StatisticsManager.logEvent(StatisticsManager.ActionType.Login, loginType.getValue(), "DeviceType", String.valueOf(StatisticsManager.DeviceType.Android.getValue()));
            }
            LocalCacheManager.setOrganizationId(organizationId);
            PushNotificationManager.updatePnsToken(FirebaseInstanceId.getInstance().getToken());
        }
    }
}
