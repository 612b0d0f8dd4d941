package com.veltedor.MyAppUI.Utilities;

import android.app.Activity;
import android.view.View;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Builds the help overlays (showcase views) that the screens add to their MaterialShowcaseSequence;
 * the sequence shows them once per sequence id.
 */
public class HelpOverlayUtilities {

    public static boolean areHelpOverlaysDisabled() {
        // Always false, so the overlays are always built and shown.
        return false;
    }

    public static MaterialShowcaseView createCircleHelpOverlay(Activity activity, View target, String text) {
        return createHelpOverlay(activity, target, text);
    }

    public static MaterialShowcaseView createRectangleHelpOverlay(Activity activity, View target, String text) {
        return createHelpOverlay(activity, target, text);
    }

    // The showcase replacement draws no highlight shape, so circle and rectangle look the same.
    private static MaterialShowcaseView createHelpOverlay(Activity activity, View target, String text) {
        return new MaterialShowcaseView.Builder(activity)
                .setTarget(target)
                .setContentText(text)
                .setDismissOnTouch(true)
                .build();
    }
}
