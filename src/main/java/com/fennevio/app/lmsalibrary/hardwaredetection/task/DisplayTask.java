/*
 * Runs a display colour check: a prepare dialog describes the red, green and blue screens. On
 * confirm, the task starts HwDisplayTestActivity and waits for it to report a result through a
 * callback stored under a random key. Closing the dialog ends the task without recording a result.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.hardwaredetection.dialog.HwPrepareDialog;
import com.fennevio.app.lmsalibrary.hardwaredetection.ui.HwDisplayTestActivity;
import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;

import java.util.UUID;

public class DisplayTask extends HwBaseTask {

    public DisplayTask() {
        super("Display");
    }

    private void requestToDetect(FragmentActivity context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_hw_prepare, null, false);
        TextView textView = dialogView.findViewById(R.id.tv_prepare_tips);
        TextView tvPrepareNotice = dialogView.findViewById(R.id.tv_prepare_notice);
        // Pre-styled HTML, so each colour name is drawn in its own colour between grey text.
        String text = "<p><font color=\"#999999\">The screen will display </font><font color=\"#EA264A\">red</font><font color=\"#999999\">,&nbsp;</font><font color=\"#28CE6B\">green</font><font color=\"#999999\">&nbsp;and </font><font color=\"#3E8DDC\">blue</font><font color=\"#999999\"> in turn.</font></p>";
        textView.setText(Html.fromHtml(text));
        tvPrepareNotice.setText("");

        HwPrepareDialog prepareDialog = new HwPrepareDialog(context, "Display Inspection:", "Test", dialogView, new HwPrepareDialog.IEventCallback() {
            @Override
            public void close() {
                finishTask(context);
            }

            @Override
            public void ok() {
                detecting(context);
            }
        });
        prepareDialog.show();


    }

    /**
     * The callback is registered in GlobalObjectContainer under a fresh UUID that travels in the
     * intent. It is registered before startActivity so the activity can find it by that key.
     * onFinish removes the entry, records the reported state and ends the task.
     */
    private void detecting(FragmentActivity context) {
        Intent intent = new Intent(context, HwDisplayTestActivity.class);
        final String callbackKey = UUID.randomUUID().toString();
        intent.putExtra("com.fennevio.lmsaappclient.hardwaredetection.ui.GlobalTaskObjectKey", callbackKey);
        HwDisplayTestActivity.IFinishedDetecting finishedDetecting = new HwDisplayTestActivity.IFinishedDetecting() {
            @Override
            public void onFinish(int state) {
                GlobalObjectContainer.getInstance().delete(callbackKey);
                setDetectResult(state);
                finishTask(context);
            }
        };
        GlobalObjectContainer.getInstance().register(callbackKey, finishedDetecting);
        context.startActivity(intent);
    }


    @Override
    public void executeTask(FragmentActivity context) {
        requestToDetect(context);
    }
}
