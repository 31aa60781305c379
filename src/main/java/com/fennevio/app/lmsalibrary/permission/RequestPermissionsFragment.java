/*
 * Headless fragment that issues a runtime permission request for its activity and reports through
 * a stored callback. setPermissions stores the ids; doRequestPermission asks for them once and
 * then forgets them, and it runs from onCreate and onResume as well as directly from
 * PermissionWrapper. When the result arrives the callback hears it first, then a dialog offering
 * the app's settings page is shown for the first denied id the user can no longer be asked about.
 */
package com.fennevio.app.lmsalibrary.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

public class RequestPermissionsFragment extends Fragment{
    public static String TAG = "com.fennevio.app.lmsalibrary.permission.RequestPermissionsFragment";
    private final int PERMISSIONS_REQUEST_CODE = 10;
    private String []mLackPermissions = null;
    private IRequestPermissionsResultCallBack mIRequestPermissionsResultCallBack;

    public RequestPermissionsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doRequestPermission();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        doRequestPermission();
    }

    public void doRequestPermission() {
        // Ids are cleared after the request so that onResume, which follows when the system dialog
        // closes, does not ask again; a new round needs setPermissions first.
        if (mLackPermissions != null && mLackPermissions.length > 0) {
            this.requestPermissions(mLackPermissions, PERMISSIONS_REQUEST_CODE);
            mLackPermissions = null;
        }
    }

    public void setPermissions(String[] lackPermissions, IRequestPermissionsResultCallBack mIRequestPermissionsResultCallBack) {
        this.mIRequestPermissionsResultCallBack = mIRequestPermissionsResultCallBack;
        this.mLackPermissions = lackPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (mIRequestPermissionsResultCallBack != null && PERMISSIONS_REQUEST_CODE == requestCode) {//请求执行成功后的处理，这里是个callback，存入了mIRequestPermissionsResultCallBack中
            mIRequestPermissionsResultCallBack.onRequestPermissionsResult(permissions, grantResults);
        }

        // This loop runs whatever the request code and after the callback, so a button chosen in
        // the dialog does not change the results already reported.
        for (int i = 0; i < permissions.length; i++) {
            if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
                // The last dotted segment names the permission in the title, e.g.
                // android.permission.CAMERA gives CAMERA.
                final String[] splits = permissions[i].split("\\.");
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), permissions[i])) {
                    String app_name = "Mobile Assistant";

                    // The activity title picks the app name shown in the prompt; any other title
                    // keeps the default.
                    if (getActivity().getTitle().toString().equals("LTHD")){
                        app_name = "LTHD";
                    }
                    new AlertDialog.Builder(getActivity())
                            .setCancelable(false)
                            .setTitle("Click SET to allow "+app_name+" to take "+splits[splits.length-1]+" in" + " Permission.")
                            .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                    RequestPermissionsFragment.this.startActivity(intent);
                                }
                            })
                            .show();
                    // Only one dialog per result, for the first denied id that may no longer show
                    // a rationale.
                    return;
                }
            }
        }
    }
}
