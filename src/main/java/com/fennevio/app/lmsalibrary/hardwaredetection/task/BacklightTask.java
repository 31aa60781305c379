/*
 * Runs the backlight inspection as a task: a HwPrepareDialog explains the test first, closing it
 * finishes the task without a result, and its Test button opens HwBacklightTestActivity. The
 * activity's result comes back through a callback held in GlobalObjectContainer under a fresh
 * random key passed in the intent; the callback removes itself, records the result and finishes
 * the task.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.hardwaredetection.dialog.HwPrepareDialog;
import com.fennevio.app.lmsalibrary.hardwaredetection.ui.HwBacklightTestActivity;
import com.fennevio.app.lmsalibrary.hardwaredetection.ui.HwDisplayTestActivity;
import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;

import java.util.UUID;

public class BacklightTask extends HwBaseTask {

    public BacklightTask() {
        super("Backlight");
    }


    private void requestToDetect(final FragmentActivity context) {
        View viewContent = LayoutInflater.from(context).inflate(R.layout.dialog_hw_prepare, null, false);
        TextView tv_prepare_tips = viewContent.findViewById(R.id.tv_prepare_tips);
        TextView tv_prepare_notice = viewContent.findViewById(R.id.tv_prepare_notice);
        tv_prepare_tips.setText("This test will change the brightness of screen from low to high, please check the screen if there is any backlight bleeding or other imperfactions.");
        // The notice view is emptied, leaving only the tip text.
        tv_prepare_notice.setText("");
        HwPrepareDialog hwPrepareDialog = new HwPrepareDialog(context, "Backlight Inspection:", "Test", viewContent, new HwPrepareDialog.IEventCallback() {
            @Override
            public void close() {
                finishTask(context);
            }

            @Override
            public void ok() {
                detecting(context);
            }
        });
        hwPrepareDialog.show();
    }

    private void detecting(final FragmentActivity context) {
        Intent intent = new Intent(context, HwBacklightTestActivity.class);
        // A random UUID per launch keeps each run's registration separate in the shared container.
        final String callbackKey = UUID.randomUUID().toString();

        // The test activity looks up the callback in the global container under this key
        intent.putExtra("com.fennevio.lmsaappclient.hardwaredetection.ui.GlobalTaskObjectKey", callbackKey);
        HwDisplayTestActivity.IFinishedDetecting callback = new HwDisplayTestActivity.IFinishedDetecting() {
            @Override
            public void onFinish(int result) {
                // Removing the entry first drops the container's reference before the task
                // finishes.
                GlobalObjectContainer.getInstance().delete(callbackKey);
                setDetectResult(result);
                finishTask(context);
            }
        };
        // Registered before startActivity so the entry exists when the activity reads the key.
        GlobalObjectContainer.getInstance().register(callbackKey, callback);
        context.startActivity(intent);
    }

    @Override
    public void executeTask(final FragmentActivity context) {
        requestToDetect(context);
    }
}
