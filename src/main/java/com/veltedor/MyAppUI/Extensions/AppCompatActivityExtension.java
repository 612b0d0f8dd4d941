package com.veltedor.MyAppUI.Extensions;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.veltedor.MyAppAPI.Models.ApplicationTheme;

/**
 * An AppCompatActivity that can colour its action bar and status bar from the app's theme.
 */
public class AppCompatActivityExtension extends AppCompatActivity {

    /**
     * Without an action bar (for example under a NoActionBar theme), only the status bar is
     * coloured.
     */
    public void setBarColorsForTheme(ApplicationTheme theme) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(theme.navBarColor));
        }
        // The status bar colour can only be set from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(theme.mainThemeDarkColor);
        }
    }
}
