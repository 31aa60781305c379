/*
 * Shows a prompt before a one-key hardware detection run, giving the number of detection items
 * held by the supplied TaskWorker. Choosing yes dismisses the dialog and, unless audio is playing,
 * hands the worker to OneKeyDetectionActivity. It does so by registering the worker in
 * GlobalObjectContainer under a fresh random key and passing only that key in the Intent. Choosing
 * no or close just dismisses. Dismissal, whatever its cause, drops the dialog's reference to the
 * worker.
 */
package com.fennevio.app.lmsapad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennevio.app.lmsalibrary.hardwaredetection.task.TaskWorker;
import com.fennevio.app.lmsalibrary.ui.view.ImageButtonView;
import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;
import com.fennevio.app.lmsalibrary.util.ScreenUtils;
import com.fennevio.app.lmsapad.R;
import com.fennevio.app.lmsapad.ui.OneKeyDetectionActivity;
import com.fennevio.app.lmsalibrary.util.ToastUtil;

import java.util.UUID;

public class OneKeyDetectionDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener  {
    @BindView(R.id.hw_prepare_vibrate_dialog_no)
    TextView hw_prepare_vibrate_dialog_no;
    @BindView(R.id.hw_prepare_vibrate_dialog_yes)
    TextView hw_prepare_vibrate_dialog_yes;
    @BindView(R.id.hw_prepare_dialog_close)
    ImageButtonView hw_prepare_dialog_close;
    @BindView(R.id.tv_prepare_tips)
    TextView tv_prepare_tips;

    public static final String INTENT_INPUT_PARAMS_GLOBAL_TASK_CONFIG_OBJECT_KEY = "com.fennevio.lmsaappclient.hardwaredetection.dialog.globalkeyfortasklist";
    /**
     * May be null. Read in onCreate and when yes is pressed, and cleared in onDismiss.
     */
    private TaskWorker mTaskWorker = null;
    /**
     * Kept so the audio service and the activity launch use the context the dialog was built with.
     */
    private Context mContext;

    public OneKeyDetectionDialog(Context context, TaskWorker taskWorker) {
        super(context, R.style.HwPrepareDialog);

        mTaskWorker = taskWorker;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since window features can't be requested after content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_one_key_detection_tip);
        // Taps outside the dialog are ignored, so only the three buttons (or the back key) close
        // it.
        setCanceledOnTouchOutside(false);

        // Fills the @BindView fields from the layout just set, so it has to come after
        // setContentView and before the fields are used.
        ButterKnife.bind(this);
        hw_prepare_vibrate_dialog_yes.setOnClickListener(this);
        hw_prepare_vibrate_dialog_no.setOnClickListener(this);
        hw_prepare_dialog_close.setOnClickListener(this);
        setOnDismissListener(this);

        ScreenUtils.hideNavigationBarForDialog(getWindow().getDecorView());

        // Stays 0 when there is no worker or no item config. With a config of 5 entries, the tip
        // reads "A total of 5 tests".
        int detectItemCount = 0;
        if(mTaskWorker != null && mTaskWorker.getDetectItemConfig() != null){
            detectItemCount = mTaskWorker.getDetectItemConfig().size();
        }

        tv_prepare_tips.setText("A total of " + detectItemCount + " tests, please follow the prompt to complete the detection operation, if you want to detect WLAN, please open WLAN first, otherwise you can not detect this item.");
    }

    private void initAdapteUi() {
        hw_prepare_dialog_close.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hw_prepare_dialog_close.getLayoutParams();
                layoutParams.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.03);
                layoutParams.height = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.03);
                layoutParams.topMargin = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.025);
                layoutParams.rightMargin = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.025);
                hw_prepare_dialog_close.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The three IDs are the only buttons given this listener. Any other ID falls through to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.hw_prepare_dialog_close:
                // Guarded so a close click arriving while the dialog is not showing does not
                // dismiss it again.
                if(isShowing()){
                    dismiss();
                }
                break;
            case R.id.hw_prepare_vibrate_dialog_no:
                dismiss();
                break;
            case R.id.hw_prepare_vibrate_dialog_yes:

                // Android delivers the dismiss listener through a posted message, so mTaskWorker
                // is still set when it is registered below.
                dismiss();

                // Detection cannot run while audio is playing
                AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                // The dialog is already gone on this path. The user sees only the toast, and no
                // activity is started.
                if(am.isMusicActive()){
                    ToastUtil.show(getContext(), "Please close the currently playing audio or video.");
                    return;
                }

                Intent intent = new Intent(mContext, OneKeyDetectionActivity.class);
                // A random UUID gives each launch its own key, so separate runs don't overwrite
                // one another's worker in the shared container.
                String keyToGlobalObject = UUID.randomUUID().toString();
                GlobalObjectContainer.getInstance().register(keyToGlobalObject, mTaskWorker);
                // Only the key string goes in the extra. The worker object itself stays in
                // GlobalObjectContainer.
                intent.putExtra("com.fennevio.lmsaappclient.hardwaredetection.ui.taskWorkerInstanceKey", keyToGlobalObject );
                mContext.startActivity(intent);

                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, so a later show of the same dialog shows a count of 0 and
        // passes a null worker.
        mTaskWorker = null;
    }
}
