/*
 * Static helpers that check runtime permissions and build or launch the system screen with an
 * app's settings. The varargs check loops over the single-permission check and stops at the first
 * permission not granted. Below Android M every permission counts as granted, because permissions
 * there are given at install time. The settings helper comes in two forms: one returns the Intent
 * and the other starts that Intent from a given Context.
 */
package com.milefen.krishtrackgps.permissionutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

public class PermissionUtils
{

    /**
     * @param context     Context
     * @param permissions Permission Values
     * @return true if every given permission is granted
     */
    public static boolean isGranted(Context context, PermissionEnum... permissions)
    {
        // With no permissions passed the loop never runs, so the result is true.
        for (PermissionEnum permission : permissions)
        {
            if (!isGranted(context, permission))
                return false;
        }
        return true;
    }

    public static boolean isGranted(Context context, PermissionEnum permission)
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context,
                permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }

    public static Intent openApplicationSettings(String packageName)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSettingsIntent.setData(Uri.parse("package:" + packageName));
            return appSettingsIntent;
        } else {
            return new Intent();
        }
    }

    public static void openApplicationSettings(Context context, String packageName)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            context.startActivity(openApplicationSettings(packageName));
        }
    }
}
