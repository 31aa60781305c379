/*
 * Static readers of the device model, the OS release name and the serial number, all taken from
 * Build.
 */
package com.fennevio.app.lmsapad.utils;

import android.os.Build;

public class DeviceInfoUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The hardware serial number. From API 26 it needs READ_PHONE_STATE (from API 29 a privileged
     * app); without it the answer is Build.UNKNOWN ("unknown").
     */
    public static String getSN() {
        // Before API 26 the static Build.SERIAL field is read with no permission check; from 26
        // the getSerial call is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                return Build.UNKNOWN;
            }
        }
        return Build.SERIAL;
    }
}
