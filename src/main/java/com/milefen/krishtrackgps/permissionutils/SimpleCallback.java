/*
 * Reports one combined answer on whether requested permissions were granted.
 */
package com.milefen.krishtrackgps.permissionutils;

public interface SimpleCallback
{
    void result(boolean permissionsGranted);
}
