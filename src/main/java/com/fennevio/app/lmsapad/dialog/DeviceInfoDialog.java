/*
 * Shows device facts that are read once at creation and keeps the battery figure current through a
 * broadcast receiver that lives from onCreate to onStop. onCreate inflates the layout, binds views
 * with ButterKnife and registers the receiver, then writes the static values, so the views exist
 * before any text is set. initAdapterUI is a separate call that sizes the panel, margins and text
 * from the application's stored screen dimensions, deferring each change with View.post. The close
 * button leads to dismiss, and Dialog.dismiss calls onStop, which unregisters the receiver.
 */
package com.fennevio.app.lmsapad.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennevio.app.lmsalibrary.hardwaredetection.task.BaseDialog;
import com.fennevio.app.lmsalibrary.ui.view.ImageButtonView;
import com.fennevio.app.lmsapad.LmsaPadApplication;
import com.fennevio.app.lmsapad.R;
import com.fennevio.app.lmsapad.utils.DeviceInfoUtil;
import com.fennevio.app.lmsalibrary.util.LogUtil;
import com.fennevio.app.lmsapad.utils.SystemProperties;

/**
 * Dialog showing the model, battery level, system and build versions, serial number and uptime.
 * Only its close button closes it. Dismissing it unregisters the battery receiver.
 */
public class DeviceInfoDialog extends BaseDialog implements View.OnClickListener{
    @BindView(R.id.hw_prepare_dialog_close)
    ImageButtonView hw_prepare_dialog_close;
    /**
     * Created anew in onCreate; the same instance must be passed to unregisterReceiver in onStop.
     */
    BatteryChangedReceiver batteryChangedReceiver;
    /**
     * Handed to setOnDismissListener in onCreate, so its value at that moment is the one used.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;
    @BindView(R.id.tv_model_name_tip)
    TextView tv_model_name_tip;
    @BindView(R.id.tv_model_name)
    TextView tv_model_name;
    @BindView(R.id.tv_phone_battery_tip)
    TextView tv_phone_battery_tip;
    @BindView(R.id.tv_phone_battery)
    TextView tv_phone_battery;
    @BindView(R.id.tv_device_ver_tip)
    TextView tv_device_ver_tip;
    @BindView(R.id.tv_device_ver)
    TextView tv_device_ver;
    @BindView(R.id.tv_device_current_ver_tip)
    TextView tv_device_current_ver_tip;
    @BindView(R.id.tv_device_current_ver)
    TextView tv_device_current_ver;
    @BindView(R.id.tv_device_current_sn_tip)
    TextView tv_device_current_sn_tip;
    @BindView(R.id.tv_device_current_sn)
    TextView tv_device_current_sn;
    @BindView(R.id.tv_device_current_uptime_tip)
    TextView tv_device_current_uptime_tip;
    @BindView(R.id.tv_device_current_uptime)
    TextView tv_device_current_uptime;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.rl_device_info)
    RelativeLayout rl_device_info;

    /**
     * Used both to register and to unregister the receiver, which must happen on the same context.
     */
    private Context mContext;
    /**
     * Uses the HwPrepareDialog style unless a theme is given.
     */
    public DeviceInfoDialog( Context context) {
        super(context, R.style.HwPrepareDialog);
        mContext = context;
    }

    public DeviceInfoDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected DeviceInfoDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting one after content
        // exists throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_device_info);
        LogUtil.e("lmsa","HwPrepareDialog oncreate");
        // Together with setCancelable(false) below, neither a touch outside nor the back key
        // closes the dialog.
        this.setCanceledOnTouchOutside(false);
        // Binding looks up views inside the content just set, so it must come after
        // setContentView.
        ButterKnife.bind(this);
        setOnDismissListener(mOnDismissListener);
        batteryChangedReceiver = new BatteryChangedReceiver();
        // ACTION_BATTERY_CHANGED is sticky, so the current battery state arrives right after
        // registering and the level appears without waiting for a change. The receiver stays
        // registered until the dialog is dismissed.
        mContext.registerReceiver(batteryChangedReceiver,getFilter());
        this.setCancelable(false);
        // Writes into the bound views, so it has to run after ButterKnife.bind.
        initDeviceInfo();
    }

    private IntentFilter getFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        return intentFilter;
    }

    /**
     * Each change is posted so it runs once the view is attached and getLayoutParams returns its
     * parent's params type, which the casts expect. On a 1920 x 1200 screen the panel becomes 768
     * x 720 px, centered in its FrameLayout parent.
     */
    public void initAdapterUI(){
        rl_device_info.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rl_device_info.getLayoutParams();
                params.width = (int) (LmsaPadApplication.screenWidth*0.4);
                params.height =(int) (LmsaPadApplication.screenHeight*0.6);
                params.gravity = Gravity.CENTER;
                rl_device_info.setLayoutParams(params);
            }
        });
        // Top and bottom margins of 8% of screen height, 96 px on a 1200 px tall screen.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                params.topMargin = (int) (LmsaPadApplication.screenHeight*0.08);
                params.bottomMargin = (int) (LmsaPadApplication.screenHeight*0.08);
                scrollView.setLayoutParams(params);
            }
        });
        // text size in pixels, relative to the screen height
        final int textSize = (int) (LmsaPadApplication.screenHeight*0.031);
        // With a 1200 px tall screen textSize is 37 px. Each label's top and bottom margins are
        // 0.8% of screen width, which is 15 px on a 1920 px wide screen. The same pattern repeats
        // for every tip and value view below.
        tv_model_name_tip.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_model_name_tip.getLayoutParams();
                params.topMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                params.bottomMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                tv_model_name_tip.setLayoutParams(params);
                tv_model_name_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            }
        });
        // Set immediately and again inside the posted task with the same value, so the result is
        // the same either way.
        tv_model_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        tv_model_name.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_model_name.getLayoutParams();
                params.topMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                params.bottomMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                tv_model_name.setLayoutParams(params);
                tv_model_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            }
        });
        tv_phone_battery_tip.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_phone_battery_tip.getLayoutParams();
                params.topMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                params.bottomMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                tv_phone_battery_tip.setLayoutParams(params);
                tv_phone_battery_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            }
        });
        tv_phone_battery.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_phone_battery.getLayoutParams();
                params.topMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                params.bottomMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                tv_phone_battery.setLayoutParams(params);
                tv_phone_battery.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            }
        });
        tv_device_ver_tip.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_device_ver_tip.getLayoutParams();
                params.topMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                params.bottomMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                tv_device_ver_tip.setLayoutParams(params);
                tv_device_ver_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            }
        });
        tv_device_ver.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_device_ver.getLayoutParams();
                params.topMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                params.bottomMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                tv_device_ver.setLayoutParams(params);
                tv_device_ver.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            }
        });
        tv_device_current_ver_tip.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_device_current_ver_tip.getLayoutParams();
                params.topMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                params.bottomMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                tv_device_current_ver_tip.setLayoutParams(params);
                tv_device_current_ver_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            }
        });
        tv_device_current_ver.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_device_current_ver.getLayoutParams();
                params.topMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                params.bottomMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                // Only the current-version value also gets a fixed width: 20% of screen width, 384
                // px on a 1920 px wide screen.
                params.width = (int) (LmsaPadApplication.screenWidth*0.2);
                tv_device_current_ver.setLayoutParams(params);
                tv_device_current_ver.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            }
        });
        tv_device_current_sn_tip.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_device_current_sn_tip.getLayoutParams();
                params.topMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                params.bottomMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                tv_device_current_sn_tip.setLayoutParams(params);
                tv_device_current_sn_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            }
        });
        tv_device_current_sn.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_device_current_sn.getLayoutParams();
                params.topMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                params.bottomMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                tv_device_current_sn.setLayoutParams(params);
                tv_device_current_sn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            }
        });
        tv_device_current_uptime_tip.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_device_current_uptime_tip.getLayoutParams();
                params.topMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                params.bottomMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                tv_device_current_uptime_tip.setLayoutParams(params);
                tv_device_current_uptime_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            }
        });
        tv_device_current_uptime.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_device_current_uptime.getLayoutParams();
                params.topMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                params.bottomMargin = (int) (LmsaPadApplication.screenWidth*0.008);
                tv_device_current_uptime.setLayoutParams(params);
                tv_device_current_uptime.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            }
        });

    }



    private void initDeviceInfo(){


        tv_model_name.setText(DeviceInfoUtil.getSystemModel());
        LogUtil.e("lmsa","SystemProperties.GetIMEI1(getContext()"+SystemProperties.GetIMEI1(getContext()));
        tv_device_ver.setText(DeviceInfoUtil.getSystemVersion());
        // Build.DISPLAY is the platform's display build id string.
        tv_device_current_ver.setText(Build.DISPLAY);
        tv_device_current_sn.setText(DeviceInfoUtil.getSN());
        // elapsedRealtime counts milliseconds since boot, including deep sleep, and is divided
        // down to whole seconds. For example 3725 s gives hour 1, a remainder of 125 s, minute 2
        // and second 5.
        long time = SystemClock.elapsedRealtime()/1000;
        int hour = (int) (time/3600);
        time = time%3600;
        int minute = (int) (time/60);
        int second = (int) (time%60);
        String upTimeStr = "";
        // Only a zero hour is padded: 3725 s shows "1:2:5" and 65 s shows "00:1:5".
        upTimeStr += hour==0?"00":hour+"";
        upTimeStr +=  ":";
        upTimeStr += minute;
        upTimeStr += ":";
        upTimeStr += second;
        tv_device_current_uptime.setText(upTimeStr);

    }

    /**
     * ButterKnife.bind in onCreate connects the close button's clicks to this method.
     */
    @OnClick({R.id.hw_prepare_dialog_close})
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.hw_prepare_dialog_close:
                // Skips dismissing a dialog that is no longer showing. onStop unregisters the
                // receiver when it is dismissed.
                if(isShowing())
                    dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Balances the registerReceiver call in onCreate.
        mContext.unregisterReceiver(batteryChangedReceiver);
    }

    /**
     * Inner class, so it can write straight into the dialog's battery view. A receiver registered
     * without a handler runs on the main thread, where touching views is allowed.
     */
    public class BatteryChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action; the check repeats that limit inside the
            // receiver.
            if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)){
                // The raw level is shown with a percent sign, so 57 shows "57%". An intent without
                // the extra shows "-1%".
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                tv_phone_battery.setText(level+"%");
            }

        }
    }
}
