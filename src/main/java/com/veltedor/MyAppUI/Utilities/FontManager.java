package com.veltedor.MyAppUI.Utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon fonts from the assets, each loaded once. In layouts, an icon TextView is marked with
 * android:tag="icon" so that markAsIconContainer finds it.
 */
public class FontManager {
    private static final String ICON_TAG = "icon";
    /**
     * Keyed by asset path, so each font file is read at most once. The map is not synchronized, so
     * calls must come from one thread.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            // createFromAsset throws when the asset is missing. Nothing is cached in that case, so
            // the next call tries again.
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        return typeface;
    }

    /**
     * Sets the typeface on the view itself when it is a TextView, otherwise on every TextView
     * tagged "icon" under it.
     */
    public static void markAsIconContainer(View view, Typeface typeface) {
        // The view passed in gets the typeface whether tagged or not. Only its children need the
        // tag.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Every nested group is searched, but only tagged children are changed. An
                // untagged TextView keeps its typeface.
                if (child instanceof ViewGroup || ICON_TAG.equals(child.getTag())) {
                    markAsIconContainer(child, typeface);
                }
            }
        }
    }
}
