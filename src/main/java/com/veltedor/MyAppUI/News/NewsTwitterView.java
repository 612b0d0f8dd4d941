package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.util.AttributeSet;

import com.veltedor.MyAppAPI.Managers.ThemeManager;

/**
 * The feed cell of a Twitter post.
 */
public class NewsTwitterView extends NewsSocialView {

    public NewsTwitterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    int getNetworkColor() {
        return ThemeManager.currentTheme.twitterColor;
    }
}
