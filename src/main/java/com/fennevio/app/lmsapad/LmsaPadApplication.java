/*
 * Prepares process-wide state once at startup. It fixes TaskWorker's orientation to landscape,
 * relaxes the VM StrictMode policy on Android N and later, records the screen size in static
 * fields, and installs the crash handler. The static application reference lets other code reach
 * this instance through getLmsaPadApplication, which returns null before onCreate runs.
 */
package com.fennevio.app.lmsapad;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import com.fennevio.app.lmsalibrary.hardwaredetection.task.TaskWorker;
import com.fennevio.app.lmsapad.utils.CrashHandler;
import com.fennevio.app.lmsalibrary.util.ScreenUtils;

public class LmsaPadApplication extends Application {

    public static LmsaPadApplication application;
    public static int screenWidth, screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();

        TaskWorker.appOrientation = TaskWorker.Orientation.LANDSCAPE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Replace the VM policy with an empty one that detects nothing
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }

        application = this;

        // Measured once at process start; nothing here updates these values on rotation.
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);

        CrashHandler.getInstance().init(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static LmsaPadApplication getLmsaPadApplication() {
        return application;
    }
}
