package com.veltedor.MyAppAPI.Services;

import android.content.Intent;

/**
 * Stand-in: Facebook sign-in is not part of this build (there is no Facebook SDK).
 */
public class FacebookService {

    /**
     * Callers may pass every activity result here; all of them are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing to do: no Facebook login is ever started, so no result belongs to it.
    }
}
