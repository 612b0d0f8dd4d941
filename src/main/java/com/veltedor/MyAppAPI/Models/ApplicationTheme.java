/*
 * Holds the app's colors as ARGB ints and its font sizes as plain ints, built up in three layers
 * by the constructor. The first layer is hard-coded literals. setupFonts and setupDefaults then
 * overwrite many of them with teal-based defaults, and loadFromSettings finally applies a JSON
 * theme string resource through ThemeManager. Each later layer wins over the earlier ones. If the
 * resource cannot be read or parsed, the defaults stay in place.
 */
package com.veltedor.MyAppAPI.Models;

import android.content.res.Resources;
import android.graphics.Color;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.R;
import com.veltedor.MyAppAPI.Utilities.AppContext;

import java.util.HashMap;
import java.util.Map;

public class ApplicationTheme {
    public int navBarColor;
    public int darkTextColor;
    public int mediumTextColor;
    public int lightTextColor;
    public int twitterColor;
    public int facebookColor;
    public int instagramColor;
    public int iconColor;
    public int accentColor;

    public int mainThemeLightColor;
    public int mainThemeDarkColor;
    public int attentionColor;
    public int mutedButtonColor;
    public int overlayColor;

    public int lightBGColor;
    public int mediumBGColor;
    public int darkBGColor;

    public int myAppFont;
    public int giantTitleFont;
    public int majorTitleFont;
    public int largeTitleFont;
    public int mediumTitleFont;
    public int regularTitleFont;
    public int smallTitleFont;
    public int tinyTitleFont;

    /**
     * Eight-digit strings such as "#B5004E54" include an alpha byte in front, so that overlay
     * color is partly transparent.
     */
    public ApplicationTheme() {
        this.navBarColor = Color.parseColor("#000000");
        this.darkTextColor = Color.parseColor("#000000");
        this.mediumTextColor = Color.parseColor("#AAAAAA");
        this.lightTextColor = Color.parseColor("#FFFFFF");

        this.twitterColor = Color.parseColor("#FF28AAE1");
        this.facebookColor = Color.parseColor("#FF3460A1");
        this.instagramColor = Color.parseColor("#FFBC2A8D");

        this.iconColor = Color.parseColor("#AAAAAA");
        this.accentColor = Color.parseColor("#000000");

        this.mainThemeLightColor = Color.parseColor("#AAAAAA");
        this.mainThemeDarkColor = Color.parseColor("#000000");
        this.attentionColor = Color.parseColor("#FF6978");
        this.mutedButtonColor = Color.parseColor("#000000");
        this.overlayColor = Color.parseColor("#B5004E54");


        this.lightBGColor = Color.parseColor("#FFFFFF");
        this.mediumBGColor = Color.parseColor("#FFFFFF");
        this.darkBGColor = Color.parseColor("#E9E9E9");

        // Order matters. setupDefaults overwrites values set just above, for example navBarColor
        // goes from "#000000" to accentHex "#00A99D". loadFromSettings must come last so the
        // resource overrides both layers.
        setupFonts();
        setupDefaults();
        loadFromSettings();
    }

    /**
     * Sizes are bare numbers, and no unit is applied here.
     */
    private void setupFonts() {
        this.myAppFont =  17;
        this.giantTitleFont = 65;

        this.majorTitleFont = 18;
        this.largeTitleFont = 16;
        this.mediumTitleFont = 15;
        this.regularTitleFont = 15;
        this.smallTitleFont = 13;
        this.tinyTitleFont = 10;
    }

    /**
     * These statics are initialised when the class loads, before any constructor runs, so
     * setupDefaults can read them.
     */
    private static int overlayHex = Color.parseColor("#B5004E54");
    private static int accentHex = Color.parseColor("#00A99D");
    private static int darkMainHex = Color.parseColor("#00877D");
    private static int viewBackgroundHex = Color.parseColor("#E9E9E9");
    private void setupDefaults() {
        this.mainThemeLightColor = accentHex;
        this.mainThemeDarkColor = darkMainHex;
        // navBarColor, iconColor, accentColor and mutedButtonColor all take mainThemeLightColor,
        // so changing accentHex recolours all four.
        this.navBarColor = mainThemeLightColor;
        this.mediumTextColor = Color.parseColor("#D3D3D3");
        this.iconColor = this.mainThemeLightColor;
        this.accentColor = this.mainThemeLightColor;
        this.mutedButtonColor = this.mainThemeLightColor;

        this.overlayColor = overlayHex;

        this.lightBGColor = Color.parseColor("#FFFFFF");
        this.mediumBGColor = viewBackgroundHex;
        this.darkBGColor = Color.parseColor("#404040");
    }

    /**
     * Depends on AppContext.context already being set. A null context, a missing resource or bad
     * JSON throws, the exception is swallowed, and the earlier values stay.
     */
    private void loadFromSettings() {
        try {
            Resources resources = AppContext.context.getResources();
            String themeJson = resources.getString(R.string.ThemeJson);

            JsonParser parser = new JsonParser();
            // The resource must hold a JSON object whose values convert with getAsString. A nested
            // object or array throws before updateThemeFromDictionary runs, so no key from the
            // resource is applied at all.
            JsonObject object = parser.parse(themeJson).getAsJsonObject();
            Map<String, String> theme = new HashMap<>();

            for (Map.Entry<String, JsonElement> entry: object.entrySet()) {
                theme.put(entry.getKey(), entry.getValue().getAsString());
            }
            // Hands the flat key-to-string map to ThemeManager together with this instance.
            ThemeManager.updateThemeFromDictionary(this, theme);
        }
        catch (Exception ignored) { }
    }
}
