/*
 * Declares the callback for permission answers; the two arrays line up index by index.
 */
package com.fennevio.app.lmsalibrary.permission;

/**
 * Receives the answer to a permission request: the permissions asked for and, in the same order,
 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for each.
 */
public interface IRequestPermissionsResultCallBack {
    void onRequestPermissionsResult(String[] permissions, int[] grantResults);
}
