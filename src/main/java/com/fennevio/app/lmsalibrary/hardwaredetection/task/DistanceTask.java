/*
 * Runs the proximity sensor check. executeTask shows a dialog that listens to the default
 * proximity sensor and swaps the hand and arrow images each time the reading changes, so the user
 * can see whether covering the phone is detected. In that dialog, yes records result 2 and no
 * records result 1. A no then leads to a second dialog that either calls startTask again or
 * finishes. Sensor listening starts in the dialog's constructor and ends in its onStop, which also
 * resets the stored reading so a later dialog starts from the unknown state.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.dialog.YesNoDialog;
import com.fennevio.app.lmsalibrary.ui.view.ImageButtonView;
import com.fennevio.app.lmsalibrary.util.LogUtil;
import com.fennevio.app.lmsalibrary.util.ScreenUtils;

/**
 * 距离传感器
 */

public class DistanceTask extends HwBaseTask {

    public DistanceTask() {
        super("DistanceSensor");
    }


    @Override
    public void executeTask(final FragmentActivity context) {
        // Every path out of the first dialog ends in finishTask, except no, which first asks
        // whether to retest; closing with the icon records no result at all.
        DistanceDialog dialog = new DistanceDialog(context, new DistanceDialog.IEventCallback() {
            @Override
            public void onClose() {
                finishTask(context);
            }

            @Override
            public void onYes() {
                // Yes stores result 2 before finishing; no stores 1 and leaves finishing to
                // detectAgainConfirm.
                setDetectResult(2);
                finishTask(context);
            }

            @Override
            public void onNo() {
                setDetectResult(1);
                detectAgainConfirm(context);
            }
        });
        dialog.show();
    }

    /**
     * Shown after a no answer: Check Again calls startTask with the same activity, while Close and
     * the close icon both call finishTask.
     */
    private void detectAgainConfirm(final FragmentActivity context) {
        YesNoDialog dialog = new YesNoDialog(context, "Distance Sensor Inspection:", "You may have a problem with your distance sensor. Would you like to check again?");
        // Context.getColor exists only from API 23 (M), so older releases read the same color
        // resource through the deprecated Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog.setTipTitleTextColor(context.getColor(R.color.color_ff4081));
        } else {
            dialog.setTipTitleTextColor(context.getResources().getColor(R.color.color_ff4081));
        }
        dialog.setNoBtnText("Close");
        dialog.setYesBtnText("Check Again");
        dialog.setEventCallback(new YesNoDialog.IEventCallback() {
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
        dialog.show();
    }

    /**
     * The dialog is itself the sensor listener, so its own lifecycle bounds how long readings are
     * received.
     */
    private static class DistanceDialog extends BaseDialog implements View.OnClickListener, SensorEventListener {

        private Context mContext;

        private SensorManager sensorManager;

        /**
         * -1 means no reading has arrived yet; while the field holds it, onSensorChanged takes the
         * first-reading path.
         */
        private float lastDistanceCm = -1f;//初始化的时候是未知的

        private boolean isDistance = false;// false:左侧手掌远离手机；true:右侧手掌遮住手机

        private IEventCallback mEventCallback;
        ImageButtonView hw_prepare_dialog_close;
        TextView hw_prepare_vibrate_dialog_no;
        TextView hw_prepare_vibrate_dialog_yes;

        ImageView imv_hand_left;
        ImageView imv_hand_right;
        ImageView imv_distance_arrow;

        public DistanceDialog(Context context, IEventCallback callback) {
            super(context, R.style.transparent_mask_dialog);
            mContext = context;
            mEventCallback = callback;

            // Listening begins as soon as the dialog is constructed, not when it is shown;
            // SENSOR_DELAY_UI requests an update rate suited to UI changes.
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);//获取红外传感器的类型——用来获取传感器数据
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature has to be requested before setContentView, which Android
            // enforces by throwing if the order is reversed.
            super.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.setContentView(R.layout.dialog_hw_prepare_distance);
            super.setCanceledOnTouchOutside(false);
            hw_prepare_dialog_close = findViewById(R.id.hw_prepare_dialog_close);
            hw_prepare_vibrate_dialog_no = findViewById(R.id.hw_prepare_vibrate_dialog_no);
            hw_prepare_vibrate_dialog_yes = findViewById(R.id.hw_prepare_vibrate_dialog_yes);
            imv_hand_left = findViewById(R.id.imv_hand_left);
            imv_hand_right = findViewById(R.id.imv_hand_right);
            imv_distance_arrow = findViewById(R.id.imv_distance_arrow);
            // With cancel and outside-touch dismissal both off, the only ways out are the three
            // buttons, and each one reports to the callback.
            super.setCancelable(false);
            hw_prepare_dialog_close.setOnClickListener(this);
            hw_prepare_vibrate_dialog_yes.setOnClickListener(this);
            hw_prepare_vibrate_dialog_no.setOnClickListener(this);

            adapterLandScapeUI();
        }

        /**
         * Landscape only; the resize is posted so it runs once the close button is attached and
         * has layout params, and the cast requires its parent to be a RelativeLayout. On a 1920 x
         * 1080 screen, width and height become (int) 57.6 = 57 px, the top margin (int) 45.36 = 45
         * px and the right margin 48 px.
         */
        public void adapterLandScapeUI() {
            if (TaskWorker.appOrientation == TaskWorker.Orientation.LANDSCAPE) {
                hw_prepare_dialog_close.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams l_close_layout_params = (RelativeLayout.LayoutParams) hw_prepare_dialog_close.getLayoutParams();
                        l_close_layout_params.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.03);
                        l_close_layout_params.height = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.03);
                        l_close_layout_params.topMargin = (int) (ScreenUtils.getScreenHeight(getContext()) * 0.042);
                        l_close_layout_params.rightMargin = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.025);
                        hw_prepare_dialog_close.setLayoutParams(l_close_layout_params);
                    }
                });
            }
        }

        public interface IEventCallback {
            void onClose();

            void onYes();

            void onNo();
        }

        /**
         * Close dismisses only while the dialog is showing, while yes and no dismiss
         * unconditionally. Dismissing runs onStop, which stops the sensor listener.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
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
            LogUtil.i("lmsa", "distance sensor onstop");
            // Unregistering stops readings once the dialog goes away. Resetting to -1 sends the
            // next onSensorChanged down the first-reading path.
            sensorManager.unregisterListener(this);
            lastDistanceCm = -1f;
        }

        /**
         * 更换手机icon
         */
        private void changeIconStatu() {
            // Toggles between two pictures on each call: false shows a dark left hand, a light
            // right hand and the default arrow, true shows the reverse with the right arrow, and
            // the flag flips afterwards so the next call shows the other picture.
            if (isDistance) {
                imv_hand_left.setBackgroundResource(R.drawable.hw_distance_light_hand);
                imv_hand_right.setBackgroundResource(R.drawable.hw_distance_dark_hand);
                imv_distance_arrow.setBackgroundResource(R.drawable.hw_distance_arrow_right);
            } else {
                imv_hand_left.setBackgroundResource(R.drawable.hw_distance_dark_hand);
                imv_hand_right.setBackgroundResource(R.drawable.hw_distance_light_hand);
                imv_distance_arrow.setBackgroundResource(R.drawable.hw_distance_arrow);
            }
            isDistance = !isDistance;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // A proximity sensor reports its distance in centimetres in values[0].
            final float value = event.values[0];

            // Readings 5, 5, 0 give a toggle on the first 5 (first-reading path), nothing on the
            // second 5 because it equals the stored value, and a toggle on 0, which is then
            // stored.
            if (lastDistanceCm == -1f) {
                lastDistanceCm = value;
                changeIconStatu();
            } else {
                LogUtil.e("lmsapad distanceTask", value + "");
                // The type check applies only after the first reading, and equal consecutive
                // values are skipped, so the icons change only when the value changes.
                if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    if (value != lastDistanceCm) {
                        changeIconStatu();
                        lastDistanceCm = value;
                    }
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    }
}
