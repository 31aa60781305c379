/*
 * Persists small values in private SharedPreferences for hardware detection and screen recording,
 * across three preference files: a string store for arbitrary keys, an int store holding
 * resolution, direction and sound settings, and a boolean store for device capability flags. Every
 * setter opens its file, writes one key and commits, and every getter falls back to a fixed
 * default when the key is absent. The capability getters read false until
 * setSetDeviceHardWareProperties or the matching capability setter has run.
 */
package com.fennevio.app.lmsapad.hardwaredetection.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static final String FILE_NAME = "hw_date";
    /**
     * Twelve public key names for callers to pass as keys, for example to setParam and getParam.
     */
    public static final String[] mSpNames = {
            "Hw_Speaker", "Hw_Headset", "Hw_Microphone",
            "Hw_Vibration", "Hw_Rear_Camera", "Hw_Front_Camera",
            "Hw_Display", "Hw_Touch_Screen", "Hw_Battery",
            "Hw_Distance_Sensor", "Hw_Gravity_Sensor",
            "Hw_Wlan"
    };

    /**
     * @description 存储数据
     */
    public static void setParam(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit() writes to disk synchronously on the calling thread rather than in the
        // background.
        editor.commit();
    }

    /**
     * @return java.lang.String
     * @description 获取值
     */
    public static String getParam(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // A missing key returns an empty string, never null, so callers cannot tell an unset key
        // from one stored as empty.
        return sp.getString(key, "");
    }

    public static int getScreenRecordResolution(Context context) {
        // Resolution, direction and sound share one preference file whose name each of these six
        // methods holds in its own local; only the key differs between them.
        String SCREEN_RECORD_RESOLUTION = "LMSA_SCREEN_RECORD_RESOLUTION";
        SharedPreferences sf = context.getSharedPreferences(SCREEN_RECORD_RESOLUTION, Context.MODE_PRIVATE);
        // Defaults when nothing has been saved yet: resolution 3, direction 2, sound 1.
        return sf.getInt("RESOLUTION", 3);
    }


    public static void setScreenRecordResolution(Context context, int screenRecordResolution) {
        String SCREEN_RECORD_RESOLUTION = "LMSA_SCREEN_RECORD_RESOLUTION";
        SharedPreferences sf = context.getSharedPreferences(SCREEN_RECORD_RESOLUTION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt("RESOLUTION", screenRecordResolution);
        editor.commit();
    }

    public static int getScreenRecordDirection(Context context) {
        String SCREEN_RECORD_RESOLUTION = "LMSA_SCREEN_RECORD_RESOLUTION";
        SharedPreferences sf = context.getSharedPreferences(SCREEN_RECORD_RESOLUTION, Context.MODE_PRIVATE);
        return sf.getInt("DIRECTION", 2);
    }


    public static void setScreenRecordDirection(Context context, int screenRecordDirection) {
        String SCREEN_RECORD_RESOLUTION = "LMSA_SCREEN_RECORD_RESOLUTION";
        SharedPreferences sf = context.getSharedPreferences(SCREEN_RECORD_RESOLUTION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt("DIRECTION", screenRecordDirection);
        editor.commit();
    }

    public static int getScreenRecordSound(Context context) {
        String SCREEN_RECORD_RESOLUTION = "LMSA_SCREEN_RECORD_RESOLUTION";
        SharedPreferences sf = context.getSharedPreferences(SCREEN_RECORD_RESOLUTION, Context.MODE_PRIVATE);
        return sf.getInt("SOUND", 1);
    }


    public static void setScreenRecordSound(Context context, int screenRecordSound) {
        String SCREEN_RECORD_RESOLUTION = "LMSA_SCREEN_RECORD_RESOLUTION";
        SharedPreferences sf = context.getSharedPreferences(SCREEN_RECORD_RESOLUTION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putInt("SOUND", screenRecordSound);
        editor.commit();
    }

    public static boolean isSetDeviceHardWareProperties(Context context) {
        String SET_DEVICE_HARD_WARE_PROPERTIES = "SET_DEVICE_HARD_WARE_PROPERTIES";
        SharedPreferences sf = context.getSharedPreferences(SET_DEVICE_HARD_WARE_PROPERTIES, Context.MODE_PRIVATE);
        // False until setSetDeviceHardWareProperties has run once; nothing here writes false to
        // this key, so after that it stays true.
        return sf.getBoolean("is_set_hardware_properties", false);
    }

    public static void setSetDeviceHardWareProperties(Context context) {
        String SET_DEVICE_HARD_WARE_PROPERTIES = "SET_DEVICE_HARD_WARE_PROPERTIES";
        SharedPreferences sf = context.getSharedPreferences(SET_DEVICE_HARD_WARE_PROPERTIES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        // The flag is committed first and each probe below commits on its own, so four separate
        // writes happen in total.
        editor.putBoolean("is_set_hardware_properties", true);
        editor.commit();
        // Records distance, gravity and vibration in that order; each of their getters returns
        // false until its setter has run.
        setDeviceHardWareDistance(context);
        setDeviceHardWareGravity(context);
        setDeviceHardWareVibration(context);
    }

    public static void setDeviceHardWareVibration(Context context) {
        String SET_DEVICE_HARD_WARE_PROPERTIES = "SET_DEVICE_HARD_WARE_PROPERTIES";
        SharedPreferences sf = context.getSharedPreferences(SET_DEVICE_HARD_WARE_PROPERTIES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        // Stores whatever CommonUtil.hasVibration reports at call time, so the cached value
        // reflects the device when this runs, not when it is read.
        editor.putBoolean("hardware_properties_vibration", CommonUtil.hasVibration(context));
        editor.commit();
    }

    public static boolean getDeviceHardWareVibration(Context context) {
        String SET_DEVICE_HARD_WARE_PROPERTIES = "SET_DEVICE_HARD_WARE_PROPERTIES";
        SharedPreferences sf = context.getSharedPreferences(SET_DEVICE_HARD_WARE_PROPERTIES, Context.MODE_PRIVATE);
        return sf.getBoolean("hardware_properties_vibration", false);
    }

    public static void setDeviceHardWareDistance(Context context) {
        String SET_DEVICE_HARD_WARE_PROPERTIES = "SET_DEVICE_HARD_WARE_PROPERTIES";
        SharedPreferences sf = context.getSharedPreferences(SET_DEVICE_HARD_WARE_PROPERTIES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putBoolean("hardware_properties_distance", CommonUtil.hasDistanceSensor(context));
        editor.commit();
    }

    public static boolean getDeviceHardWareDistance(Context context) {
        String SET_DEVICE_HARD_WARE_PROPERTIES = "SET_DEVICE_HARD_WARE_PROPERTIES";
        SharedPreferences sf = context.getSharedPreferences(SET_DEVICE_HARD_WARE_PROPERTIES, Context.MODE_PRIVATE);
        return sf.getBoolean("hardware_properties_distance", false);
    }

    public static void setDeviceHardWareGravity(Context context) {
        String SET_DEVICE_HARD_WARE_PROPERTIES = "SET_DEVICE_HARD_WARE_PROPERTIES";
        SharedPreferences sf = context.getSharedPreferences(SET_DEVICE_HARD_WARE_PROPERTIES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        // Unlike the distance and vibration setters, this stores true without querying any sensor,
        // so getDeviceHardWareGravity returns true once this has run.
        editor.putBoolean("hardware_properties_gravity",true);
        editor.commit();
    }

    public static boolean getDeviceHardWareGravity(Context context) {
        String SET_DEVICE_HARD_WARE_PROPERTIES = "SET_DEVICE_HARD_WARE_PROPERTIES";
        SharedPreferences sf = context.getSharedPreferences(SET_DEVICE_HARD_WARE_PROPERTIES, Context.MODE_PRIVATE);
        return sf.getBoolean("hardware_properties_gravity", false);
    }
}
