/*
 * The Instagram cell of the news feed. It reuses all of NewsSocialView's layout, filling and tap
 * handling, and supplies only the theme's Instagram colour for the source label.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.util.AttributeSet;

import com.veltedor.MyAppAPI.Managers.ThemeManager;

/**
 * The feed cell of an Instagram post.
 */
public class NewsInstagramView extends NewsSocialView {

    public NewsInstagramView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int getNetworkColor() {
        return ThemeManager.currentTheme.instagramColor;
    }
}
