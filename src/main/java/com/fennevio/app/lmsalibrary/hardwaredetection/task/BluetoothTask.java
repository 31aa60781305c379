/*
 * Runs an interactive Bluetooth check: executeTask checks location and, on Android 12+, Bluetooth
 * permissions, then executeRealTask builds a dialog and a scanner, switches the adapter on if
 * needed and starts discovery. A BluetoothScanner registers broadcast receivers that feed found
 * and paired device names into the dialog's two lists. When the adapter finishes turning on, a
 * state broadcast starts discovery. The user then says whether the device was seen; that answer is
 * recorded with setDetectResult. Every exit path must call releaseBlueScanner, which unregisters
 * the receivers and cancels discovery. A 30-second timer does the same if discovery never reports
 * that it finished.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.dialog.YesNoDialog;
import com.fennevio.app.lmsalibrary.permission.IRequestPermissionsResultCallBack;
import com.fennevio.app.lmsalibrary.ui.view.ImageButtonView;
import com.fennevio.app.lmsalibrary.util.Dispatcher;
import com.fennevio.app.lmsalibrary.util.LogUtil;
import com.fennevio.app.lmsalibrary.util.ScreenUtils;
import com.fennevio.app.lmsalibrary.util.TaskRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothTask extends HwBaseTask {

    /**
     * Main-thread handler. Message 1 restarts discovery, but only while the dialog is still
     * showing and a scanner exists, so a message that arrives after release does nothing.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (dialog != null && dialog.isShowing() && mBluetoothScanner != null) {
                        mBluetoothScanner.startDiscovery();
                    }
                    break;
            }
            return true;
        }
    });


    public BluetoothTask() {
        super("Bluetooth");
    }


    /**
     * Set in openBluetooth/openBluetoothWithDialog; onStartScan and the scan receiver read it, so
     * it must be assigned before discovery is first requested.
     */
    protected BluetoothAdapter mBluetoothAdapter;

    /**
     * Both are created in executeRealTask; the scanner is nulled again by releaseBlueScanner.
     */
    BluetoothDialog dialog;
    BluetoothScanner mBluetoothScanner;

    private final int OPEN_BLUETOOTH_DELAY_TIME = 1000;


    private final int DELAY_FINISH=1;


    /**
     * Shown after a "No" answer. "Check Again" reruns the whole task through startTask, including
     * the permission check; "Close" and the dismiss button both end the task.
     */
    private void detectAgainConfirm(FragmentActivity context) {
        YesNoDialog detectAgainConfirmDialog = new YesNoDialog(context, "Bluetooth Inspection:", "You may have a problem with your Bluetooth. Would you like to check again?");
        // Context.getColor exists from API 23; older devices use the deprecated
        // Resources.getColor.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            detectAgainConfirmDialog.setTipTitleTextColor(context.getColor(R.color.color_ff4081));
        } else {
            detectAgainConfirmDialog.setTipTitleTextColor(context.getResources().getColor(R.color.color_ff4081));
        }
        detectAgainConfirmDialog.setNoBtnText("Close");
        detectAgainConfirmDialog.setYesBtnText("Check Again");
        detectAgainConfirmDialog.setEventCallback(new YesNoDialog.IEventCallback() {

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
        detectAgainConfirmDialog.show();
    }


    @Override
    public void executeTask(FragmentActivity context) {
        permissionCheck(context);
    }


    /**
     * Location permissions are always requested because discovery needs them to return results.
     * From Android 12 (API 31) the runtime Bluetooth permissions are requested as well.
     */
    protected void permissionCheck(FragmentActivity context) {
        ArrayList<String> permissionNames = new ArrayList<String>() {
            {
                this.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                this.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        };
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            permissionNames.add(Manifest.permission.BLUETOOTH_SCAN);
            permissionNames.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            permissionNames.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        // When checkPermissions returns null, the task runs at once; otherwise it runs only once
        // the user grants every listed permission.
        List<String> needRequests = checkPermissions(context, permissionNames);
        if (needRequests == null) {
            executeRealTask(context);
        } else {
            requestPermissions(context, needRequests, new IRequestPermissionsResultCallBack() {
                @Override
                public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                    // Every requested permission must be granted. The loop stops at the first
                    // denial. An empty grantResults array (an interrupted request) grants nothing.
                    boolean result = grantResults.length > 0;
                    for (int grantResult : grantResults) {
                        result &= grantResult == PackageManager.PERMISSION_GRANTED;
                        if (!result) {
                            break;
                        }
                    }
                    if (result) {
                        executeRealTask(context);
                    } else {
                        finishTask(context);
                    }

                }
            });
        }

    }

    /**
     * Order matters here: the timeout is posted, then the dialog and the scanner are built, and
     * only then does openBluetoothWithDialog use both. Building the scanner registers its
     * receivers immediately.
     */
    public void executeRealTask(FragmentActivity context) {
        // Runs 30 s after start if the scan has not finished. It stops scanning and drops the
        // "Searching..." label, but leaves the dialog open so the user can still answer.
        Runnable mFinishRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtil.i("lmsa", "bluetooth overtime");
                releaseBlueScanner();
                if (dialog != null && dialog.isShowing()) {
                    LogUtil.i("lmsa", "bluetooth overtime and refresh statu");
                    dialog.updateBluetoothStatu("Available devices:");
                }
            }
        };
        mHandler.postDelayed(mFinishRunnable, 30000);

        // Each answer stops the scan and cancels the pending timeout, so the timer cannot fire
        // after the dialog is gone.
        dialog = new BluetoothDialog(context, new BluetoothDialog.IEventCallback() {
            @Override
            public void onYes() {
                // "Yes" records result 2 and ends the task; "No" records result 1 and offers a
                // retry instead of ending.
                setDetectResult(2);
                finishTask(context);
                releaseBlueScanner();
                mHandler.removeCallbacks(mFinishRunnable);

            }

            @Override
            public void onNo() {
                setDetectResult(1);
                detectAgainConfirm(context);
                releaseBlueScanner();
                mHandler.removeCallbacks(mFinishRunnable);

            }

            @Override
            public void onClose() {
                finishTask(context);
                releaseBlueScanner();
                mHandler.removeCallbacks(mFinishRunnable);

            }

        });


        // Runs on broadcasts from the scanner's receivers. It updates the dialog that
        // executeRealTask just created, so the dialog must exist before any broadcast arrives.
        mBluetoothScanner = new BluetoothScanner(context, new BluetoothDialog.BluetoothScanCallback() {
            @Override
            public void onGetDevice(String deviceName) {
                LogUtil.d("lmsa", "onGetDevice devicename:" + deviceName);
                dialog.updateBluetoothScanResult(deviceName);
            }

            @Override
            public void onGetDevicePaired(List<String> deviceNames) {
                dialog.updateBluetoothPaired(deviceNames);
                LogUtil.i("lmsa", "onGetDevicePaired");
            }

            @Override
            public void onScanFinish() {
                dialog.updateBluetoothStatu("Available devices:");
                LogUtil.i("lmsa", "onScanFinish");
                mHandler.removeCallbacks(mFinishRunnable);
            }

            @Override
            public void onStartScan() {
                mBluetoothAdapter.startDiscovery();
                dialog.updateBluetoothStatu("Available devices:      Searching...");
                LogUtil.i("lmsa", "onStartScan");

            }
        });
        openBluetoothWithDialog(context);

    }


    /**
     * Only turns the adapter on; it starts no scan. If a scanner is registered, the later STATE_ON
     * broadcast starts discovery.
     */
    public void openBluetooth(FragmentActivity context) {
        LogUtil.i("lmsa", "openBluetooth");
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            LogUtil.i("lmsa", "openBluetooth enable");
            mBluetoothAdapter.enable();
        }
    }


    /**
     * The dialog is shown first so the user sees it while the adapter turns on. If the adapter is
     * off, enable() returns before the radio is ready, so scanning waits for the STATE_ON
     * broadcast; an adapter that is already on is scanned right away.
     */
    public void openBluetoothWithDialog(FragmentActivity context) {
        LogUtil.i("lmsa", "openBluetooth");
        dialog.show();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            LogUtil.i("lmsa", "openBluetooth enable");
            mBluetoothAdapter.enable();
        } else {
            mBluetoothScanner.startDiscovery();
        }
    }


    /**
     * Can be called more than once: the scanner field is nulled after dispose, and discovery is
     * cancelled only while it is actually running.
     */
    public void releaseBlueScanner() {
        if (mBluetoothScanner != null) {
            mBluetoothScanner.dispose();
            mBluetoothScanner = null;
        }
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    /**
     * Dialog with two lists: devices found in this scan and devices already paired. The user
     * confirms with yes or no, or closes it, and each choice is passed to IEventCallback.
     */
    protected static class BluetoothDialog extends BaseDialog implements View.OnClickListener {

        ImageButtonView hw_prepare_dialog_close;
        TextView hw_prepare_vibrate_dialog_no;
        TextView hw_prepare_vibrate_dialog_yes;
        ListView listview;
        ListView tv_paired_device;

        BluetoothListAdapter mBluetoothListAdapter;
        BluetoothListAdapter mBluetoothPairedAdapter;
        /**
         * The found-devices adapter is built on this same list object, so adding to it and calling
         * setData refreshes the view in place.
         */
        List<String> devicesName = new ArrayList<String>();

        TextView tv_available_device;


        private IEventCallback mEventCallback;

        public BluetoothDialog(Context context, IEventCallback callback) {
            super(context, R.style.transparent_mask_dialog);
            mEventCallback = callback;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_hw_prepare_bluetooth);
            // Touches outside the dialog and the back key are both ignored, so one of the three
            // buttons must end it.
            setCanceledOnTouchOutside(false);
            hw_prepare_dialog_close = findViewById(R.id.hw_prepare_dialog_close);
            hw_prepare_vibrate_dialog_no = findViewById(R.id.hw_prepare_vibrate_dialog_no);
            hw_prepare_vibrate_dialog_yes = findViewById(R.id.hw_prepare_vibrate_dialog_yes);

            listview = findViewById(R.id.listview);
            tv_paired_device = findViewById(R.id.tv_paired_device);
            tv_available_device = findViewById(R.id.tv_available_device);

            setCancelable(false);
            hw_prepare_dialog_close.setOnClickListener(this);
            hw_prepare_vibrate_dialog_yes.setOnClickListener(this);
            hw_prepare_vibrate_dialog_no.setOnClickListener(this);

            mBluetoothListAdapter = new BluetoothListAdapter(getContext(), devicesName);
            mBluetoothPairedAdapter = new BluetoothListAdapter(getContext(), new ArrayList<String>());
            listview.setAdapter(mBluetoothListAdapter);
            tv_paired_device.setAdapter(mBluetoothPairedAdapter);

            adapterLandScapeUI();
        }


        /**
         * Removes repeats by display string. If "Phone" is reported twice, only one row is kept.
         * Devices with no name are shown by address, so two unnamed devices still get separate
         * rows.
         */
        public void updateBluetoothScanResult(String deviceName) {
            LogUtil.d("lmsa", "updateBluetoothScanResult data:" + mBluetoothListAdapter.getData().size());
            if (!mBluetoothListAdapter.getData().contains(deviceName)) {
                devicesName.add(deviceName);
                mBluetoothListAdapter.setData(devicesName);
            }
        }

        public void updateBluetoothStatu(String statu) {
            tv_available_device.setText(statu);
        }

        /**
         * Replaces the whole paired list on each call; the scan receiver rebuilds that list on
         * every found device.
         */
        public void updateBluetoothPaired(List<String> devices) {
            mBluetoothPairedAdapter.setData(devices);
        }

        /**
         * Posted so the close button is resized only after layout. On a 1920×1080 landscape screen
         * it becomes 57 px square (1920×0.03 = 57.6 truncated), with a 45 px top margin
         * (1080×0.042) and a 48 px right margin (1920×0.025).
         */
        public void adapterLandScapeUI() {
            if (TaskWorker.appOrientation == TaskWorker.Orientation.LANDSCAPE) {
                hw_prepare_dialog_close.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hw_prepare_dialog_close.getLayoutParams();
                        layoutParams.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.03);
                        layoutParams.height = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.03);
                        layoutParams.topMargin = (int) (ScreenUtils.getScreenHeight(getContext()) * 0.042);
                        layoutParams.rightMargin = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.025);
                        hw_prepare_dialog_close.setLayoutParams(layoutParams);
                    }
                });

            }
        }

        /**
         * The dialog is dismissed before the callback runs, so a callback that opens a new dialog,
         * such as the retry prompt, appears on top of nothing.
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

        public interface IEventCallback {

            void onClose();

            void onYes();

            void onNo();
        }


        /**
         * ListView adapter over plain device-name strings; setData swaps the backing list and
         * notifies the view.
         */
        public class BluetoothListAdapter extends BaseAdapter {

            private List<String> devicesName = new ArrayList<String>();

            LayoutInflater inflater = null;

            public BluetoothListAdapter(Context context, List<String> devices) {
                devicesName = devices;
                inflater = LayoutInflater.from(context);
            }

            public void setData(List<String> names) {
                this.devicesName = names;
                this.notifyDataSetChanged();

            }

            public List<String> getData() {

                return this.devicesName;

            }

            @Override
            public int getCount() {

                return devicesName.size();
            }

            @Override
            public Object getItem(int position) {

                return devicesName.get(position);
            }

            @Override
            public long getItemId(int position) {

                return position;
            }


            class ViewHolder {
                private TextView tv_device;
            }

            /**
             * Reuses recycled rows: the text view is looked up once per inflated row and kept in
             * its tag.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.bluetooth_item, null);
                    holder = new ViewHolder();
                    holder.tv_device = convertView.findViewById(R.id.tv_device);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.tv_device.setText(devicesName.get(position));
                return convertView;
            }
        }

        public interface BluetoothScanCallback {
            void onGetDevice(String deviceName);

            void onGetDevicePaired(List<String> deviceNames);

            void onScanFinish();

            void onStartScan();
        }

    }


    /**
     * Owns two receivers on the application context: one for found devices and the end of
     * discovery, and one for adapter on/off state. They stay registered, even beyond the activity,
     * until dispose is called.
     */
    protected class BluetoothScanner {

        public Context mContext;
        BluetoothScanReceiver mBluetoothScanReceiver = null;
        BluetoothDialog.BluetoothScanCallback bluetoothScanCallback;
        BlueToothStatusReceiver mBlueToothStatusReceiver;

        /**
         * Registration happens in the constructor, so every instance must later be disposed or its
         * receivers keep running.
         */
        public BluetoothScanner(Context context, BluetoothDialog.BluetoothScanCallback callback) {
            mContext = context;
            bluetoothScanCallback = callback;
            IntentFilter scanFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            scanFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            mBluetoothScanReceiver = new BluetoothScanReceiver();
            mContext.getApplicationContext().registerReceiver(mBluetoothScanReceiver, scanFilter);

            IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            mBlueToothStatusReceiver = new BlueToothStatusReceiver();
            mContext.getApplicationContext().registerReceiver(mBlueToothStatusReceiver, stateFilter);
        }

        public BluetoothDialog.BluetoothScanCallback getBluetoothScanCallback() {
            return bluetoothScanCallback;
        }

        /**
         * Does not touch the adapter itself. It only fires onStartScan, and that callback performs
         * the actual discovery call.
         */
        public void startDiscovery() {
            if (null != bluetoothScanCallback) {
                bluetoothScanCallback.onStartScan();
            }
        }

        public void setBluetoothScanCallback(BluetoothDialog.BluetoothScanCallback bluetoothScanCallback) {
            this.bluetoothScanCallback = bluetoothScanCallback;
        }

        /**
         * Clearing mContext makes a second call a no-op. If an unregister throws, the exception is
         * printed and the fields stay set, so a later call will try again.
         */
        public void dispose() {
            if (mContext != null && mBluetoothScanReceiver != null) {
                try {
                    mContext.getApplicationContext().unregisterReceiver(mBluetoothScanReceiver);
                    mContext.getApplicationContext().unregisterReceiver(mBlueToothStatusReceiver);
                    mContext = null;
                    mBluetoothScanReceiver = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Reports both the newly found device and the current bonded set. The paired list is only
         * sent when at least one bonded device exists, so an empty bond set leaves the old list on
         * screen.
         */
        public class BluetoothScanReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // Bonded devices are read again on every found event, so the paired list
                    // follows pairing changes made during the scan.
                    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                    List<String> mPairedDevices = new ArrayList<>();
                    // If there are paired devices
                    if (pairedDevices.size() > 0) {
                        // Loop through paired devices
                        for (BluetoothDevice mDevice : pairedDevices) {
                            // Name, or the device address when the name is null or empty; the
                            // found device below uses the same fallback.
                            if (!TextUtils.isEmpty(mDevice.getName())) {
                                mPairedDevices.add(mDevice.getName());
                            } else {
                                mPairedDevices.add(mDevice.getAddress());
                            }
                        }
                        bluetoothScanCallback.onGetDevicePaired(mPairedDevices);
                    }

                    if (!TextUtils.isEmpty(device.getName())) {
                        bluetoothScanCallback.onGetDevice(device.getName());

                    } else {
                        bluetoothScanCallback.onGetDevice(device.getAddress());
                    }

                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    LogUtil.i("lmsa", "end finish scan bluetooth");
                    bluetoothScanCallback.onScanFinish();
                }
            }
        }

        /**
         * Only STATE_ON acts; off, turning-off and turning-on are just logged.
         */
        public class BlueToothStatusReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without EXTRA_STATE yields 0, which matches none of the cases and is
                // ignored.
                int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        LogUtil.i("lmsa", String.valueOf(state));
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        LogUtil.i("lmsa", String.valueOf(state));
                        // 正在关闭的过程中
                        break;
                    case BluetoothAdapter.STATE_ON:
                        LogUtil.i("lmsa", String.valueOf(state));
                        // Runs startDiscovery through the Dispatcher. It reads the outer scanner
                        // field, so if the scanner was released before the radio came on, nothing
                        // is scanned.
                        Dispatcher startDiscoveryDispatcher = new Dispatcher(new TaskRunnable() {
                            @Override
                            public void run(Object resource) {
                                if (null != mBluetoothScanner) {
                                    mBluetoothScanner.startDiscovery();
                                }
                            }
                        });
                        try {
                            startDiscoveryDispatcher.invoke(null);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                        // 蓝牙打开完成
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LogUtil.i("lmsa", String.valueOf(state));
                        // 正在打开的过程中
                        break;
                }

            }
        }
    }

}
