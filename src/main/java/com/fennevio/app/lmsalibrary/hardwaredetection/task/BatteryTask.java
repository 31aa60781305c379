/*
 * Runs an interactive battery check in which executeTask shows a BatteryDialog and then registers
 * a receiver for ACTION_BATTERY_CHANGED, whose data the dialog shows as it changes. For each
 * broadcast, BatteryChangedReceiver builds a new BatteryInfo and passes it to the dialog through
 * IBatteryChangedCallback. Each of the dialog's three buttons first unregisters the receiver.
 * After that, "yes" records result 2 and finishes, close just finishes, and "no" opens the confirm
 * dialog from detectAgainConfirm. That dialog can start the task again, record result 1 and
 * finish, or only finish. The synchronized register and unregister methods share a flag so the
 * receiver is never added or removed twice.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.dialog.YesNoDialog;
import com.fennevio.app.lmsalibrary.ui.view.ImageButtonView;
import com.fennevio.app.lmsalibrary.util.ScreenUtils;

public class BatteryTask extends HwBaseTask {
    /**
     * Created once per task and reused for every registration; executeTask points its callback at
     * the newest dialog before registering.
     */
    protected BatteryChangedReceiver mBatteryChangedReceiver;
    /**
     * True while the receiver is registered with the application context; in this class it is read
     * and written only inside the two synchronized methods.
     */
    protected boolean mBatteryChangedReceiverRegistered;

    public BatteryTask() {
        super("Battery");
        mBatteryChangedReceiver = new BatteryChangedReceiver();
    }

    /**
     * Shown after the user answers "no" in the battery dialog. Its yes button ("Check Again")
     * calls startTask to run the check again. Its no button ("Close") records result 1 and then
     * finishes. Its own close callback finishes without recording any result.
     */
    protected void detectAgainConfirm(final FragmentActivity context) {
        final YesNoDialog confirmDialog = new YesNoDialog(context, "Battery Inspection:",
                "You may have a problem with your battery. Please go to the maintenance station for further inspection and maintenance.");
        // Context.getColor exists only from API 23 (M), so older releases read the color through
        // Resources instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            confirmDialog.setTipTitleTextColor(context.getColor(R.color.color_ff4081));
        } else {
            confirmDialog.setTipTitleTextColor(context.getResources().getColor(R.color.color_ff4081));
        }
        confirmDialog.setNoBtnText("Close");
        confirmDialog.setYesBtnText("Check Again");
        confirmDialog.setEventCallback(new YesNoDialog.IEventCallback() {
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
                setDetectResult(1);
                finishTask(context);
            }
        });
        confirmDialog.show();
    }

    @Override
    public void executeTask(final FragmentActivity context) {
        // All three callbacks unregister first, because the receiver sits on the application
        // context and would otherwise keep getting broadcasts after the dialog has gone.
        BatteryDialog batteryDialog = new BatteryDialog(context, new BatteryDialog.IEventCallback() {
            @Override
            public void onClose() {
                unRegisterBatteryReceiver(context);
                finishTask(context);
            }

            @Override
            public void onYes() {
                unRegisterBatteryReceiver(context);
                setDetectResult(2);
                finishTask(context);
            }

            @Override
            public void onNo() {
                unRegisterBatteryReceiver(context);
                detectAgainConfirm(context);
            }
        });
        // Pointing the shared receiver at this dialog means a repeated run updates the new dialog
        // and not an earlier, dismissed one.
        mBatteryChangedReceiver.setIBatteryChangedCallback(batteryDialog);
        // show() runs before registration so the dialog is already showing when the first
        // broadcast comes. ACTION_BATTERY_CHANGED is sticky, so registering usually delivers the
        // current state at once, and onChanged ignores any update that arrives while the dialog is
        // not showing.
        batteryDialog.show();
        registerBatteryReceiver(context);
    }

    /**
     * Registers on the application context, so the receiver is not tied to the activity and must
     * be removed explicitly. The early return stops a second registration, which would give two
     * callbacks for every broadcast.
     */
    protected synchronized void registerBatteryReceiver(FragmentActivity context) {
        if (mBatteryChangedReceiverRegistered) {
            return;
        }
        mBatteryChangedReceiverRegistered = true;
        // The anonymous IntentFilter subclass adds its single action in an instance initializer.
        context.getApplicationContext().registerReceiver(mBatteryChangedReceiver, new IntentFilter() {
            {
                addAction(Intent.ACTION_BATTERY_CHANGED);
            }
        });
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so the flag
     * is checked and cleared first. This makes repeated calls from several dialog callbacks do
     * nothing.
     */
    protected synchronized void unRegisterBatteryReceiver(FragmentActivity context) {
        if (mBatteryChangedReceiverRegistered) {
            mBatteryChangedReceiverRegistered = false;
            context.getApplicationContext().unregisterReceiver(mBatteryChangedReceiver);
        }
    }

    /**
     * Holds one snapshot of battery values. It is filled in BatteryChangedReceiver.onReceive and
     * read by BatteryDialog.onChanged. Strings start empty and numbers start at 0 until they are
     * set.
     */
    protected static class BatteryInfo {
        private int mBatteryLevel = 0;
        private String mBatteryType = "";
        private String mBatteryVoltage = "";
        private String mBatteryChargeState = "";
        private String mBatteryHealth = "";
        private int mBatteryTemperature;
        private int mBatteryFahrenheitTemperature;
        private String mBatteryPowerSupply = "";
        /**
         * Capacity in mAh as read through PowerProfile; it stays 0 when that lookup fails.
         */
        private int mBatteryMaxCapacity = 0;

        public int getBatteryMaxCapacity() {
            return mBatteryMaxCapacity;
        }

        public void setBatteryMaxCapacity(int mBatteryMaxCapacity) {
            this.mBatteryMaxCapacity = mBatteryMaxCapacity;
        }

        public int getBatteryLevel() {
            return mBatteryLevel;
        }

        public void setBatteryLevel(int mBatteryLevel) {
            this.mBatteryLevel = mBatteryLevel;
        }

        public String getBatteryType() {
            return mBatteryType;
        }

        public void setBatteryType(String mBatteryType) {
            this.mBatteryType = mBatteryType;
        }

        public String getBatteryVoltage() {
            return mBatteryVoltage;
        }

        public void setBatteryVoltage(String mBatteryVoltage) {
            this.mBatteryVoltage = mBatteryVoltage;
        }

        public String getBatteryChargeState() {
            return mBatteryChargeState;
        }

        public void setBatteryChargeState(String mBatteryChargeState) {
            this.mBatteryChargeState = mBatteryChargeState;
        }

        public String getBatteryHealth() {
            return mBatteryHealth;
        }

        public void setBatteryHealth(String mBatteryHealth) {
            this.mBatteryHealth = mBatteryHealth;
        }

        public int getBatteryTemperature() {
            return mBatteryTemperature;
        }

        public void setBatteryTemperature(int mBatteryTemperature) {
            this.mBatteryTemperature = mBatteryTemperature;
        }

        public int getBatteryFahrenheitTemperature() {
            return mBatteryFahrenheitTemperature;
        }

        public void setBatteryFahrenheitTemperature(int mBatteryFahrenheitTemperature) {
            this.mBatteryFahrenheitTemperature = mBatteryFahrenheitTemperature;
        }

        public String getBatteryPowerSupply() {
            return mBatteryPowerSupply;
        }

        public void setBatteryPowerSupply(String mBatteryPowerSupply) {
            this.mBatteryPowerSupply = mBatteryPowerSupply;
        }
    }

    /**
     * Turns battery broadcast extras into display strings. Its fields keep the last values it
     * parsed between broadcasts. Each call copies them into a new BatteryInfo before calling the
     * callback, so the callback never holds the receiver's own state.
     */
    protected static class BatteryChangedReceiver extends BroadcastReceiver {
        private int mBatteryLevel = 0;
        private String mBatteryType = "";
        private String mBatteryVoltage = "";
        private String mBatteryChargeState = "";
        private String mBatteryHealth = "";
        private int mBatteryTemperature;
        private int mBatteryFahrenheitTemperature;
        private String mBatteryPowerSupply = "";

        /**
         * Set by executeTask to the current BatteryDialog. While it is null, onReceive still
         * parses the extras but reports nothing.
         */
        private IBatteryChangedCallback mIBatteryChangedCallback;

        public static interface IBatteryChangedCallback {
            void onChanged(BatteryInfo batteryInfo);
        }

        public IBatteryChangedCallback getIBatteryChangedCallback() {
            return mIBatteryChangedCallback;
        }

        public void setIBatteryChangedCallback(IBatteryChangedCallback mIBatteryChangedCallback) {
            this.mIBatteryChangedCallback = mIBatteryChangedCallback;
        }


        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the battery action is parsed here. The Fahrenheit step and the snapshot below
            // run for any intent, using the last values stored.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                // The -1 defaults mark a missing voltage or level; a missing voltage is shown as
                // "-1mV".
                int voltage = intent.getIntExtra("voltage", -1);
                final int health = intent.getIntExtra("health", -1);
                mBatteryLevel = intent.getIntExtra("level", -1);
                final int status = intent.getIntExtra("status", 0);
                intent.getBooleanExtra("present", false);
                intent.getIntExtra("level", 0);
                intent.getIntExtra("scale", 0);
                final int plugged = intent.getIntExtra("plugged", 0);
                final int temperature = intent.getIntExtra("temperature", 0);
                // getStringExtra returns null when the technology extra is absent, so the type can
                // be null.
                mBatteryType = intent.getStringExtra("technology");
                mBatteryVoltage = voltage + "mV";
                String chargeState = "unknown";
                // Any status value not listed keeps the "unknown" default.
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        chargeState = "unknown";
                        break;
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        chargeState = "charging";
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        chargeState = "discharging";
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        chargeState = "not charging";
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        chargeState = "full";
                        break;
                    default:
                        break;
                }
                mBatteryChargeState = chargeState;

                String batteryHealth = "unknown";
                // Any health value not listed keeps the "unknown" default.
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                        batteryHealth = "unknown";
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        batteryHealth = "good";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        batteryHealth = "overheat";
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        batteryHealth = "dead";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        batteryHealth = "voltage";
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        batteryHealth = "unspecified failure";
                        break;
                    default:
                        break;
                }
                mBatteryHealth = batteryHealth;

                // The extra is in tenths of a degree Celsius, and integer division drops the
                // fraction: 312 becomes 31.
                mBatteryTemperature = temperature / 10;

                // Only AC and USB get a label; 0 and any other plug value show "not inserted".
                String batteryPowerSupply = "not inserted";
                switch (plugged) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        batteryPowerSupply = "Insert the AC";
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        batteryPowerSupply = "Insert the USB";
                        break;
                    default:
                        break;
                }
                mBatteryPowerSupply = batteryPowerSupply;
            }

            // Worked example: 31 °C gives 31 * 1.8 + 32 = 87.8, and the int cast gives 87 °F.
            mBatteryFahrenheitTemperature = (int) (mBatteryTemperature * 1.8 + 32);

            BatteryInfo info = new BatteryInfo();
            info.setBatteryHealth(mBatteryHealth);
            info.setBatteryTemperature(mBatteryTemperature);
            info.setBatteryFahrenheitTemperature(mBatteryFahrenheitTemperature);
            info.setBatteryPowerSupply(mBatteryPowerSupply);
            info.setBatteryLevel(mBatteryLevel);
            info.setBatteryChargeState(mBatteryChargeState);
            info.setBatteryType(mBatteryType);
            info.setBatteryVoltage(mBatteryVoltage);
            // Capacity is read by reflection: build a PowerProfile with the context, call
            // getBatteryCapacity, and unbox the result as a Double. Any failure is caught and
            // logged and leaves 0, which the dialog shows as "0mAh". This covers a missing class
            // or method, a failed call, or a different return type.
            double mBatteryMaxCapacity = 0;
            try {
                Object mPowerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(new Class[]{Context.class}).newInstance(new Object[]{context});
                mBatteryMaxCapacity = (double) Class.forName("com.android.internal.os.PowerProfile")
                        .getMethod("getBatteryCapacity", new Class[0])
                        .invoke(mPowerProfile, new Object[0]);
            } catch (Exception e) {
                Log.e("BatteryMaxCapacity", e.toString());
            }
            // The int cast drops any fractional mAh.
            info.setBatteryMaxCapacity((int) mBatteryMaxCapacity);
            if (mIBatteryChangedCallback != null)
                mIBatteryChangedCallback.onChanged(info);
        }
    }

    /**
     * Dialog that cannot be cancelled, showing battery details and three buttons. Each button
     * dismisses the dialog before passing the event to IEventCallback, so the callbacks run with
     * the dialog already closed.
     */
    protected static class BatteryDialog extends BaseDialog implements View.OnClickListener, BatteryChangedReceiver.IBatteryChangedCallback {
        private Context mContext;

        ImageButtonView hw_prepare_dialog_close;
        TextView hw_prepare_vibrate_dialog_yes;
        TextView hw_prepare_vibrate_dialog_no;
        TextView tv_battery_statu;
        TextView tv_battery_temperature;
        TextView tv_battery_power_supply;
        TextView tv_battery_charge_state;
        TextView tv_battery_type;
        TextView tv_battery_voltage;
        TextView tv_battery_capacity;
        TextView tv_battery_max_capacity;

        LinearLayout ll_battery_info;
        TextView tv_battery_work_proper_tip;

        public interface IEventCallback {
            void onClose();

            void onYes();

            void onNo();
        }

        private IEventCallback mIEventCallback = null;

        @Override
        public void onChanged(BatteryInfo batteryInfo) {
            // The text views are looked up in onCreate, and an update is dropped while the dialog
            // is not showing. This includes a broadcast that arrives after dismissal but before
            // the receiver is unregistered.
            if (!isShowing()) {
                return;
            }

            tv_battery_statu.setText(batteryInfo.getBatteryHealth());
            // Shows both scales, e.g. "31°C/87°F".
            tv_battery_temperature.setText(batteryInfo.getBatteryTemperature() + "°C/" + batteryInfo.getBatteryFahrenheitTemperature() + "°F");
            tv_battery_power_supply.setText(batteryInfo.getBatteryPowerSupply());
            tv_battery_capacity.setText(batteryInfo.getBatteryLevel() + "%");
            tv_battery_charge_state.setText(batteryInfo.getBatteryChargeState());
            tv_battery_type.setText(batteryInfo.getBatteryType());
            tv_battery_voltage.setText(batteryInfo.getBatteryVoltage());
            tv_battery_max_capacity.setText(batteryInfo.getBatteryMaxCapacity() + "mAh");
        }

        public BatteryDialog(Context context, IEventCallback iEventCallback) {
            super(context, R.style.transparent_mask_dialog);
            mContext = context;
            mIEventCallback = iEventCallback;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_hw_prepare_battery);
            // Together these two calls block back-button and outside-touch cancellation. Only the
            // buttons can close the dialog, and so the receiver is always unregistered through a
            // callback.
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);

            hw_prepare_dialog_close = findViewById(R.id.hw_prepare_dialog_close);
            hw_prepare_vibrate_dialog_no = findViewById(R.id.hw_prepare_vibrate_dialog_no);
            hw_prepare_vibrate_dialog_yes = findViewById(R.id.hw_prepare_vibrate_dialog_yes);
            tv_battery_statu = findViewById(R.id.tv_battery_statu);
            tv_battery_temperature = findViewById(R.id.tv_battery_temperature);
            tv_battery_power_supply = findViewById(R.id.tv_battery_power_supply);
            tv_battery_charge_state = findViewById(R.id.tv_battery_charge_state);
            tv_battery_type = findViewById(R.id.tv_battery_type);
            tv_battery_voltage = findViewById(R.id.tv_battery_voltage);
            tv_battery_capacity = findViewById(R.id.tv_battery_capacity);
            tv_battery_max_capacity = findViewById(R.id.tv_battery_max_capacity);
            ll_battery_info = findViewById(R.id.ll_battery_info);
            tv_battery_work_proper_tip = findViewById(R.id.tv_battery_work_proper_tip);


            hw_prepare_dialog_close.setOnClickListener(this);
            hw_prepare_vibrate_dialog_yes.setOnClickListener(this);
            hw_prepare_vibrate_dialog_no.setOnClickListener(this);

            adapterLandScapeUI();

        }

        /**
         * Each change is posted to its view's queue, so it runs after the view is attached and not
         * during onCreate. The casts expect the parents in dialog_hw_prepare_battery to be a
         * RelativeLayout or a LinearLayout as written. Any other parent throws ClassCastException
         * inside the posted runnable. The numbers are dp values passed through ScreenUtils.dip2px.
         */
        public void adapterLandScapeUI() {
            hw_prepare_dialog_close.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hw_prepare_dialog_close.getLayoutParams();
                    layoutParams.width = ScreenUtils.dip2px(getContext(), 25);
                    layoutParams.height = ScreenUtils.dip2px(getContext(), 25);
                    layoutParams.topMargin = ScreenUtils.dip2px(getContext(), 25);
                    layoutParams.rightMargin = ScreenUtils.dip2px(getContext(), 25);
                    hw_prepare_dialog_close.setLayoutParams(layoutParams);
                }
            });
            ll_battery_info.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_battery_info.getLayoutParams();
                    layoutParams.leftMargin = ScreenUtils.dip2px(getContext(), 15);
                    ll_battery_info.setLayoutParams(layoutParams);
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

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Close dismisses only if the dialog is showing, while yes and no dismiss without
            // checking. Every branch then forwards to the matching callback.
            if (id == R.id.hw_prepare_dialog_close) {
                if (isShowing()) {
                    this.dismiss();
                }
                if (null != mIEventCallback) {
                    mIEventCallback.onClose();
                }
            } else if (id == R.id.hw_prepare_vibrate_dialog_yes) {
                this.dismiss();
                if (null != mIEventCallback) {
                    mIEventCallback.onYes();
                }
            } else if (id == R.id.hw_prepare_vibrate_dialog_no) {
                this.dismiss();
                if (null != mIEventCallback) {
                    mIEventCallback.onNo();
                }
            }
        }
    }
}
