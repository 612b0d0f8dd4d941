package com.veltedor.MyAppUI.MainTabBar;

import android.content.res.ColorStateList;
import android.graphics.Color;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;

/**
 * Colours the main screen's bottom navigation from the theme: the selected tab in the theme's
 * main colour, the others in its medium text colour, on white.
 */
public class BottomNavigationViewHelper {

    public static void setNavigationViewColorsForTheme(BottomNavigationView navigationView, ApplicationTheme theme) {
        // State sets are matched in order: checked first, then the empty set as the fallback. If
        // they were swapped, every tab would take the medium colour.
        ColorStateList colors = new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_checked }, new int[] { } },
                new int[] { theme.mainThemeLightColor, theme.mediumTextColor });
        navigationView.setItemIconTintList(colors);
        navigationView.setItemTextColor(colors);
        navigationView.setBackgroundColor(Color.WHITE);
    }
}
