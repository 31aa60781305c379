/*
 * Touch-screen check that first shows a prepare dialog with instructions, then opens a separate
 * test activity and records that activity's result. The activity cannot receive a callback object
 * through its Intent. So the callback is stored in GlobalObjectContainer under a random key, and
 * only that key goes in the Intent.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.hardwaredetection.dialog.HwPrepareDialog;
import com.fennevio.app.lmsalibrary.hardwaredetection.ui.HwTouchScreenTestActivity;
import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;

import java.util.UUID;

public class TouchScreenTask extends HwBaseTask
{
    public TouchScreenTask()
    {
        super("TouchScreen");
    }

    @Override
    public void executeTask(final FragmentActivity context)
    {
        requestToDetect(context);
    }

    /**
     * Closing the prepare dialog finishes the task without setting a detect result; confirming it
     * starts the test activity.
     */
    private void requestToDetect(final FragmentActivity context)
    {
        View prepareView = LayoutInflater.from(context).inflate(R.layout.dialog_hw_prepare, null, false);
        TextView tv_prepare_tips = prepareView.findViewById(R.id.tv_prepare_tips);
        tv_prepare_tips.setText("Please follow the start point circle and touch through the highlighted area.");
        new HwPrepareDialog(context, "Touch Screen Inspection:", "Test", prepareView, new HwPrepareDialog.IEventCallback()
        {
            @Override
            public void close()
            {
                finishTask(context);
            }

            @Override
            public void ok()
            {
                detecting(context);
            }
        }).show();

    }

    private void detecting(final FragmentActivity context)
    {
        Intent intent = new Intent(context, HwTouchScreenTestActivity.class);
        // A fresh random key per run keeps one run's callback from overwriting another's in the
        // shared container.
        final String callbackKey = UUID.randomUUID().toString();
        intent.putExtra("com.fennevio.lmsaappclient.hardwaredetection.ui.GlobalTaskObjectKey", callbackKey);
        HwTouchScreenTestActivity.IFinishedDetecting ifd = new HwTouchScreenTestActivity.IFinishedDetecting()
        {
            @Override
            public void onFinish(int result)
            {
                // Removes the registration before recording the result, so the container does not
                // keep holding this callback.
                GlobalObjectContainer.getInstance().delete(callbackKey);
                setDetectResult(result);
                finishTask(context);
            }
        };
        // Registered before the activity starts, so the key already resolves when the activity
        // looks it up.
        GlobalObjectContainer.getInstance().register(callbackKey, ifd);
        context.startActivity(intent);
    }
}
