/*
 * Runs a hardware detection task and shows its progress in a list. The TaskWorker is taken from
 * GlobalObjectContainer under a key from the intent, in onCreate and onNewIntent; the activity
 * observes it and forwards each status event to OneKeyDetectionAdapter, and scrolls the list when
 * the adapter asks. Detection starts after a version-dependent permission check, and the worker's
 * completion callback hands the results to HwResultUtil for saving. The window is kept full screen
 * and landscape, with a fixed font scale and a hidden navigation bar.
 */
package com.fennevio.app.lmsapad.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennevio.app.lmsalibrary.hardwaredetection.bean.HwResultBean;
import com.fennevio.app.lmsalibrary.hardwaredetection.task.HwDetectTaskStatusChangedEventArgs;
import com.fennevio.app.lmsalibrary.hardwaredetection.task.TaskWorker;
import com.fennevio.app.lmsalibrary.permission.IRequestPermissionsResultCallBack;
import com.fennevio.app.lmsalibrary.permission.PermissionWrapper;
import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;
import com.fennevio.app.lmsalibrary.util.HwResultUtil;
import com.fennevio.app.lmsalibrary.util.ScreenUtils;
import com.fennevio.app.lmsalibrary.util.TimeUtil;
import com.fennevio.app.lmsapad.R;
import com.fennevio.app.lmsapad.adapter.OneKeyDetectionAdapter;
import com.fennevio.app.lmsalibrary.util.LogUtil;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class OneKeyDetectionActivity extends AppCompatActivity implements Observer, OneKeyDetectionAdapter.RollToItemCallback {
    private static final String TAG = "OneKeyDetectionActivity";

    /**
     * String extra holding the key under which the caller stored the TaskWorker in
     * GlobalObjectContainer; handleStartupParams reads it.
     */
    public static final String INTENT_INPUT_PARAMS_TASK_WORKER_INSTANCE_KEY = "com.fennevio.lmsaappclient.hardwaredetection.ui.taskWorkerInstanceKey";
    public static final String INTENT_INPUT_PARAMS_TASK_STARTUP_PARAMS = "com.fennevio.lmsaappclient.hardwaredetection.ui.taskStartupParams";
    public static final String INTENT_INPUT_PARAMS_TASK_ITEM_CONFIG_LIST = "com.fennevio.lmsaappclient.hardwaredetection.ui.taskIdList";

    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.imv_back)
    ImageView imv_back;
    @BindView(R.id.ll_one_key_detection_dialog)
    LinearLayout ll_one_key_detection_dialog;

    OneKeyDetectionAdapter mOneKeyDetectionAdapter;
    private TaskWorker mTaskWorker;
    /**
     * Static, so one value is shared by every instance; startDetecting sets it and
     * saveDetectResult passes it on as the run's start time.
     */
    public static String startTime = "";
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Layout and view binding happen before super.onCreate, so listview and imv_back are
        // already assigned when handleStartupParams uses them.
        setContentView(R.layout.dialog_one_key_detection);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        mContext = this;
        handleStartupParams();
        LogUtil.i("lmsa", "onCreate ");
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Called here because applyOverrideConfiguration only takes effect if applied before the
        // activity first loads its resources.
        overrideFontScale(newBase);
    }

    private void overrideFontScale(Context context) {
        if (context == null) {
            return;
        }
        final Configuration configuration = context.getResources().getConfiguration();
        // 字体大小不随系统的字体大小改变而改变
        configuration.fontScale = 1.0f;
        applyOverrideConfiguration(configuration);
    }

    /**
     * Lets content draw under a transparent status bar on Lollipop and later; on KitKat it only
     * marks the status bar translucent, and on older versions it does nothing.
     */
    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(attributes);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so handleStartupParams reads the new
        // extras rather than the launching ones.
        setIntent(intent);
        handleStartupParams();
        LogUtil.i("lmsa", "onNewIntent ");
    }

    private void handleStartupParams() {
        String taskWorkerInstanceKey = getIntent().getStringExtra(INTENT_INPUT_PARAMS_TASK_WORKER_INSTANCE_KEY);
        mTaskWorker = (TaskWorker) GlobalObjectContainer.getInstance().take(taskWorkerInstanceKey);

        // If no worker comes back, the list is left as is; the permission flow below still runs,
        // but startDetecting then does nothing.
        if (mTaskWorker != null) {
            mTaskWorker.addObserver(this);

            mTaskWorker.setDetectingCompletedCallback(new TaskWorker.IDetectingCompletedCallback() {
                @Override
                public void onDetectingCompleted(List<HwResultBean> hwResultList) {
                    // Reads the mTaskWorker field when the callback fires, so the task id comes
                    // from whichever worker the field holds at that moment.
                    saveDetectResult(mTaskWorker.getTaskId(), hwResultList);
                }
            });

            // A new adapter is built from the worker's item configuration on every call, so
            // onNewIntent resets the list to the new task.
            mOneKeyDetectionAdapter = new OneKeyDetectionAdapter(mContext, mTaskWorker.getDetectItemConfig());
            mOneKeyDetectionAdapter.setmRollToItemCallback(this);
            listview.setAdapter(mOneKeyDetectionAdapter);
            listview.setVisibility(View.VISIBLE);
        }

        PermissionWrapper permissionWrapper = new PermissionWrapper();
        String[] needPermissions;

        // Android 13 and later ask only for coarse location; 11 to 12 add the storage permissions
        // and MANAGE_EXTERNAL_STORAGE; older versions ask only for storage read and write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            needPermissions = permissionWrapper.checkPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION
            });
        } else if (Build.VERSION_CODES.TIRAMISU > Build.VERSION.SDK_INT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            needPermissions = permissionWrapper.checkPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE
            });
        } else {
            needPermissions = permissionWrapper.checkPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            });
        }

        // An empty array means nothing needs requesting, so detection starts at once; otherwise it
        // starts from the request callback.
        if (needPermissions.length != 0) {
            LogUtil.i("lmsa", "lack READ_EXTERNAL_STORAGE ");
            permissionWrapper.requestPermissions(this, needPermissions, new IRequestPermissionsResultCallBack() {
                @Override
                public void onRequestPermissionsResult(String[] permissions, int[] grantedResults) {
                    // Detection starts whatever grantedResults holds, so a denied permission does
                    // not stop it.
                    startDetecting();
                }
            });
        } else {
            LogUtil.i("lmsa", "no lack READ_EXTERNAL_STORAGE ");
            startDetecting();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keep the screen in landscape orientation
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTaskWorker != null) {
            // Removing the observer stops the worker from calling update on an activity that is
            // being destroyed.
            mTaskWorker.deleteObserver(this);
        }
        LogUtil.i("lmsa", "onDestroy");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.i("lmsa", "onWindowFocusChanged");
        // Re-applied on every focus change, gained or lost, since hasFocus is not checked.
        ScreenUtils.hideNavigationBar(this);
    }

    public void startDetecting() {
        // Set even when the worker is null or its precondition check fails, so it marks the latest
        // attempt.
        startTime = TimeUtil.getCurrentTimeIso9601();
        if (mTaskWorker != null) {
            if (mTaskWorker.preconditionCheck(this)) {
                mTaskWorker.doProcess(this);
            }
        }
    }

    private void saveDetectResult(String taskId, List<HwResultBean> hwResultBeanList) {
        try {
            // Any exception while saving is logged and swallowed, so a failed save does not end
            // the activity.
            HwResultUtil.saveResultList(taskId, hwResultBeanList, startTime, this, false, false);
        } catch (Exception e) {
            LogUtil.e("lmsa", "Save hw detecting report throw exception:" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void update(Observable o, Object object) {
        // The cast assumes every notification carries HwDetectTaskStatusChangedEventArgs; any
        // other argument throws ClassCastException here.
        HwDetectTaskStatusChangedEventArgs eventArgs = (HwDetectTaskStatusChangedEventArgs) object;
        LogUtil.d("lmsa", "onekeyactivity:" + eventArgs.getTaskId() + "result:" + eventArgs.getDetectResult());
        OneKeyDetectionAdapter adapter = (OneKeyDetectionAdapter) listview.getAdapter();
        adapter.update(eventArgs);
    }

    @Override
    public void rollToItem(int index) {
        // Called by the adapter through RollToItemCallback to bring the given row into view with
        // an animated scroll.
        listview.smoothScrollToPosition(index);
    }
}
