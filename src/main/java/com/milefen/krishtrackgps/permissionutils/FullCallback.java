/*
 * Receives a permission request's outcome as four lists: granted, denied, denied forever and
 * asked.
 */
package com.milefen.krishtrackgps.permissionutils;

import java.util.ArrayList;

public interface FullCallback
{
    void result(ArrayList<PermissionEnum> permissionsGranted, ArrayList<PermissionEnum> permissionsDenied,
                ArrayList<PermissionEnum> permissionsDeniedForever,
                ArrayList<PermissionEnum> permissionsAsked);
}
