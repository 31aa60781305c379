/*
 * Runs the rear camera check once CAMERA is granted: a prepare dialog shows the back camera's
 * resolution from CameraUtil along with a warning about the lens, and Test opens
 * HwCameraTestActivity with a "type" extra of 0. The activity reports back through a listener
 * registered in GlobalObjectContainer under a random UUID that travels as an intent extra. The
 * listener removes its entry, stores the result the activity passes and finishes the task. A
 * denied permission or a closed prepare dialog finishes the task without setting a result.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.hardwaredetection.dialog.HwPrepareDialog;
import com.fennevio.app.lmsalibrary.hardwaredetection.ui.HwCameraTestActivity;
import com.fennevio.app.lmsalibrary.permission.IRequestPermissionsResultCallBack;
import com.fennevio.app.lmsalibrary.util.CameraUtil;
import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;

import java.util.ArrayList;
import java.util.UUID;

public class RearcameraTask extends HwBaseTask {

    public RearcameraTask() {
        super("RearCamera");
    }

    private void requestToDetect(FragmentActivity context) {
        String title = "Rear Camera Inspection:";

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_hw_prepare_camera, null, false);
        TextView top = view.findViewById(R.id.hw_prepare_camera_top);
        TextView center = view.findViewById(R.id.hw_prepare_camera_center);
        TextView bottom = view.findViewById(R.id.hw_prepare_camera_bottom);

        top.setText("Rear camera resolution(pixels):");
        // The center line shows whatever text CameraUtil.getCameraPicPixels returns for the back
        // camera type.
        center.setText(CameraUtil.getCameraPicPixels(CameraUtil.getBackCameraType()));
        bottom.setText("!  Make sure that no object blocks the back of the lens.");

        new HwPrepareDialog(context, title, "Test", view, new HwPrepareDialog.IEventCallback(){
            @Override
            public void close() {
                // Closing the prepare dialog ends the task without a result.
                finishTask(context);
            }

            @Override
            public void ok() {
                detecting(context);
            }
        }).show();
    }

    private void detecting(FragmentActivity context) {
        Intent intent = new Intent(context, HwCameraTestActivity.class);

        intent.putExtra("type", 0);

        // A new UUID for each launch, so repeated runs use separate container entries.
        final String callbackKey = UUID.randomUUID().toString();

        intent.putExtra("com.fennevio.lmsaappclient.hardwaredetection.ui.GlobalTaskObjectKey", callbackKey);

        HwCameraTestActivity.IFinishedDetecting listener = new HwCameraTestActivity.IFinishedDetecting() {
            @Override
            public void onFinish(int detectResult) {
                // The entry is deleted first, so the listener leaves the container as soon as the
                // activity has reported.
                GlobalObjectContainer.getInstance().delete(callbackKey);
                setDetectResult(detectResult);
                finishTask(context);
            }
        };

        // Registration happens before startActivity, so the key already resolves when the activity
        // starts.
        GlobalObjectContainer.getInstance().register(callbackKey, listener);

        context.startActivity(intent);
    }

    @Override
    public void executeTask(FragmentActivity context) {
        // A true return means CAMERA was already granted, so the test continues at once. Otherwise
        // the callback decides: any denial finishes without a result, and so does an empty
        // grantResults array (an interrupted request).
        boolean hasPermissions = checkAndRequestPermissions(context, new ArrayList<String>() {{
            add(Manifest.permission.CAMERA);
        }}, new IRequestPermissionsResultCallBack() {
            @Override
            public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                boolean allGranted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    // For example, {PERMISSION_GRANTED} leaves the flag true, while a single
                    // PERMISSION_DENIED entry makes it false and stops the loop.
                    allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
                    if (!allGranted) {
                        break;
                    }
                }

                if (allGranted) {
                    requestToDetect(context);
                }
                else {
                    finishTask(context);
                }
            }
        });

        if (hasPermissions) {
            requestToDetect(context);
        }
    }
}
