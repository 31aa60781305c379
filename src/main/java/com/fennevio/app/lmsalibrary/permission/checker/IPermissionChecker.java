/*
 * Contract for one kind of permission: checkPermissions returns those still missing, empty when
 * all are held, and requestPermissions starts obtaining them.
 */
package com.fennevio.app.lmsalibrary.permission.checker;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fennevio.app.lmsalibrary.permission.IRequestPermissionsResultCallBack;

public interface IPermissionChecker {
    String[] checkPermissions(Context context, String[] permissionsTable);
    void requestPermissions(@NonNull Context context, String[] permissions, IRequestPermissionsResultCallBack resultCallBack);
}
