/*
 * Drives the app's login, registration, settings, photo, statistics, push-token and version jobs
 * end to end against PortalServer, with a fresh server for each test from the base class. Each
 * test starts a call with a callback such as Result or GenericResult and awaits it on the main
 * looper. It then checks the app side (LocalCacheManager, MembersManager's current member,
 * AppContext) and the server side through PortalServer's records of user actions, password resets,
 * device tokens and stored members. Tests that need an expired token or an unreachable server stop
 * the shared server, then either restart it with a short lifetime or leave it down.
 */
package com.veltedor.MyAppAPI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.PushNotificationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CheckVersionModel;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.LoginService;
import com.veltedor.MyAppAPI.Services.MembersService;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.AppContext;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The API jobs that no screen owns, through the app's own services and managers against the
 * replacement server on https://localhost:5001/, reached through the app's MacDebug setting.
 */
public class ServerJobsTest extends PortalTest {
    /**
     * Concrete callback type for jobs whose answer is a GenericJsonSerializableObject.
     */
    static class GenericResult extends Result<GenericJsonSerializableObject> implements ApiServiceCallback<GenericJsonSerializableObject> { }

    @Test
    public void passwordLoginThenRefreshTokenLogin() throws Exception {
        // Organization 0 names no organization, and the cache then holds 1, the organization the
        // login ended in.
        Member ben = login("ben@eaglesedge.example", "birdie456", 0);
        assertEquals("Ben", ben.firstName);
        assertEquals(2, ben.id);
        assertEquals(1, LocalCacheManager.getOrganizationId());
        String firstRefreshToken = LocalCacheManager.getRefreshToken();
        assertFalse(LocalCacheManager.getAccessToken().isEmpty());
        // a login into an organization is counted as a statistic (ActionType 1, LoginType 1)
        JsonObject loginAction = server.userActions().get(0);
        assertEquals(1, loginAction.get("ActionType").getAsInt());
        // AdditionalDataId carries the login type: 1 for this password login, and 3 for the
        // automatic login after a token refresh in the expiry test.
        assertEquals(1, loginAction.get("AdditionalDataId").getAsInt());

        MemberResult refreshed = new MemberResult();
        // Logs in again with only the stored refresh token; the stored refresh token must change
        // afterwards, since the server rotates them.
        LoginManager.loginWithRefreshToken(1, refreshed);
        assertNull(refreshed.await().error);
        assertEquals("ben@eaglesedge.example", refreshed.object.emailAddress);
        assertNotEquals(firstRefreshToken, LocalCacheManager.getRefreshToken());

        // the member that belongs to two organizations gets the one it asks for
        login("alice@eaglesedge.example", "eagle123", 2);
        assertEquals(2, LocalCacheManager.getOrganizationId());
    }

    @Test
    public void wrongPasswordShowsTheServersDescription() throws Exception {
        MemberResult result = new MemberResult();
        // The server rejects the password with an OAuth-style error, and its description becomes
        // errorMessage while its error code becomes errorCode.
        LoginManager.login("ben@eaglesedge.example", "wrong", 0, result);
        result.await();
        assertNull(result.object);
        assertEquals("The user name or password is incorrect.", result.error.errorMessage);
        assertEquals("invalid_grant", result.error.errorCode);
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndQueuedRequestsReplayed() throws Exception {
        // The server restarts with a two-second token lifetime, and the 2.1 s sleep below makes
        // sure the access token has expired before the two requests.
        server.stop();
        startServer(2);
        login("ben@eaglesedge.example", "birdie456", 1);
        // Counts the actions the password login logged, so the single action added by the refresh
        // can be found at this index.
        int loginStatistics = server.userActions().size();
        Thread.sleep(2100);

        MemberResult member = new MemberResult();
        // Both requests start before either is awaited, so the second meets a refresh already
        // under way and must wait behind it rather than start its own.
        MembersService.getMember(member);
        Result<Product> product = new Result<Product>() { };
        OrganizationService.getProduct(new ApiServiceCallback<Product>() {
            @Override
            public void result(Product object, ApiServiceErrorInfo error) {
                product.result(object, error);
            }
        });
        assertNull(member.await().error);
        assertNull(product.await().error);
        assertEquals("Ben", member.object.firstName);
        assertEquals(75, product.object.featureFlags);
        // one refresh for both requests: it logs one automatic login (refresh tokens rotate, so
        // a second refresh with the old token would have failed)
        assertEquals(loginStatistics + 1, server.userActions().size());
        assertEquals(3, server.userActions().get(loginStatistics).get("AdditionalDataId").getAsInt());
    }

    @Test
    public void registrationBothWaysAndItsValidationText() throws Exception {
        GenericResult plain = new GenericResult();
        // An unused email registers; the same email a second time must fail with the server's
        // validation text.
        LoginManager.registerUser("new.member@example.com", "secret99", plain);
        assertNull(plain.await().error);

        GenericResult duplicate = new GenericResult();
        LoginManager.registerUser("new.member@example.com", "secret99", duplicate);
        assertNotNull(duplicate.await().error);
        // the ModelState text comes before the body's general Message
        assertNotEquals("The request is invalid.", duplicate.error.errorMessage);
        assertFalse(duplicate.error.errorMessage.isEmpty());

        // signed out, as on the sign-up screen
        GenericResult badCode = new GenericResult();
        // An invitation code the server does not accept makes the registration fail.
        LoginManager.registerAndAddUser("other@example.com", "O", "T", "", "secret99", "NOPE", badCode);
        assertNotNull(badCode.await().error);

        GenericResult withCode = new GenericResult();
        // LoginManager's parameter names are rotated; the values reach the right fields (SignUpActivity's order)
        LoginManager.registerAndAddUser("coded@example.com", "Cody", "Lane", "", "secret99", "EAGLES2026", withCode);
        assertNull(withCode.await().error);
        // The coded registration joined organization 1, so a login with 0 lands there.
        Member cody = login("coded@example.com", "secret99", 0);
        assertEquals("Cody", cody.firstName);
        assertEquals(1, LocalCacheManager.getOrganizationId());

        // signed in, with a refresh token stored, a validation error is not taken for an expired token
        GenericResult signedIn = new GenericResult();
        LoginManager.registerUser("new.member@example.com", "secret99", signedIn);
        // The message matches the signed-out case, so the validation error was passed through and
        // not replaced by a token refresh.
        assertEquals(duplicate.error.errorMessage, signedIn.await().error.errorMessage);
    }

    @Test
    public void savedSettingsReachTheCachedMemberWhenTheOrganizationLookupFails() throws Exception {
        login("ben@eaglesedge.example", "birdie456", 1);
        MemberResult fetched = new MemberResult();
        MembersManager.getMember(null, fetched);
        final Member ben = fetched.await().object;
        // Flips the current flag so the change shows whichever value the seed held.
        final boolean viewSocialMedia = !ben.memberInfo.shouldViewSocialMedia;
        int categories = ben.memberInfo.categories.size();
        // With the organization cleared and the server stopped, both the save and the organization
        // lookup fail.
        OrganizationManager.setOrganization(null);
        server.stop();

        GenericResult saved = new GenericResult();
        // The save reports an error, yet the cached member still takes the new flag; the wait
        // polls because that change can land after the callback.
        MembersManager.updateSettings(true, true, true, true, viewSocialMedia, ben.memberInfo.categories, saved);
        assertNotNull(saved.await().error);
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MembersManager.getCurrentMember().memberInfo.shouldViewSocialMedia == viewSocialMedia;
            }
        });
        // The categories were passed back unchanged, so their count in the cached member stays the
        // same.
        assertEquals(categories, MembersManager.getCurrentMember().memberInfo.categories.size());
    }

    @Test
    public void forgotPasswordForKnownAndUnknownEmail() throws Exception {
        GenericResult known = new GenericResult();
        // The server records a reset only for a known member; an unknown address gets an error and
        // no record.
        LoginManager.forgotPassword("dan@eaglesedge.example", known);
        assertNull(known.await().error);
        assertTrue(server.passwordResets().contains("dan@eaglesedge.example"));

        GenericResult unknown = new GenericResult();
        LoginManager.forgotPassword("nobody@example.com", unknown);
        assertNotNull(unknown.await().error);
        assertFalse(server.passwordResets().contains("nobody@example.com"));
    }

    @Test
    public void versionCheckRecommendsAnUpdate() throws Exception {
        // The plain Result keeps no type argument at run time, so the request gets an anonymous
        // ApiServiceCallback<CheckVersionModel> that forwards to it.
        Result<CheckVersionModel> result = new Result<>();
        LoginService.checkVersion(new ApiServiceCallback<CheckVersionModel>() {
            @Override
            public void result(CheckVersionModel object, ApiServiceErrorInfo error) {
                result.result(object, error);
            }
        });
        result.await();
        // The seeded version answer recommends an update without requiring one and carries a
        // message.
        assertTrue(result.object.isUpdateRecommended);
        assertFalse(result.object.isUpdateRequired);
        assertFalse(result.object.message.isEmpty());
    }

    @Test
    public void profilePhotoIsUploadedAndStored() throws Exception {
        login("alice@eaglesedge.example", "eagle123", 1);
        MemberResult cached = new MemberResult();
        // Loads the current member into MembersManager first, since the stored photo is read back
        // from it below.
        MembersManager.getMember(cached, null);
        cached.await();

        // A solid 40 by 30 bitmap, so the width the server stores in the member's Photo must be
        // 40.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Result<ImageAsset> result = new Result<>();
        MembersManager.updateProfilePhoto(bitmap, new ApiServiceCallback<ImageAsset>() {
            @Override
            public void result(ImageAsset object, ApiServiceErrorInfo error) {
                result.result(object, error);
            }
        });
        assertNull(result.await().error);
        String url = result.object.getSourceUrlString();
        assertTrue(url.startsWith("https://localhost:5001/blobs/1/"));
        assertEquals(40, server.member("alice@eaglesedge.example").getAsJsonObject("Photo").get("Width").getAsInt());
        assertEquals(url, MembersManager.getCurrentMember().photo.getSourceUrlString());
        // The returned URL is served by the test server, and reading one byte from it shows the
        // blob was stored.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void statisticsAndTheDeviceTokenReachTheServer() throws Exception {
        login("ben@eaglesedge.example", "birdie456", 1);
        // values()[0] is the first ActionType, whatever it is; the pair LinkId and "5" reaches the
        // server as the JSON string {"LinkId":"5"}.
        StatisticsManager.logEvent(StatisticsManager.ActionType.values()[0], 5, "LinkId", "5");
        PushNotificationManager.updatePnsToken("device-token-1");
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Neither call takes a callback, so the test polls until the second action (after
                // the login's) and the device token are recorded.
                return server.userActions().size() == 2 && "device-token-1".equals(server.deviceTokens().get("ben@eaglesedge.example"));
            }
        });
        assertEquals("{\"LinkId\":\"5\"}", server.userActions().get(1).get("AdditionalDataJson").getAsString());
        // The token is also kept in AppContext.
        assertEquals("device-token-1", AppContext.pnsTokenString);
    }

    @Test
    public void noNetworkIsReportedWithoutARequest() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Result<CheckVersionModel> result = new Result<>();
        LoginService.checkVersion(new ApiServiceCallback<CheckVersionModel>() {
            @Override
            public void result(CheckVersionModel object, ApiServiceErrorInfo error) {
                result.result(object, error);
            }
        });
        // done is read without await, so the callback must have run inside checkVersion itself,
        // before any request could be made.
        assertTrue(result.done);
        assertEquals("There was a problem. Please check your network connection.", result.error.errorMessage);
    }
}
