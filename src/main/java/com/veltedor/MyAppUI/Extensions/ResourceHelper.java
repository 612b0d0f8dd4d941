package com.veltedor.MyAppUI.Extensions;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.veltedor.MyAppAPI.Utilities.AppContext;

/**
 * Drawable helpers: a lookup by resource name in the app's resources, and recolouring a view's
 * background drawable.
 */
public class ResourceHelper {

    public static Drawable getDrawable(String name) {
        Context context = AppContext.context;
        // getIdentifier returns 0 when no drawable has this name, and ContextCompat.getDrawable
        // then throws Resources.NotFoundException.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * Keeps the drawable's shape (e.g. rounded corners) and changes only its colour; the drawable
     * is mutated first so other views sharing it keep theirs.
     */
    public static void setBackgroundColorForDrawable(View view, int color) {
        // The view must already have a background.
        Drawable background = view.getBackground().mutate();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else {
            // SRC_IN keeps the drawable's alpha, so only its visible pixels take the colour.
            background.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
