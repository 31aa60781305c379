/*
 * Wi-Fi check that runs with no user prompt and passes if a scan finds at least one network. It
 * needs coarse location permission, then a Wi-Fi settings check, then a location settings check,
 * each step running only if the one before succeeded. Any failed step goes to the not-ready path,
 * which records 1 and finishes. Otherwise a scan runs, and its result list alone sets the outcome.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.Manifest;
import android.net.wifi.ScanResult;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class WlanAutoTask extends WlanTask
{
    @Override
    public void executeTask(FragmentActivity context)
    {
        super.executeTask(context);
    }

    @Override
    protected void permissionAndSettingCheck(final FragmentActivity context)
    {
        List<String> notGrantedPermissions = checkPermissions(context, new ArrayList<String>()
        {{
            add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }});

        // A null list from checkPermissions is taken to mean no permission is missing; any
        // non-null list, even an empty one, goes to the not-ready path.
        if (notGrantedPermissions == null)
        {
            checkActionWifiSettings(context, false, new ICallBack<Boolean>()
            {
                @Override
                public void callback(Boolean isChecked)
                {
                    if (isChecked)
                    {
                        checkActionLocationSourceSettings(context, true, new ICallBack<Boolean>()
                        {
                            @Override
                            public void callback(Boolean isChecked)
                            {
                                if (isChecked)
                                {
                                    onPermissionAndSettingIsReady(context);
                                }
                                else
                                {
                                    onPermissionAndSettingIsNotReady(context);
                                }
                            }
                        });
                    }
                    else
                    {
                        onPermissionAndSettingIsNotReady(context);
                    }
                }
            });
        }
        else
        {
            onPermissionAndSettingIsNotReady(context);
        }
    }

    @Override
    protected void onPermissionAndSettingIsReady(final FragmentActivity context)
    {
        final WlanScanner wlanScanner = new WlanScanner(context);
        wlanScanner.setScanningFinishedCallback(new WlanScanner.IWlanScanningFinishedCallback()
        {
            @Override
            public void onScanningFinished(boolean isSuccessfully, List<ScanResult> scanResults)
            {
                // Scanning is stopped once the first finished callback arrives. The success flag
                // is not read; only the contents of the list are.
                wlanScanner.stopScan();
                checkResultAndFinishTask(context, scanResults);
            }
        });
        wlanScanner.startScan();
    }

    @Override
    protected void onPermissionAndSettingIsNotReady(FragmentActivity context)
    {
        checkResultAndFinishTask(context, null);
    }

    private void checkResultAndFinishTask(FragmentActivity context, List<ScanResult> scanResults)
    {
        // For example, a scan returning 3 networks records 2, while a null list (as from the
        // not-ready path) or an empty one records 1.
        if (scanResults != null && scanResults.size() > 0)
        {
            setDetectResult(2);
            finishTask(context);
        }
        else
        {
            setDetectResult(1);
            finishTask(context);
        }


    }
}
