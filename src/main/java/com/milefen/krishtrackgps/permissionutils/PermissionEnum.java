/*
 * Maps the runtime permissions the app requests to their manifest names, so that names coming back
 * from a permission result can be turned back into constants.
 */
package com.milefen.krishtrackgps.permissionutils;

import android.Manifest;

public enum PermissionEnum {
    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
    POST_NOTIFICATIONS(Manifest.permission.POST_NOTIFICATIONS),
    NULL("");

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    /**
     * Compares the name case-insensitively against each constant in declaration order. Any name
     * that is not listed yields NULL, whose name is the empty string.
     */
    public static PermissionEnum fromManifestPermission(String value) {
        for (PermissionEnum permissionEnum : PermissionEnum.values()) {
            if (value.equalsIgnoreCase(permissionEnum.permission)) {
                return permissionEnum;
            }
        }
        return NULL;
    }

    @Override
    public String toString() {
        return permission;
    }
}
