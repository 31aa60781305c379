/*
 * Device information detection task: it asks for the phone-state permissions and opens
 * DeviceInfoDialog once they are granted, or ends the task through finishTask when any is refused.
 */
package com.fennevio.app.lmsapad.hardwaredetection.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.hardwaredetection.task.HwBaseTask;
import com.fennevio.app.lmsalibrary.permission.IRequestPermissionsResultCallBack;
import com.fennevio.app.lmsapad.dialog.DeviceInfoDialog;

import java.util.ArrayList;

public class DeviceInfoTask extends HwBaseTask {
    public DeviceInfoTask() {
        super("Device Info.");
    }

    private void requestToDetect(Context context) {
        new DeviceInfoDialog(context).show();
    }

    /**
     * When checkAndRequestPermissions returns true the dialog opens at once; otherwise the outcome
     * arrives later in the callback, which either opens the dialog or finishes the task. Below API
     * level Q only READ_PHONE_STATE is in the list.
     */
    @Override
    public void executeTask(final FragmentActivity context) {
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add("android.permission.READ_PHONE_STATE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//android 10增加权限
            permissionList.add("android.permission.READ_PRIVILEGED_PHONE_STATE");
        }
        //动态权限申请
        if (checkAndRequestPermissions(context, permissionList, new IRequestPermissionsResultCallBack() {
            @Override
            public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                // An empty grantResults array (an interrupted request) grants nothing.
                boolean isPermitAll = grantResults.length > 0;
                // The loop stops at the first refusal: results {GRANTED, DENIED} leave isPermitAll
                // false, so the task finishes without showing the dialog.
                for (int grantResult : grantResults) {
                    isPermitAll &= grantResult == PackageManager.PERMISSION_GRANTED;
                    if (!isPermitAll) {
                        break;
                    }
                }
                if (isPermitAll) {
                    requestToDetect(context);
                } else {
                    DeviceInfoTask.this.finishTask(context);
                }
            }
        })) {
            requestToDetect(context);
        }
    }
}
