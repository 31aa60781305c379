/*
 * Reports and requests usage-access permission, which is held as an app-op rather than as a
 * manifest grant. Both methods read the get_usage_stats op mode for this app's uid and package.
 * checkPermissions returns the given array for any mode other than MODE_ALLOWED, such as default
 * or ignored, and an empty array otherwise. In the same case requestPermissions opens the
 * usage-access settings screen.
 */
package com.fennevio.app.lmsalibrary.permission.checker;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.fennevio.app.lmsalibrary.permission.IRequestPermissionsResultCallBack;

public class ActionUsageAccessSettingsPermissionChecker implements IPermissionChecker {
    @Override
    public String[] checkPermissions(Context context, String[] permissions) {
        // Below API 19 the check is skipped and nothing is reported missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return new String[0];
        } else {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED ? new String[0] : permissions;
        }
    }

    @Override
    public void requestPermissions(@NonNull Context context, String[] permissions, IRequestPermissionsResultCallBack resultCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        } else {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), context.getPackageName());
            if (mode == AppOpsManager.MODE_ALLOWED) {
                return;
            }
            Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            // NEW_TASK lets the screen start from a non-activity context; the callback is not
            // invoked here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
