/*
 * A Robolectric test method that drives the real app against a local HTTPS stub server and is
 * skipped unless app.run is set. Each step after the first starts the activity that the previous
 * step launched, using start(next()). Before a screen is captured, settle waits so that server
 * answers and images can arrive on the main looper. show then prints the screen and saves it,
 * numbering files with the screens counter in call order.
 */
package com.veltedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.TestHttps;
import com.veltedor.MyAppUI.R;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.PortalServer;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app (not a test): `mvn -B test -Dtest=AppRun -Dapp.run=true`. It starts the replacement
 * server, sets the app's own environment setting to MacDebug, launches the launcher activity as
 * Android would (the Application first), logs in as Ben and goes through the tabs. Each screen is
 * saved as target/screenshots/NN-name.png and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {
    /**
     * The Application that Robolectric created for this run; its shadow records the activities
     * started through it, which next() reads.
     */
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Screens saved so far; show increments it before use, so the first file is 01-.
     */
    private int screens;

    @Test
    public void run() throws Exception {
        // Without the property, the test is reported as skipped, not failed.
        Assume.assumeTrue("run with -Dapp.run=true", Boolean.getBoolean("app.run"));
        TestHttps.trustLocalhost();
        PortalServer server = new PortalServer(5001, TestHttps.KEYSTORE, "changeit", new File("stubs/server/seed.json"), 3600);
        server.start();
        // The finally block stops the server even when a step throws.
        try {
            ApiConstants.Services.setApiEnvironment(ApiConstants.ApiEnvironment.MacDebug);

            // The package manager's launch intent picks the same activity that a start from the
            // home screen would.
            Activity loggedOut = start(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
            settle(3);
            show(loggedOut, "logged-out");
            // Dismissed so that show, which prints every dialog still showing, does not report
            // these again on later screens.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                dialog.dismiss();
            }

            loggedOut.findViewById(R.id.loginButton).performClick();
            // next() waits for the activity the click asked for, and start then builds it.
            Activity login = start(next());
            ((TextView) login.findViewById(R.id.editTextEmail)).setText("ben@eaglesedge.example");
            ((TextView) login.findViewById(R.id.editTextPassword)).setText("birdie456");
            show(login, "login");
            login.findViewById(R.id.buttonLogin).performClick();
            settle(3);

            // The login answer starts the welcome screen; settle gives its image time to load.
            Activity welcome = start(next());
            settle(3);
            show(welcome, "welcome");
            welcome.findViewById(R.id.continueButton).performClick();

            Activity main = start(next());
            BottomNavigationView navigation = main.findViewById(R.id.navigation);
            // Each tab is selected in menu order and saved under its lowercased title; for
            // example, a tab titled Photos becomes NN-photos.png.
            for (int i = 0; i < navigation.getMenu().size(); i++) {
                navigation.setSelectedItemId(navigation.getMenu().getItem(i).getItemId());
                settle(4);
                show(main, navigation.getMenu().getItem(i).getTitle().toString().toLowerCase());
            }
        } finally {
            server.stop();
        }
    }

    /** Starts the activity an intent names, as Android would. */
    private static Activity start(Intent intent) throws Exception {
        // Robolectric records started activities instead of launching them, so the class comes
        // from the intent's component, which must be set.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, as a real launch would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent next() throws Exception {
        // Polls for up to 15 seconds, idling the looper every 0.1 s so queued callbacks can start
        // the next activity; it returns null on timeout.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedActivity()) == null && System.nanoTime() < end) {
            settle(0.1);
        }
        return intent;
    }

    /** Lets the server's answers and the images arrive. */
    private static void settle(double seconds) throws Exception {
        // The do-while loop runs at least once, so even settle(0) drains the looper.
        long end = System.nanoTime() + (long) (seconds * 1e9);
        do {
            // Posted callbacks run only when the paused main looper is idled; the sleep gives
            // background threads time to post theirs.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.nanoTime() < end);
    }

    /** Prints the screen's texts, then saves it with its help overlays tapped away. */
    private void show(Activity activity, String name) throws Exception {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + name + ")");
        printTexts(decor);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                System.out.println("   [dialog] " + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        // Counting down keeps the remaining indices valid if hide takes a child out of the decor
        // view.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                ((MaterialShowcaseView) decor.getChildAt(i)).hide();
            }
        }
        // The bitmap takes the decor view's laid-out size; at w360dp-h640dp and xhdpi that is 720
        // by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // For example, the third call, named welcome, saves 03-welcome.png.
        File file = new File("target/screenshots", String.format("%02d-%s.png", ++screens, name));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    private static void printTexts(View view) {
        // Hidden views, and everything under them, are skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // as shown: capitals, password dots
            TextView textView = (TextView) view;
            // A null transformation method means the text is shown unchanged.
            CharSequence text = textView.getTransformationMethod() == null ? textView.getText() : textView.getTransformationMethod().getTransformation(textView.getText(), textView);
            // Newlines become spaces, so each text prints on one line.
            System.out.println("   " + text.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
