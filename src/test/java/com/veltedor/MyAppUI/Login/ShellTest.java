/*
 * Base class for UI tests that run the app's start-up and main screens against the server that
 * PortalTest provides. Robolectric only records the activities the app starts, so awaitStarted
 * picks out the recorded intent for a class and start builds that activity from it, as the system
 * would. awaitAlert and awaitStarted poll through TestHttps.await while server replies arrive.
 * openMainScreen chains these steps to reach the tabbed main screen, and restartServer replaces
 * the shared server with one seeded from edited JSON.
 */
package com.veltedor.MyAppUI.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.PortalTest;
import com.veltedor.MyAppAPI.TestHttps;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import stubserver.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the tests of the app's start and shell: activities are started from the intents the
 * app sends, as Android would, and dialogs are awaited while the server answers.
 */
public abstract class ShellTest extends PortalTest {
    /**
     * Message of the update recommendation that launching the app shows with the default seed.
     */
    protected static final String RECOMMENDED = "A new version of the app is available.";

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        // The intent's component names the activity class; the cast is unchecked, so if the
        // caller's T doesn't match, a ClassCastException comes at the call site.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity of this class that the app starts. */
    protected static Intent awaitStarted(final Class<? extends Activity> type) throws Exception {
        // A one-element array lets the anonymous Callable pass its result back, since it can only
        // capture effectively final locals.
        final Intent[] started = new Intent[1];
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes one recorded start off the queue, and starts of other classes
                // are dropped, so a test can't wait for them afterwards.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** The showing alert with this message, waiting for it. */
    protected static AlertDialog awaitAlert(final String message) throws Exception {
        final AlertDialog[] found = new AlertDialog[1];
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // Compares the whole message exactly; String.valueOf turns a null message into
                    // "null", which matches no real message. If several showing alerts match, the
                    // last one in the shown list is returned.
                    if (dialog instanceof AlertDialog && dialog.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                        found[0] = (AlertDialog) dialog;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Callback that receives the organization reply and lets the test block on it through
     * Result.await.
     */
    public static class OrganizationResult extends Result<Organization> implements ApiServiceCallback<Organization> { }

    /** The main screen reached the way LoginUtilities reaches it, in organization 1 with its welcome seen. */
    protected MainTabBarActivity openMainScreen(final String email, String password) throws Exception {
        // Logs into organization 1 and sets that organization's welcome-screen flag before
        // LoginUtilities decides which screen comes next.
        login(email, password, 1);
        LocalCacheManager.setShowWelcomeScreen("1", true);
        OrganizationResult organization = new OrganizationResult();
        OrganizationManager.getOrganization(false, null, organization);
        LoginActivity from = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A real LoginActivity serves as the starting context, and await blocks until the
        // organization reply is in hand.
        LoginUtilities.showWelcomeOrContentScreen(from, organization.await().object, null);
        Intent main = awaitStarted(MainTabBarActivity.class);
        // the product and member it loads on the way, as the tabs expect
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Member member = MembersManager.getCurrentMember();
                // The email check makes sure the loaded member is the one just logged in, not one
                // left over from an earlier login.
                return OrganizationManager.product != null && member != null && email.equals(member.emailAddress);
            }
        });
        // The main activity is built only now, after its data is ready, from the intent the app
        // sent.
        return start(main);
    }

    /** Restarts the server with one text of its seed replaced. */
    protected void restartServer(String seedText, String replacement) throws Exception {
        File seed = File.createTempFile("seed", ".json");
        seed.deleteOnExit();
        // Reads the seed relative to the working directory; replace changes every occurrence, and
        // if the text isn't found the seed is written unchanged.
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        Files.write(seed.toPath(), json.replace(seedText, replacement).getBytes(StandardCharsets.UTF_8));
        // The old server is stopped first so the new one can bind the same port, and the field is
        // reassigned so later server calls reach the new instance.
        server.stop();
        server = new PortalServer(5001, TestHttps.KEYSTORE, "changeit", seed, 3600);
        server.start();
    }
}
