/*
 * Wraps WifiManager scanning with a broadcast receiver. startScan creates and registers one
 * receiver if none exists, then triggers a scan. Each results broadcast reads getScanResults and
 * passes the list, with the success flag, to the callback. stopScan unregisters the receiver and
 * clears the field, so a later startScan registers a fresh one. Both start and stop synchronize on
 * the instance, keeping the receiver field consistent between them.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * One Wi-Fi scan. startScan registers for the results broadcast and asks WifiManager to scan;
 * every results broadcast is handed to the callback until stopScan unregisters.
 */
public class WlanScanner {
    private Context mContext;
    private WifiManager mWifiManager;
    private IWlanScanningFinishedCallback mScanningFinishedCallback;
    private WlanScanReceiver mWlanScanReceiver;

    public WlanScanner(Context context) {
        // The application context outlives the activity that built the scanner, so a receiver left
        // registered does not hold on to that activity.
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public void setScanningFinishedCallback(IWlanScanningFinishedCallback callback) {
        mScanningFinishedCallback = callback;
    }

    /**
     * The receiver is registered before the scan starts, so a fast answer is not missed.
     */
    public synchronized void startScan() {
        // A repeated startScan reuses the registered receiver instead of registering a second one,
        // so each broadcast reaches the callback only once.
        if (mWlanScanReceiver == null) {
            mWlanScanReceiver = new WlanScanReceiver();
            mContext.registerReceiver(mWlanScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        // The boolean that startScan returns is not checked; the outcome is learned only from the
        // broadcast.
        mWifiManager.startScan();
    }

    /**
     * Safe to call more than once; only a registered receiver is unregistered.
     */
    public synchronized void stopScan() {
        if (mWlanScanReceiver != null) {
            mContext.unregisterReceiver(mWlanScanReceiver);
            mWlanScanReceiver = null;
        }
    }

    private class WlanScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // False when the scan failed or was throttled; the list then holds earlier results.
            boolean isSuccessfully = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
            List<ScanResult> scanResults = mWifiManager.getScanResults();
            // The callback is read when each broadcast arrives, so it may be set or changed after
            // startScan.
            if (mScanningFinishedCallback != null) {
                mScanningFinishedCallback.onScanningFinished(isSuccessfully, scanResults);
            }
        }
    }

    public interface IWlanScanningFinishedCallback {
        void onScanningFinished(boolean isSuccessfully, List<ScanResult> scanResults);
    }
}
