/*
 * Runs the multi-touch check: a prepare dialog explains the test, and Test opens
 * HwMultiTouchActivity, whose reported outcome becomes the task result. The activity receives a
 * random key as an intent extra, and the listener registered under that key in
 * GlobalObjectContainer deletes its own entry, stores the reported result and finishes the task.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.hardwaredetection.dialog.HwPrepareDialog;
import com.fennevio.app.lmsalibrary.hardwaredetection.ui.HwMultiTouchActivity;
import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;

import java.util.UUID;

public class MultiTouchTask extends HwBaseTask {
    public MultiTouchTask() {
        super("Multi-Touch");
    }

    private void requestToDetect(FragmentActivity context) {
        String title = "Multi-touch Inspection:";

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_hw_prepare, null, false);
        TextView tips = view.findViewById(R.id.tv_prepare_tips);

        tips.setText("The touch pressure will be registered in different colors. When finishes, press Return button to complete the inspection.");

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
        Intent intent = new Intent(context, HwMultiTouchActivity.class);

        // A fresh UUID for each launch keeps every registration separate in GlobalObjectContainer.
        final String callbackKey = UUID.randomUUID().toString();

        intent.putExtra("com.fennevio.lmsaappclient.hardwaredetection.ui.GlobalTaskObjectKey", callbackKey);

        HwMultiTouchActivity.IFinishedDetecting listener = new HwMultiTouchActivity.IFinishedDetecting() {
            @Override
            public void onFinish(int detectResult) {
                GlobalObjectContainer.getInstance().delete(callbackKey);
                setDetectResult(detectResult);
                finishTask(context);
            }
        };

        // Registered before startActivity, so the entry is already in place when the activity is
        // launched.
        GlobalObjectContainer.getInstance().register(callbackKey, listener);

        context.startActivity(intent);


    }

    @Override
    public void executeTask(FragmentActivity context) {
        requestToDetect(context);
    }
}
