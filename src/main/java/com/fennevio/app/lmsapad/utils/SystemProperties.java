/*
 * Reads the first SIM slot's IMEI through TelephonyManager, turning every failure into an empty
 * string.
 */
package com.fennevio.app.lmsapad.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class SystemProperties {

    /**
     * The IMEI of the first slot, or "" when the device has no telephony, reports none, or the
     * app may not read it.
     */
    public static String GetIMEI1(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        try {
            String imei;
            // From API 26 getImei(0) asks for slot 0 directly; older releases only offer
            // getDeviceId, the default device id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getImei(0);
            } else {
                imei = telephonyManager.getDeviceId();
            }
            // A null answer also becomes "", so callers never get null.
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
