/*
 * Holds one shared integer constant, 100, for permission handling code.
 */
package com.milefen.krishtrackgps.permissionutils;

public class PermissionConstant {
    public static final int KEY_PERMISSION = 100;
}
