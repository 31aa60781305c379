/*
 * Grades the battery from a battery-change event without user input: it registers the receiver,
 * and the callback unregisters it, sets the result from health and charge state, and finishes the
 * task on a new thread.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import androidx.fragment.app.FragmentActivity;

public class BatteryAutoTask extends BatteryTask {

    @Override
    public void executeTask(final FragmentActivity context){
        mBatteryChangedReceiver.setIBatteryChangedCallback(new BatteryChangedReceiver.IBatteryChangedCallback() {
            @Override
            public void onChanged(final BatteryInfo batteryInfo) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The work moves to a new thread, so setDetectResult and finishTask run
                        // off the thread that delivered onChanged.
                        unRegisterBatteryReceiver(context);
                        setResultByBatteryInfo(batteryInfo);
                        finishTask(context);
                    }
                }).start();
            }

        });
        registerBatteryReceiver(context);
    }

    protected void setResultByBatteryInfo(BatteryInfo batteryInfo){

        // The constant comes first, so a null health or charge state counts as not matching.
        boolean isBatteryGood = "good".equalsIgnoreCase(batteryInfo.getBatteryHealth());

        // For example, health "Good" with state "Full" gives 2, while "good" with "discharging"
        // gives 1.
        boolean isBatteryCharging = "charging".equalsIgnoreCase(batteryInfo.getBatteryChargeState())
                || "full".equalsIgnoreCase(batteryInfo.getBatteryChargeState());

        // 2 when the battery is good and charging or full, otherwise 1
        if (isBatteryGood && isBatteryCharging) {
            setDetectResult(2);
        }else{
            setDetectResult(1);
        }
    }
}
