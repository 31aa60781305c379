/*
 * Handles ordinary runtime permissions by delegating to a PermissionWrapper, unlike the checkers
 * beside it that send the user to settings screens.
 */
package com.fennevio.app.lmsalibrary.permission.checker;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.permission.IRequestPermissionsResultCallBack;
import com.fennevio.app.lmsalibrary.permission.PermissionWrapper;
import com.fennevio.app.lmsalibrary.permission.RequestPermissionsActivity;

public class PermissionChecker implements IPermissionChecker {
    /**
     * 权限的包装类，具体实现类
     */
    PermissionWrapper permissionWrapper = new PermissionWrapper();

    @Override
    public String[] checkPermissions(Context context, String[] permissionsTable) {
        return permissionWrapper.checkPermissions(context,permissionsTable);
    }

    @Override
    public void requestPermissions(@NonNull Context context, String[] permissions, IRequestPermissionsResultCallBack resultCallBack) {
        // Contexts that are not a FragmentActivity request permissions through a dedicated activity
        if (FragmentActivity.class.isAssignableFrom(context.getClass())) {
            // An activity context can host the request itself, so the wrapper gets it cast to
            // FragmentActivity together with the callback.
            permissionWrapper.requestPermissions((FragmentActivity)context,permissions,resultCallBack);
        } else {
            // Otherwise the permissions and callback are packed into an intent for
            // RequestPermissionsActivity, built with the application context and then started from
            // the original context.
            Intent intent = RequestPermissionsActivity.newIntent(context.getApplicationContext(), permissions, resultCallBack);
            context.startActivity(intent);
        }
    }
}
