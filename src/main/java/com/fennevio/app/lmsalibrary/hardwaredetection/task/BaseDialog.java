/*
 * Base for the library's dialogs, hiding the navigation bar of the dialog window when TaskWorker
 * reports landscape orientation; subclasses get this only by calling super.onCreate, as OkDialog
 * and HwPrepareDialog do.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fennevio.app.lmsalibrary.util.ScreenUtils;

public class BaseDialog extends Dialog {
    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked on each creation, so the current TaskWorker.appOrientation value decides.
        if (TaskWorker.appOrientation == TaskWorker.Orientation.LANDSCAPE) {
            ScreenUtils.hideNavigationBarForDialog(getWindow().getDecorView());
        }
    }
}
