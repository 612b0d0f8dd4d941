package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Services.PushNotificationService;
import com.veltedor.MyAppAPI.Utilities.AppContext;

/**
 * Keeps the device's push token in AppContext.pnsTokenString and registers it with the server.
 */
public class PushNotificationManager {

    /**
     * A null token is kept and sent as "", which unregisters the device.
     */
    public static void updatePnsToken(String token) {
        // The token is stored before sending, so a later re-register uses the same value.
        AppContext.pnsTokenString = token == null ? "" : token;
        PushNotificationService.registerDevice(AppContext.pnsTokenString);
    }

    /**
     * This sends whatever token is stored, which may be empty or never set.
     */
    public static void reRegisterCurrentPnsToken() {
        PushNotificationService.registerDevice(AppContext.pnsTokenString);
    }
}
