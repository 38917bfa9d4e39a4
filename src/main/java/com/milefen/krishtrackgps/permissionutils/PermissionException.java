/*
 * Checked exception that carries only an error message for permission failures.
 */
package com.milefen.krishtrackgps.permissionutils;

public class PermissionException extends Exception
{
    public PermissionException(String error)
    {
        super(error);
    }
}
