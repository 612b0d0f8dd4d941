/*
 * Part of the MaterialShowcaseView replacement (see MaterialShowcaseView.java): shows its overlays
 * one after another, each after the previous one is dismissed, once per sequence id.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

public class MaterialShowcaseSequence {
    private final Activity activity;
    private final String sequenceId;
    private final Queue<MaterialShowcaseView> items = new LinkedList<>();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView showcaseView) {
        items.add(showcaseView);
        return this;
    }

    public void start() {
        if (MaterialShowcaseView.hasFired(activity, sequenceId)) {
            return;
        }
        MaterialShowcaseView.setFired(activity, sequenceId);
        showNext();
    }

    private void showNext() {
        MaterialShowcaseView next = items.poll();
        Runnable showFollowing = new Runnable() {
            @Override
            public void run() {
                showNext();
            }
        };
        // an item whose own single-use id was shown before is passed over
        if (next != null && !next.show(showFollowing)) {
            showFollowing.run();
        }
    }
}
