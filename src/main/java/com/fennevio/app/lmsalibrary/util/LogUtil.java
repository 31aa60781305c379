package com.fennevio.app.lmsalibrary.util;

import android.util.Log;

/**
 * 打印Log日志的工具类
 */
public class LogUtil {

    private static final String TAG = "Lmsaapp_Log" ;

    /**
     * Defaults to false, so every method except e(tag, msg) stays silent until this is set.
     */
    public static boolean isDebug ;

    /**
     * 不能被实例化
     */
    private LogUtil() {
        // Throwing here blocks reflective instantiation as well.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * @param msg 提示的消息
     */
    public static void i(String msg) {
        if (isDebug)
            Log.i(TAG, msg);
    }

    /**
     * @param msg 提示的消息
     */
    public static void d(String msg) {
        // Debug messages are logged at error level under the fixed tag.
        if (isDebug)
            Log.e(TAG, msg);
    }

    /**
     * @param msg 提示的消息
     */
    public static void e(String msg) {
        if (isDebug)
            Log.e(TAG, msg);
    }

    public static void v(String msg) {
        if (isDebug)
            Log.v(TAG, msg);
    }

    /**
     * @param tag 标签
     * @param msg 提示的消息
     */
    public static void i(String tag, String msg) {
        // The tag argument is only prefixed to the message. Every line is logged under TAG.
        if (isDebug)
            Log.i(TAG, tag + "---" + msg);
    }

    /**
     * @param tag 标签
     * @param msg 提示的消息
     */
    public static void d(String tag, String msg) {
        if (isDebug)
            Log.e(TAG, tag + "---" + msg);
    }

    /**
     * @param tag 标签
     * @param msg 提示的消息
     */
    public static void e(String tag, String msg) {
        // Logs whether or not isDebug is set.
        Log.e(TAG, tag + "---" + msg);
    }

    /**
     * @param tag 标签
     * @param msg 提示的消息
     */
    public static void v(String tag, String msg) {
        if (isDebug)
            Log.v(TAG, tag + "---" + msg);
    }

}
