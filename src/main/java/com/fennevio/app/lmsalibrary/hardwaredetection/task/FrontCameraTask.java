/*
 * Runs the front camera check in three steps: make sure the CAMERA permission is held, show a
 * preparation dialog with the front camera's picture size and a lens warning, then launch
 * HwCameraTestActivity with type extra 1 and wait for its result. The activity reports back
 * through a callback kept in GlobalObjectContainer under a random key carried in the launch
 * intent, and that callback records the result and finishes the task. A denied permission, closing
 * the dialog, or an exception while building it all finish without a result.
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
import com.fennevio.app.lmsalibrary.util.LogUtil;

import java.util.ArrayList;
import java.util.UUID;

public class FrontCameraTask extends HwBaseTask {
    public FrontCameraTask() {
        super("FrontCamera");
    }

    @Override
    public void executeTask(final FragmentActivity context) {
        ArrayList<String> permissions = new ArrayList<String>() {{
            add(Manifest.permission.CAMERA);
        }};
        // When this returns true the flow continues directly below; otherwise only the permission
        // callback can continue it.
        boolean hasPermissions = checkAndRequestPermissions(context, permissions, new IRequestPermissionsResultCallBack() {
            @Override
            public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                // An empty grantResults (an interrupted request) or any denial ends the task
                // without setting a result.
                boolean allGranted = grantResults.length > 0;
                // For grantResults [GRANTED, DENIED], allGranted turns false at j = 1 and the loop
                // breaks, so the task finishes.
                for (int j = 0; j < grantResults.length; j++) {
                    allGranted = allGranted && grantResults[j] == PackageManager.PERMISSION_GRANTED;
                    if (!allGranted) {
                        break;
                    }
                }
                if (allGranted) {
                    requestToDetect(context);
                } else {
                    finishTask(context);
                }
            }
        });
        if (hasPermissions) {
            requestToDetect(context);
        }
    }

    private void requestToDetect(final FragmentActivity context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_hw_prepare_camera, null, false);
        TextView hw_prepare_camera_center = contentView.findViewById(R.id.hw_prepare_camera_center);
        // Shows the picture size that CameraUtil reports for the front camera type.
        hw_prepare_camera_center.setText(CameraUtil.getCameraPicPixels(CameraUtil.getFrontCameraType()));

        TextView hw_prepare_camera_bottom = contentView.findViewById(R.id.hw_prepare_camera_bottom);
        hw_prepare_camera_bottom.setText("!  Make sure that no object blocks the front of the lens.");
        // Exceptions from building or showing the dialog are logged and end the task.
        try {
            HwPrepareDialog dialog = new HwPrepareDialog(context, "Front Camera Inspection:", "Test", contentView, new HwPrepareDialog.IEventCallback() {
                @Override
                public void close() {
                    finishTask(context);
                }

                @Override
                public void ok() {
                    detecting(context);
                }
            });
            dialog.show();
        } catch (Exception e) {
            LogUtil.e("lmsa", "前置摄像头报错");
            finishTask(context);
        }
    }

    private void detecting(final FragmentActivity context) {
        Intent intent = new Intent(context, HwCameraTestActivity.class);
        intent.putExtra("type", 1);
        // A fresh UUID for each run keeps separate runs' callbacks apart in the shared container.
        // The entry is registered before startActivity and deleted in onFinish before the result
        // is stored.
        final String callbackKey = UUID.randomUUID().toString();
        intent.putExtra("com.fennevio.lmsaappclient.hardwaredetection.ui.GlobalTaskObjectKey", callbackKey);
        HwCameraTestActivity.IFinishedDetecting callback = new HwCameraTestActivity.IFinishedDetecting() {
            @Override
            public void onFinish(int result) {
                GlobalObjectContainer.getInstance().delete(callbackKey);
                setDetectResult(result);
                finishTask(context);
            }
        };
        GlobalObjectContainer.getInstance().register(callbackKey, callback);
        context.startActivity(intent);

    }

}
