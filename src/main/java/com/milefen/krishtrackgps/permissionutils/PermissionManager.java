/*
 * Keeps one request at a time in a static instance. with creates it and stores the context, the
 * fluent setters configure it, and ask splits the chosen permissions into those already granted
 * and those still to request. The results that reach the static handleResult go to the newest
 * instance. There each answer is filed as granted, denied or denied forever, and the instance may
 * offer one more round through AskagainCallback before FullCallback receives the lists.
 */
package com.milefen.krishtrackgps.permissionutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * Asks for runtime permissions and reports the outcome to a FullCallback. The request that is
 * asked last receives the result that the activity hands to handleResult.
 */
public class PermissionManager {
    /**
     * Replaced on every with call, so only the manager built last is sent results. An earlier
     * builder still asks, but its answers are routed to the newer one.
     */
    private static PermissionManager instance;
    private Context context;
    private ArrayList<PermissionEnum> permissions = new ArrayList<>();
    private ArrayList<PermissionEnum> permissionsGranted, permissionsDenied, permissionsDeniedForever;
    /**
     * Cleared after the first re-ask offer and never set again by ask, so each builder offers at
     * most one extra round.
     */
    private boolean askagain = false;
    private AskagainCallback askagainCallback;
    private FullCallback fullCallback;

    public static PermissionManager with(Context context) {
        instance = new PermissionManager();
        instance.context = context;
        return instance;
    }

    public PermissionManager permissions(ArrayList<PermissionEnum> permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionManager askagain(boolean askagain) {
        this.askagain = askagain;
        return this;
    }

    public PermissionManager askagainCallback(AskagainCallback askagainCallback) {
        this.askagainCallback = askagainCallback;
        return this;
    }

    public PermissionManager callback(FullCallback fullCallback) {
        this.fullCallback = fullCallback;
        return this;
    }

    public void ask() {
        // The lists are rebuilt on every round, so a re-ask sorts all permissions again from their
        // current state instead of adding to the first round's lists.
        permissionsGranted = new ArrayList<>();
        permissionsDenied = new ArrayList<>();
        permissionsDeniedForever = new ArrayList<>();
        ArrayList<String> toAsk = new ArrayList<>();
        for (PermissionEnum permission : permissions) {
            if (PermissionUtils.isGranted(context, permission)) {
                permissionsGranted.add(permission);
            } else {
                toAsk.add(permission.toString());
            }
        }
        // Reports at once, with no dialog, when nothing is left to ask or the release predates
        // runtime permissions.
        if (toAsk.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showResult();
        } else {
            // The context must be an Activity at this point. The platform's answer carries
            // KEY_PERMISSION as its request code, which the static handleResult checks.
            ActivityCompat.requestPermissions((Activity) context, toAsk.toArray(new String[0]),
                    PermissionConstant.KEY_PERMISSION);
        }
    }

    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with another request code, or results arriving before any with call, are
        // ignored.
        if (instance == null || requestCode != PermissionConstant.KEY_PERMISSION) {
            return;
        }
        instance.handleResult(permissions, grantResults);
    }

    private void handleResult(String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            PermissionEnum permission = PermissionEnum.fromManifestPermission(permissions[i]);
            // A refusal for which the platform would still show a rationale counts as denied. A
            // refusal without one, as after the user ticks "don't ask again", counts as denied
            // forever.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permissionsGranted.add(permission);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[i])) {
                permissionsDenied.add(permission);
            } else {
                permissionsDeniedForever.add(permission);
            }
        }
        // Only plain denials lead to the offer, because forever-denied permissions cannot be asked
        // again by a dialog. For example, with FINE denied and COARSE granted and askagain true,
        // the callback shows, and a yes runs ask again, which requests only FINE.
        if (!permissionsDenied.isEmpty() && askagain) {
            askagain = false;
            askagainCallback.showRequestPermission(new AskagainCallback.UserResponse() {
                @Override
                public void result(boolean askagain) {
                    if (askagain) {
                        ask();
                    } else {
                        showResult();
                    }
                }
            });
        } else {
            showResult();
        }
    }

    private void showResult() {
        fullCallback.result(permissionsGranted, permissionsDenied, permissionsDeniedForever, permissions);
    }
}
