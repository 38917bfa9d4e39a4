/*
 * Shows a one-button alert telling the user that the device has no internet connection.
 */
package com.milefen.krishtrackgps.util;

import android.app.AlertDialog;
import android.content.Context;

public class NetworkCheck {

    /**
     * Tells the user that there is no network connection.
     */
    public static void onCreateDialog(Context context) {
        // The OK button has no listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show();
    }
}
