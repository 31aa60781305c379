/*
 * Process-wide crash logger: init installs the single instance as the default handler while
 * keeping the old one, and each uncaught throwable is logged, then passed along that chain.
 */
package com.fennevio.app.lmsapad.utils;

import android.content.Context;

import com.fennevio.app.lmsalibrary.util.LogUtil;

/**
 * Logs every uncaught exception, then hands it to the handler that was the default before init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mPreviousHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Makes this the default uncaught-exception handler.
     */
    public void init(Context context) {
        // The old default must be read before it is replaced, or it would be lost and the chain
        // broken.
        mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogUtil.e(TAG, "Uncaught exception in thread " + thread.getName() + ": " + throwable);
        // With no earlier default, the throwable is only logged here.
        if (mPreviousHandler != null) {
            mPreviousHandler.uncaughtException(thread, throwable);
        }
    }
}
