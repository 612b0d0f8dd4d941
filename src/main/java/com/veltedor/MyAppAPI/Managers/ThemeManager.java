package com.veltedor.MyAppAPI.Managers;

import android.graphics.Color;

import com.veltedor.MyAppAPI.Models.ApplicationTheme;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the theme the screens read their colors from; it starts as the default theme.
 */
public class ThemeManager {
    public static ApplicationTheme currentTheme = new ApplicationTheme();

    public static void setTheme(ApplicationTheme theme) {
        currentTheme = theme;
    }

    /**
     * Sets each colour field of the theme named by a key, e.g. "navBarColor" -> "#FF0000". Keys
     * that name no colour field and values that are not colours are skipped.
     */
    public static void updateThemeFromDictionary(ApplicationTheme theme, Map<String, String> values) {
        // Runs from the ApplicationTheme constructor, also while currentTheme is being set up
        // above, so it must not use any static state of this class.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // The colour fields all end in "Color"; the font sizes are not themeable.
            if (!entry.getKey().endsWith("Color")) {
                continue;
            }
            try {
                // getField finds only public fields, and setInt needs an int field; either failure
                // is caught below and the key is skipped.
                ApplicationTheme.class.getField(entry.getKey()).setInt(theme, Color.parseColor(entry.getValue()));
            }
            catch (Exception ignored) { }
        }
    }

    /**
     * Makes a default theme updated with the given colours the current one; null gives the
     * default theme.
     */
    public static void setCurrentThemeFromDictionary(Map<String, Object> colors) {
        ApplicationTheme theme = new ApplicationTheme();
        if (colors != null) {
            Map<String, String> values = new HashMap<>();
            for (Map.Entry<String, Object> entry : colors.entrySet()) {
                // Values may be of any type: a String "#FF0000" parses, but a number turns into
                // text that parseColor rejects.
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            updateThemeFromDictionary(theme, values);
        }
        // The theme is assigned only after all colours are set, so readers never see a
        // half-updated theme.
        currentTheme = theme;
    }
}
