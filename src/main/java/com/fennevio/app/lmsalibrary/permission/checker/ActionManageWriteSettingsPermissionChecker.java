/*
 * Reports and requests the system permission to modify system settings, which on API 23 and above
 * is granted on a settings screen instead of a runtime dialog. checkPermissions returns the given
 * array unchanged while the permission is missing and an empty array otherwise, so an empty result
 * means nothing is left to request.
 */
package com.fennevio.app.lmsalibrary.permission.checker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.fennevio.app.lmsalibrary.permission.IRequestPermissionsResultCallBack;

public class ActionManageWriteSettingsPermissionChecker implements IPermissionChecker {
    @Override
    public String[] checkPermissions(Context context, String[] permissionsTable) {
        // Up to API 22 this permission needs no grant from the user, so nothing is reported
        // missing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return new String[0];
        } else {
            if (!Settings.System.canWrite(context.getApplicationContext())) {
                return permissionsTable;
            } else {
                return new String[0];
            }
        }
    }

    @Override
    public void requestPermissions(@NonNull Context context, String[] permissions, IRequestPermissionsResultCallBack resultCallBack) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            Context appContext = context.getApplicationContext();
            if (!Settings.System.canWrite(appContext)) {
                Intent writeIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package: data URI opens the settings page for this app only, and NEW_TASK is
                // needed because the screen is started from the application context;
                // resultCallBack is not invoked here.
                writeIntent.setData(Uri.parse("package:" + appContext.getPackageName()));
                writeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(writeIntent);
            }
        }
    }
}
