/*
 * Runs the gravity inspection step: a dialog streams live accelerometer readings as three bars and
 * three numbers, and the user judges whether the sensor behaves. A Yes answer records result 2 and
 * finishes the task. A No answer records 1 and opens a follow-up dialog that either restarts the
 * whole task through startTask or finishes it. The sensor listener exists only while the dialog is
 * up: it is registered in onCreate and removed in onStop, which dismissing the dialog triggers. In
 * landscape the dialog resizes its close button and indents three text views once they are laid
 * out.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.dialog.YesNoDialog;
import com.fennevio.app.lmsalibrary.ui.view.ImageButtonView;
import com.fennevio.app.lmsalibrary.util.LogUtil;
import com.fennevio.app.lmsalibrary.util.ScreenUtils;

public class GravityTask extends HwBaseTask {
    /**
     * Fixes the task id to "GravitySensor", which the base class puts into status events and
     * analytics bundles.
     */
    public GravityTask() {
        super("GravitySensor");
    }

    /**
     * Maps the dialog's three buttons to outcomes. The close button finishes without setting a
     * result, so the value already held is reported: 0 on a fresh task, 1 after a failed run.
     */
    @Override
    public void executeTask(FragmentActivity context) {
        GravityDialog gravityDialog = new GravityDialog(context,  new GravityDialog.IEventCallback() {
            @Override
            public void onClose() {
                finishTask(context);
            }

            @Override
            public void onYes() {
                setDetectResult(2);
                finishTask(context);
            }

            @Override
            public void onNo() {
                setDetectResult(1);
                // The failure is recorded before the retry is offered, so choosing Close in the
                // follow-up dialog still reports 1.
                detectAgainConfirm(context);
            }
        });

        gravityDialog.show();
    }


    /**
     * Check Again calls startTask, which logs a fresh start, resets status to 0 and builds a new
     * GravityDialog. Close and the dialog's own close button both finish the task.
     */
    private void detectAgainConfirm(FragmentActivity context) {
        YesNoDialog yesNoDialog = new YesNoDialog(context, "Gravity Inspection:", "You may have a problem with your gravity sensor." +
                "Would you like to check again?");
        // Context.getColor(int) exists only from API 23 (M). Older versions read the same color
        // resource through the deprecated Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            yesNoDialog.setTipTitleTextColor(context.getColor(R.color.color_ff4081));
        } else {
            yesNoDialog.setTipTitleTextColor(context.getResources().getColor(R.color.color_ff4081));
        }

        yesNoDialog.setNoBtnText("Close");
        yesNoDialog.setYesBtnText("Check Again");

        yesNoDialog.setEventCallback(new YesNoDialog.IEventCallback() {
            @Override
            public void onClose() {
                finishTask(context);
            }

            @Override
            public void onYes() {
                startTask(context);
            }

            @Override
            public void onNo() {
                finishTask(context);
            }
        });

        yesNoDialog.show();
    }


    /**
     * One object acts as both click and sensor listener, so it owns the buttons, the accelerometer
     * registration and the callback back to the task.
     */
    private static class GravityDialog extends BaseDialog implements View.OnClickListener, SensorEventListener {

        private Context mContext;

        ImageButtonView hw_prepare_dialog_close;
        TextView hw_prepare_vibrate_dialog_no, hw_prepare_vibrate_dialog_yes;
        ProgressBar progressBarX, progressBarY, progressBarZ;
        TextView tv_progress_x, tv_progress_y, tv_progress_z;
        TextView tv_prepare_title;
        TextView tv_prepare_tips;
        TextView tv_battery_work_proper_tip;
        /**
         * Last reading per axis in m/s², overwritten on every sensor event.
         */
        private float x, y, z;
        private SensorManager sm;
        /**
         * Receives the button outcome; each click path checks it for null before calling it.
         */
        private IEventCallback mEventCallback = null;

        public GravityDialog(Context context,  IEventCallback eventCallback) {
            super(context, R.style.transparent_mask_dialog);
            mContext = context;
            mEventCallback = eventCallback;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // requestWindowFeature must run before setContentView, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_hw_prepare_gravity);

            setCanceledOnTouchOutside(false);

            hw_prepare_dialog_close = findViewById(R.id.hw_prepare_dialog_close);
            hw_prepare_vibrate_dialog_no = findViewById(R.id.hw_prepare_vibrate_dialog_no);
            hw_prepare_vibrate_dialog_yes = findViewById(R.id.hw_prepare_vibrate_dialog_yes);
            progressBarX = findViewById(R.id.progressBarX);
            progressBarY = findViewById(R.id.progressBarY);
            progressBarZ = findViewById(R.id.progressBarZ);
            tv_progress_x = findViewById(R.id.tv_progress_x);
            tv_progress_y = findViewById(R.id.tv_progress_y);
            tv_progress_z = findViewById(R.id.tv_progress_z);
            tv_prepare_title = findViewById(R.id.tv_prepare_title);
            tv_prepare_tips = findViewById(R.id.tv_prepare_tips);
            tv_battery_work_proper_tip = findViewById(R.id.tv_battery_work_proper_tip);


            // Registering here and unregistering in onStop means readings flow only while the
            // dialog is alive. SENSOR_DELAY_UI gives a rate suited to updating views.
            sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);


            // Together with setCanceledOnTouchOutside(false), this stops back presses and outside
            // touches from closing the dialog. It therefore ends through one of the three buttons,
            // each of which notifies the callback.
            setCancelable(false);
            hw_prepare_dialog_close.setOnClickListener(this);
            hw_prepare_vibrate_dialog_yes.setOnClickListener(this);
            hw_prepare_vibrate_dialog_no.setOnClickListener(this);
            adapterLandScapeUI();
        }

        /**
         * Applies only in landscape. Each change is posted to its view's queue, so it runs after
         * onCreate has returned. The casts require the close button and the battery tip to sit in
         * a RelativeLayout, and the title and tips to sit in a LinearLayout; otherwise a
         * ClassCastException is thrown.
         */
        public void adapterLandScapeUI() {
            if (TaskWorker.appOrientation == TaskWorker.Orientation.LANDSCAPE) {
                hw_prepare_dialog_close.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hw_prepare_dialog_close.getLayoutParams();
                        // The close button is a square sized from screen width: a width of 1920
                        // gives 1920 * 0.03 = 57.6, truncated to 57. The top margin takes 4.2% of
                        // the height, so 1080 gives 45.
                        layoutParams.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.03);
                        layoutParams.height = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.03);
                        layoutParams.topMargin = (int) (ScreenUtils.getScreenHeight(getContext()) * 0.042);
                        layoutParams.rightMargin = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.025);
                        hw_prepare_dialog_close.setLayoutParams(layoutParams);

                    }
                });


                tv_prepare_title.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_prepare_title.getLayoutParams();
                        // The same dip2px(…, 15) left margin is used for the title, the tips and
                        // the battery tip, so the three texts line up.
                        layoutParams.leftMargin = ScreenUtils.dip2px(getContext(), 15);
                        tv_prepare_title.setLayoutParams(layoutParams);
                    }
                });


                tv_prepare_tips.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_prepare_tips.getLayoutParams();
                        layoutParams.leftMargin = ScreenUtils.dip2px(getContext(), 15);

                        tv_prepare_tips.setLayoutParams(layoutParams);
                    }
                });

                tv_battery_work_proper_tip.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_battery_work_proper_tip.getLayoutParams();
                        layoutParams.leftMargin = ScreenUtils.dip2px(getContext(), 15);

                        tv_battery_work_proper_tip.setLayoutParams(layoutParams);
                    }
                });


            }
        }

        private IntentFilter getFilter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            return intentFilter;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Only the close path checks isShowing before dismissing. Every path dismisses first,
            // which runs onStop and unregisters the sensor, and only then reports to the callback.
            if (id == R.id.hw_prepare_dialog_close) {
                if (isShowing()) {
                    dismiss();
                }

                if (mEventCallback != null) {
                    mEventCallback.onClose();
                }
            } else if (id == R.id.hw_prepare_vibrate_dialog_yes) {
                dismiss();

                if (mEventCallback != null) {
                    mEventCallback.onYes();
                }
            } else if (id == R.id.hw_prepare_vibrate_dialog_no) {
                dismiss();

                if (mEventCallback != null) {
                    mEventCallback.onNo();
                }
            }
        }

        @Override
        protected void onStop() {
            super.onStop();

            LogUtil.e("lmsa", "gravity sensor onstop");
            // Paired with the registration in onCreate. Without it, the sensor would keep
            // delivering events to a closed dialog.
            sm.unregisterListener(this);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            x = event.values[0];
            y = event.values[1];
            z = event.values[2];
            // Maps each axis from -g..+g onto 0..100 with value * 50 / g + 50. A reading of
            // 9.80665 gives 100 and 0 gives 50; 4.9 gives 74.98, truncated to 74. Readings beyond
            // ±g produce numbers outside 0..100.
            progressBarX.setProgress((int) (x * 50 / SensorManager.GRAVITY_EARTH + 50));
            progressBarY.setProgress((int) (y * 50 / SensorManager.GRAVITY_EARTH + 50));
            progressBarZ.setProgress((int) (z * 50 / SensorManager.GRAVITY_EARTH + 50));
            // Raw float readings are shown unrounded by concatenating them with an empty string.
            tv_progress_x.setText("" + x);
            tv_progress_y.setText("" + y);
            tv_progress_z.setText("" + z);
        }

        /**
         * Accuracy changes are ignored; only the values drive the display.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * onClose is for the close button; onYes and onNo are for the two answer buttons.
         */
        public interface IEventCallback {
            public void onClose();

            public void onYes();

            public void onNo();
        }
    }
}
