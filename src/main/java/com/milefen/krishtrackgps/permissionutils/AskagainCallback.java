/*
 * Lets a caller show a permission prompt and report the user's answer.
 */
package com.milefen.krishtrackgps.permissionutils;

public interface AskagainCallback
{
    interface UserResponse
    {
        void result(boolean permissionGranted);
    }
    void showRequestPermission(UserResponse response);
}
