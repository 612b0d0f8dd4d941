/*
 * Offers the four API environments in a single-choice dialog with the current one checked. A pick
 * is stored through ApiConstants.Services.
 */
package com.veltedor.MyAppUI.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppUI.R;

import java.util.Arrays;

/**
 * The hidden prompt (five taps on the logged-out screen) that switches the API environment; the
 * choice is kept by ApiConstants.Services and used from then on.
 */
public class SelectApiEnvironment {

    public static void promptUser(Activity activity) {
        final String[] environments = {
                ApiConstants.ApiEnvironment.MacDebug,
                ApiConstants.ApiEnvironment.Test,
                ApiConstants.ApiEnvironment.Staging,
                ApiConstants.ApiEnvironment.Production
        };
        // If the stored environment is not one of the four, indexOf gives -1 and the dialog opens
        // with nothing checked.
        int current = Arrays.asList(environments).indexOf(ApiConstants.Services.getApiEnvironment());

        new AlertDialog.Builder(activity)
                .setTitle(R.string.select_api_environment)
                .setSingleChoiceItems(environments, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A pick takes effect as soon as it is tapped; Cancel leaves the setting
                        // unchanged.
                        ApiConstants.Services.setApiEnvironment(environments[which]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
