package com.veltedor.MyAppUI.Utilities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Help overlays show once per sequence id until resetAll, and are dismissed by a touch;
 * FontManager caches typefaces and sets them only on icon-tagged TextViews of a container.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesRulesTest {

    /** Starts a sequence with one overlay on the target; returns the overlay now on screen, or null. */
    private static MaterialShowcaseView showSequence(Activity activity, View target) {
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, "SomeScreen");
        sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, target, "Tap here"));
        sequence.start();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                return (MaterialShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void helpOverlayShowsOncePerIdAndAgainAfterReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button target = new Button(activity);
        activity.setContentView(target);

        MaterialShowcaseView overlay = showSequence(activity, target);
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertNull("dismissed by a touch", overlay.getParent());

        assertNull("shown only once", showSequence(activity, target));
        MaterialShowcaseView.resetAll(activity);
        MaterialShowcaseView again = showSequence(activity, target);
        assertEquals("Tap here", ((TextView) again.getChildAt(0)).getText().toString());
    }

    @Test
    public void iconContainerSetsTheFontOnTaggedTextViewsOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Typeface icons = FontManager.getTypeface(activity, "fonts/fontello.ttf");
        assertSame(icons, FontManager.getTypeface(activity, "fonts/fontello.ttf"));

        LinearLayout root = new LinearLayout(activity);
        FrameLayout row = new FrameLayout(activity);
        TextView icon = new TextView(activity);
        icon.setTag("icon");
        TextView label = new TextView(activity);
        row.addView(icon);
        root.addView(row);
        root.addView(label);

        FontManager.markAsIconContainer(root, icons);
        assertSame(icons, icon.getTypeface());
        assertNotSame(icons, label.getTypeface());

        // A TextView handed over by itself gets the font whatever its tag.
        FontManager.markAsIconContainer(label, icons);
        assertSame(icons, label.getTypeface());
    }
}
