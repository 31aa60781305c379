/*
 * Base for one hardware check. Subclasses implement executeTask to show their own dialogs, then
 * call setDetectResult and finishTask when the user answers. startTask stamps the shared start
 * time, sets status 0, logs a Firebase start event, notifies the listener and runs executeTask.
 * finishTask sets status 2, notifies the listener again and logs a finish event whose content type
 * carries the result. finishTask uses the analytics instance obtained in startTask, so it must
 * follow a startTask call on the same object.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fennevio.app.lmsalibrary.permission.IRequestPermissionsResultCallBack;
import com.fennevio.app.lmsalibrary.permission.PermissionWrapper;
import com.fennevio.app.lmsalibrary.ui.RequestSettingsActivity;
import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;
import com.fennevio.app.lmsalibrary.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class HwBaseTask {
    private String mTaskTitle;
    private String mTaskId;
    private int mDetectResult;
    private int mDetectTaskStatus;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Stored and returned only; no method here moves on to the next task.
     */
    private HwBaseTask mNextTask;
    private boolean mIsCancelled = false;
    private IEventCallback mIEventCallback = null;
    /**
     * Static, so all tasks share one value; each startTask overwrites it with the current time.
     */
    public static String startTime;

    public HwBaseTask(String taskId) {
        mTaskId = taskId;
    }

    public String getTaskTitle() {
        return mTaskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        mTaskTitle = taskTitle;
    }

    public String getTaskId() {
        return mTaskId;
    }


    public int getDetectResult() {
        return mDetectResult;
    }

    public void setDetectResult(int detectResult) {
        this.mDetectResult = detectResult;
    }

    public int getDetectTaskStatus() {
        return mDetectTaskStatus;
    }

    public void setDetectTaskStatus(int detectTaskStatus) {
        mDetectTaskStatus = detectTaskStatus;
    }

    public HwBaseTask getNextTask() {
        return mNextTask;
    }

    public void setNextTask(HwBaseTask nextTask) {
        mNextTask = nextTask;
    }

    protected abstract void executeTask(FragmentActivity context);

    /**
     * Returns true when nothing is denied, including when the list is null or empty. Otherwise it
     * starts a request for just the denied permissions and returns false, leaving the outcome to
     * the callback.
     */
    protected boolean checkAndRequestPermissions(FragmentActivity context, ArrayList<String> permissionArray, IRequestPermissionsResultCallBack callback) {
        List<String> permissionOfReject = checkPermissions(context, permissionArray);
        if (permissionOfReject != null) {
            requestPermissions(context, permissionOfReject, callback);
            return false;
        }

        return true;
    }

    /**
     * Returns null rather than an empty list when nothing is denied, because the list is created
     * only on the first denial. For example, with two permissions where only the second is denied,
     * the result is a one-item list holding the second.
     */
    protected List<String> checkPermissions(FragmentActivity context, List<String> permissionArray) {
        List<String> permissionOfReject = null;
        Context appContext = context.getApplicationContext();

        if (permissionArray != null && permissionArray.size() != 0) {
            for (String permission : permissionArray) {
                if (ContextCompat.checkSelfPermission(appContext, permission) != PackageManager.PERMISSION_GRANTED) {
                    if (permissionOfReject == null) {
                        permissionOfReject = new ArrayList<String>();
                    }

                    permissionOfReject.add(permission);
                }
            }
        }

        return permissionOfReject;
    }


    protected void requestPermissions(FragmentActivity context, List<String> permissions, IRequestPermissionsResultCallBack resultCallBack) {
        new PermissionWrapper().requestPermissions(context, permissions.toArray(new String[0]), resultCallBack);
    }

    protected void requestSetting(FragmentActivity context, String settingKey, RequestSettingsActivity.IRequestSettingResultCallBack callback) {
        Intent intent = new Intent(context, RequestSettingsActivity.class);
        // The callback is kept in the global container under a fresh random id, and only that id
        // string travels as an intent extra, along with the setting key.
        String callbackId = UUID.randomUUID().toString();
        GlobalObjectContainer.getInstance().register(callbackId, callback);
        intent.putExtra("com.fennevio.lmsaappclient.hardwaredetection.ui.setting_callback", callbackId);
        intent.putExtra("com.fennevio.lmsaappclient.hardwaredetection.ui.settingKey", settingKey);
        context.startActivity(intent);
    }

    public void setEventCallback(IEventCallback eventCallback) {
        mIEventCallback = eventCallback;
    }

    /**
     * Also serves as the restart path for retry dialogs. mDetectResult is not reset here, so a
     * rerun starts out carrying the previous result.
     */
    public void startTask(FragmentActivity context) {
        startTime = TimeUtil.getCurrentTimeIso9601();
        mDetectTaskStatus = 0;
        // Kept in a field because finishTask reuses it; until startTask has run, the field is
        // null.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getTaskId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getTaskTitle());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "detection_start");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        // The listener hears status 0 before executeTask shows any dialog.
        fireStatusChangedEvent();
        executeTask(context);
    }

    public void finishTask(FragmentActivity context) {
        // Status moves to 2 and the listener is told before analytics is logged. With result 2,
        // the logged content type is "detection_finish2".
        mDetectTaskStatus = 2;
        fireStatusChangedEvent();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getTaskId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getTaskTitle());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "detection_finish" + getDetectResult());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The snapshot of id, status and result is built only when a listener is set; otherwise status
     * changes go unreported.
     */
    private void fireStatusChangedEvent() {
        if (mIEventCallback != null) {
            HwDetectTaskStatusChangedEventArgs eventArgs = new HwDetectTaskStatusChangedEventArgs();
            eventArgs.setTaskId(getTaskId());
            eventArgs.setTaskStatus(getDetectTaskStatus());
            eventArgs.setDetectResult(getDetectResult());
            mIEventCallback.onTaskStatusChanged(this, eventArgs);
        }
    }

    public void cancelTask() {
        mIsCancelled = true;
    }

    /**
     * Called at start and at finish, with the task itself as sender.
     */
    public interface IEventCallback {
        void onTaskStatusChanged(HwBaseTask sender, HwDetectTaskStatusChangedEventArgs eventArgs);
    }
}
