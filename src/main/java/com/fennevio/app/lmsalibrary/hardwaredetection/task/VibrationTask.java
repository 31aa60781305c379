/*
 * Vibration check that shows a dialog, vibrates the device on request and asks the user whether
 * they felt it. "Yes" records 2 and finishes. "No" records 1 and offers a retry, while closing
 * finishes with no result set. The retry dialog either restarts this task through startTask or
 * finishes it. The private dialog reports button presses and icon touches back through its own
 * callback interface.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.dialog.YesNoDialog;
import com.fennevio.app.lmsalibrary.ui.view.ImageButtonView;
import com.fennevio.app.lmsalibrary.util.ScreenUtils;
import com.fennevio.app.lmsalibrary.util.Task;

public class VibrationTask extends HwBaseTask
{
    public VibrationTask()
    {
        super("Vibration");
    }

    @Override
    public void executeTask(final FragmentActivity context)
    {
        VibrationDialog vibrationDialog = new VibrationDialog(context, new VibrationDialog.IEventCallback()
        {
            @Override
            public void onYes()
            {
                setDetectResult(2);
                finishTask(context);
            }

            @Override
            public void onNo()
            {
                setDetectResult(1);
                detectAgainConfirm(context);
            }

            @Override
            public void onClose()
            {
                finishTask(context);
            }

            @Override
            public void onIconClick()
            {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Android reads the pattern as a 100 ms wait and then 1000 ms of vibration; -1
                // means the pattern does not repeat.
                vibrator.vibrate(new long[]{100, 1000}, -1);
            }
        });
        vibrationDialog.show();
    }

    /**
     * Reached after "No" has already stored result 1, so closing or declining here finishes with
     * that failing result.
     */
    private void detectAgainConfirm(final FragmentActivity context)
    {
        YesNoDialog yesNoDialog = new YesNoDialog(context, "Vibration Inspection:", "You may have a problem with your vibration function. Would you like to check again?");
        // Context.getColor exists only from API level 23 (M); older versions use the older
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            yesNoDialog.setTipTitleTextColor(context.getColor(R.color.color_ff4081));
        }
        else
        {
            yesNoDialog.setTipTitleTextColor(context.getResources().getColor(R.color.color_ff4081));
        }

        yesNoDialog.setNoBtnText("Close");
        yesNoDialog.setYesBtnText("Check Again");
        yesNoDialog.setEventCallback(new YesNoDialog.IEventCallback()
        {
            @Override
            public void onClose()
            {
                finishTask(context);
            }

            @Override
            public void onYes()
            {
                // Runs the whole check again from the first dialog; a later "Yes" overwrites the
                // stored 1 with 2.
                startTask(context);
            }

            @Override
            public void onNo()
            {
                finishTask(context);
            }
        });
        yesNoDialog.show();
    }


    /**
     * Full-screen masked dialog that can't be dismissed by back press or an outside touch, so it
     * only closes through its own buttons.
     */
    private static class VibrationDialog extends BaseDialog implements View.OnClickListener, View.OnTouchListener
    {

        TextView hw_prepare_vibrate_dialog_no;
        TextView hw_prepare_vibrate_dialog_yes;
        ImageButtonView hw_prepare_dialog_close;
        ImageView imv_vibrate_icon;

        private IEventCallback mEventCallback;

        public VibrationDialog(Context context, IEventCallback eventCallback)
        {
            super(context, R.style.transparent_mask_dialog);
            mEventCallback = eventCallback;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_hw_prepare_vibration);
            setCanceledOnTouchOutside(false);
            hw_prepare_dialog_close = findViewById(R.id.hw_prepare_dialog_close);
            hw_prepare_vibrate_dialog_no = findViewById(R.id.hw_prepare_vibrate_dialog_no);
            hw_prepare_vibrate_dialog_yes = findViewById(R.id.hw_prepare_vibrate_dialog_yes);
            imv_vibrate_icon = findViewById(R.id.imv_vibrate_icon);

            setCancelable(false);
            hw_prepare_dialog_close.setOnClickListener(this);
            hw_prepare_vibrate_dialog_yes.setOnClickListener(this);
            hw_prepare_vibrate_dialog_no.setOnClickListener(this);
            imv_vibrate_icon.setOnClickListener(this);
            imv_vibrate_icon.setOnTouchListener(this);

            adapterLandScapeUI();

            // Fires the icon event once while the dialog is being created, so the device vibrates
            // without the user touching anything.
            Task.exec(new Runnable()
            {
                @Override
                public void run()
                {
                    fireIconClickEvent();
                }
            });
        }

        /**
         * Sets the close button to 25 dp in size with 25 dp top and right margins. The cast needs
         * the button's parent to be a RelativeLayout.
         */
        public void adapterLandScapeUI()
        {
            // Posting defers the change until the view is in the layout, where its layout params
            // can be read and changed.
            hw_prepare_dialog_close.post(new Runnable()
            {
                @Override
                public void run()
                {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hw_prepare_dialog_close.getLayoutParams();
                    params.width = ScreenUtils.dip2px(getContext(), 25f);
                    params.height = ScreenUtils.dip2px(getContext(), 25f);
                    params.topMargin = ScreenUtils.dip2px(getContext(), 25f);
                    params.rightMargin = ScreenUtils.dip2px(getContext(), 25f);
                    hw_prepare_dialog_close.setLayoutParams(params);
                }
            });
        }

        @Override
        public void onClick(View view)
        {
            int vId = view.getId();
            if (vId == R.id.hw_prepare_dialog_close)
            {
                // Only the close branch checks isShowing before dismissing; the callback fires
                // either way.
                if (isShowing())
                {
                    dismiss();
                }
                if (mEventCallback != null)
                {
                    mEventCallback.onClose();
                }
            }
            else if (vId == R.id.hw_prepare_vibrate_dialog_yes)
            {
                dismiss();
                if (mEventCallback != null)
                {
                    mEventCallback.onYes();
                }
            }
            else if (vId == R.id.hw_prepare_vibrate_dialog_no)
            {
                dismiss();
                if (mEventCallback != null)
                {
                    mEventCallback.onNo();
                }
            }
            else if (vId == R.id.imv_vibrate_icon)
            {
                // do nothing
            }
        }


        /**
         * Each ACTION_DOWN on the icon triggers one vibration. Returning true consumes every touch
         * event, so the icon's click listener does not receive the touch.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
            {
                fireIconClickEvent();
            }
            return true;
        }

        private void fireIconClickEvent()
        {
            if (mEventCallback != null)
            {
                mEventCallback.onIconClick();
            }
        }

        public interface IEventCallback
        {
            void onClose();

            void onYes();

            void onNo();

            void onIconClick();
        }
    }
}
