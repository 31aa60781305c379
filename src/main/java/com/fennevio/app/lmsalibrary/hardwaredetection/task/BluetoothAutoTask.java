/*
 * Runs the Bluetooth check without asking the user. executeRealTask turns Bluetooth on, starts a
 * scan, and schedules a 30-second fallback that records result 1. The first of four events calls
 * completeTask: a found device, a paired list, the end of the scan, or the timeout. The
 * isFinishTask flag lets only that first call release the scanner and finish the task.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.util.LogUtil;

import java.util.List;

public class BluetoothAutoTask extends BluetoothTask {

    private boolean isFinishTask = false;

    public boolean isFinishTask() {
        return isFinishTask;
    }

    public void setFinishTask(boolean finishTask) {
        isFinishTask = finishTask;
    }

    @Override
    public void executeTask(FragmentActivity context) {
       super.executeTask(context);
    }

    @Override
    public void executeRealTask(final FragmentActivity context) {
        LogUtil.e("lmsa","bluetooth auto task start");
        openBluetooth(context);

        final Runnable mFinishRunnable = new Runnable() {
            @Override
            public void run() {
                setDetectResult(1);
                completeTask(context);
            }
        };
        // The delay is 30000 ms. Every scanner callback removes this runnable, so the timeout
        // cannot record result 1 after a result has been reached.
        mHandler.postDelayed(mFinishRunnable, 30000);

        mBluetoothScanner = new BluetoothScanner(context, new BluetoothDialog.BluetoothScanCallback() {
            @Override
            public void onStartScan() {
                // The scanner asks for discovery through this callback, which starts it on the
                // adapter.
                mBluetoothAdapter.startDiscovery();
            }

            @Override
            public void onGetDevice(String deviceName) {
                LogUtil.e("lmsa","onGetDevice");
                setDetectResult(2);
                mHandler.removeCallbacks(mFinishRunnable);
                completeTask(context);
            }

            @Override
            public void onGetDevicePaired(List<String> deviceNames) {
                setDetectResult(2);
                mHandler.removeCallbacks(mFinishRunnable);
                completeTask(context);
                LogUtil.e("lmsa","onGetDevicePaired");
            }

            @Override
            public void onScanFinish() {
                setDetectResult(1);
                mHandler.removeCallbacks(mFinishRunnable);
                completeTask(context);
                LogUtil.e("lmsa","onScanFinish");
            }
        });
        mBluetoothScanner.startDiscovery();
    }

    /**
     * Being synchronized and checking the flag means a callback and the timeout racing each other
     * still finish the task once; later calls do nothing.
     */
    private synchronized void completeTask(FragmentActivity context) {
        if (!isFinishTask()) {
            releaseBlueScanner();
            finishTask(context);
            setFinishTask(true);
        }
    }

}
