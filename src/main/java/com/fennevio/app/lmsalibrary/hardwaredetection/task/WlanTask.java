/*
 * Drives the WLAN check as a chain of asynchronous steps built on HwBaseTask. executeTask starts
 * permissionAndSettingCheck, and once the location permissions are held, settingCheck tests Wi-Fi
 * and then location, possibly through settings screens. When every check passes,
 * onPermissionAndSettingIsReady scans once and resultConfirm shows the networks found. The user's
 * answer sets detect result 2 or 1. Every path ends in finishTask, or in startTask when the user
 * chooses to check again. Any failure before the scan finishes the task without setting a result.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.dialog.YesNoDialog;
import com.fennevio.app.lmsalibrary.permission.IRequestPermissionsResultCallBack;
import com.fennevio.app.lmsalibrary.ui.RequestSettingsActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs the WLAN check. It needs the location permissions, Wi-Fi switched on and location switched
 * on (Android hands out scan results only then). It scans once, lists the networks found and
 * records the user's Yes/No answer as the detect result.
 */
public class WlanTask extends HwBaseTask {

    public WlanTask() {
        super("Wlan");
    }

    @Override
    public void executeTask(FragmentActivity context) {
        permissionAndSettingCheck(context);
    }

    /**
     * Permissions first, then the Wi-Fi setting, then the location setting. Each missing setting
     * is offered to the user through its settings screen.
     */
    protected void permissionAndSettingCheck(final FragmentActivity context) {
        ArrayList<String> permissionNames = new ArrayList<String>() {
            {
                this.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                this.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        };
        // When the returned flag is true, settingCheck runs at once below; otherwise the callback
        // alone decides, after the permission request answers.
        boolean isGranted = checkAndRequestPermissions(context, permissionNames, new IRequestPermissionsResultCallBack() {
            @Override
            public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
                // Every requested permission must be granted; an empty grantResults array (an
                // interrupted request) grants nothing.
                boolean result = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        result = false;
                        break;
                    }
                }
                if (result) {
                    settingCheck(context);
                } else {
                    onPermissionAndSettingIsNotReady(context);
                }
            }
        });
        if (isGranted) {
            settingCheck(context);
        }
    }

    private void settingCheck(final FragmentActivity context) {
        // Location is checked only after Wi-Fi reports on, and a false at either step ends the
        // task without scanning.
        checkActionWifiSettings(context, true, new ICallBack<Boolean>() {
            @Override
            public void callback(Boolean isChecked) {
                if (isChecked) {
                    checkActionLocationSourceSettings(context, true, new ICallBack<Boolean>() {
                        @Override
                        public void callback(Boolean isChecked) {
                            if (isChecked) {
                                onPermissionAndSettingIsReady(context);
                            } else {
                                onPermissionAndSettingIsNotReady(context);
                            }
                        }
                    });
                } else {
                    onPermissionAndSettingIsNotReady(context);
                }
            }
        });
    }

    /**
     * Answers true at once when Wi-Fi is on. When it is off, answers false at once unless
     * requestIfOff is set; then the Wi-Fi settings screen opens and the answer is the state found
     * when it returns.
     */
    protected void checkActionWifiSettings(final FragmentActivity context, boolean requestIfOff, final ICallBack<Boolean> callBack) {
        boolean isEnabled = isWifiEnabled(context);
        if (isEnabled || !requestIfOff) {
            callBack.callback(isEnabled);
            return;
        }
        requestSetting(context, Settings.ACTION_WIFI_SETTINGS, new RequestSettingsActivity.IRequestSettingResultCallBack() {
            @Override
            public void onRequestSettingsResult(int resultCode, Intent data) {
                // Settings screens do not return a meaningful result code, so the state is read
                // again.
                callBack.callback(isWifiEnabled(context));
            }
        });
    }

    /**
     * Same as checkActionWifiSettings, for the location switch.
     */
    protected void checkActionLocationSourceSettings(final FragmentActivity context, boolean requestIfOff, final ICallBack<Boolean> callBack) {
        boolean isEnabled = isLocationEnabled(context);
        if (isEnabled || !requestIfOff) {
            callBack.callback(isEnabled);
            return;
        }
        requestSetting(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS, new RequestSettingsActivity.IRequestSettingResultCallBack() {
            @Override
            public void onRequestSettingsResult(int resultCode, Intent data) {
                callBack.callback(isLocationEnabled(context));
            }
        });
    }

    private boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    private boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or network location counts as on. Example: GPS off with network location on
        // gives true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Scans once, then asks the user about the networks found.
     */
    protected void onPermissionAndSettingIsReady(final FragmentActivity context) {
        // Each call builds its own scanner, so every run registers its own receiver.
        final WlanScanner wlanScanner = new WlanScanner(context);
        wlanScanner.setScanningFinishedCallback(new WlanScanner.IWlanScanningFinishedCallback() {
            @Override
            public void onScanningFinished(boolean isSuccessfully, List<ScanResult> scanResults) {
                // Stopping inside the first callback unregisters the receiver, so only the first
                // broadcast is used. isSuccessfully is not read, so the list shown may be the
                // earlier cached one.
                wlanScanner.stopScan();
                resultConfirm(context, scanResults);
            }
        });
        wlanScanner.startScan();
    }

    /**
     * Finishes without setting a result.
     */
    protected void onPermissionAndSettingIsNotReady(FragmentActivity context) {
        finishTask(context);
    }

    /**
     * Each network is shown by its SSID, or its BSSID when the SSID is hidden; repeats (one SSID
     * on several access points) are shown once.
     */
    private void resultConfirm(final FragmentActivity context, List<ScanResult> scanResults) {
        // LinkedHashSet keeps the first-seen order of scanResults while dropping repeats. Example:
        // two access points named Office plus one hidden network give Office and then that
        // network's BSSID.
        Set<String> names = new LinkedHashSet<>();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                names.add(TextUtils.isEmpty(scanResult.SSID) ? scanResult.BSSID : scanResult.SSID);
            }
        }
        StringBuilder content = new StringBuilder();
        // The count is taken after repeats are removed, so it can be smaller than
        // scanResults.size(); for the example above it is 2, not 3.
        content.append("WLAN networks found: ").append(names.size()).append("\n");
        for (String name : names) {
            content.append(name).append("\n");
        }
        content.append("\nDid the device find the WLAN networks around you?");

        // A long list stays readable because YesNoDialog scrolls its message.
        YesNoDialog dialog = new YesNoDialog(context, "WLAN Inspection:", content.toString());
        dialog.setEventCallback(new YesNoDialog.IEventCallback() {
            @Override
            public void onClose() {
                // Closing with the icon finishes without setting a result, unlike No.
                finishTask(context);
            }

            @Override
            public void onYes() {
                // These are the same codes as detectResult in HwDetectTaskStatusChangedEventArgs:
                // 2 passed, 1 not passed.
                setDetectResult(2);
                finishTask(context);
            }

            @Override
            public void onNo() {
                // Result 1 is recorded before the retry prompt, so it stands if the user then
                // closes.
                setDetectResult(1);
                detectAgainConfirm(context);
            }
        });
        dialog.show();
    }

    /**
     * Shown after the user answers No. "Check Again" restarts the whole task; Close and the close
     * icon finish it with the result already set.
     */
    private void detectAgainConfirm(final FragmentActivity context) {
        YesNoDialog detectAgainConfirmDialog = new YesNoDialog(context, "WLAN Inspection:", "You may have a problem with your WLAN. Would you like to check again?");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The red title marks a warning. Context.getColor(int) exists only from API 23, so
            // older releases use the Resources overload.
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

    /**
     * Single-value callback used to return the switch checks' answers asynchronously.
     */
    public interface ICallBack<T> {
        void callback(T t);
    }
}
