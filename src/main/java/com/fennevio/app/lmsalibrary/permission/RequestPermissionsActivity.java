/*
 * Runs one runtime permission request in its own activity, so it can be started from any Context.
 * newIntent packs the ids into the intent and parks the callback in GlobalObjectContainer under a
 * random UUID, since the callback object cannot travel as an extra. onCreate reads both back and
 * asks the system. onRequestPermissionsResult then reports at once or first shows a dialog
 * offering the app's settings page. callCallbackMethodAndFinishSelf is the single exit: it
 * finishes the activity and clears the callback after calling it, so the later empty-array calls
 * from onStop or onDestroy reach the caller only when no result was delivered.
 */
package com.fennevio.app.lmsalibrary.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;
import com.fennevio.app.lmsalibrary.util.StringUtil;

import java.util.UUID;

public class RequestPermissionsActivity extends AppCompatActivity {
    private static final String EXTRA_DATA_KEY_PERMISSIONS =
            "com.fennevio.app.lmsalibrary.permission_" +
                    "EXTRA_DATA_KEY_PERMISSIONS";
    private static final String EXTRA_DATA_KEY_PERMISSIONS_RESULT_CALLBACK_KEY =
            "com.fennevio.app.lmsalibrary.permission_" +
                    "EXTRA_DATA_KEY_PERMISSION_RESULT_CALLBACK_KEY";
    private static final String EXTRA_DATA_KEY_PERMISSIONS_GRANT_RESULTS =
            "com.fennevio.app.lmsalibrary.permission_" +
                    "EXTRA_DATA_KEY_PERMISSIONS_GRANT_RESULTS";

    private static final int PERMISSION_REQUEST_CODE = 2;

    private String[] mPermissions = null;
    private IRequestPermissionsResultCallBack mRequestPermissionsResultCallBack = null;

    public static Intent newIntent(Context context,String[] permissions,
                                   IRequestPermissionsResultCallBack callBack){
        Intent intent = new Intent(context,RequestPermissionsActivity.class);
        // NEW_TASK is needed when the context passed in is not an activity, such as a service or
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_DATA_KEY_PERMISSIONS,permissions);
        // With a null callback no key is stored, so the activity later finds none and the result
        // goes to nobody.
        if (callBack != null) {
            String uuid = UUID.randomUUID().toString();//新产生的随机数
            GlobalObjectContainer.getInstance().register(uuid, callBack);
            //key:value;
            intent.putExtra(EXTRA_DATA_KEY_PERMISSIONS_RESULT_CALLBACK_KEY, uuid);
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before any content is set, as requestWindowFeature requires, so the request
        // screen has no title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (savedInstanceState != null) {//保存的实例不为空时，恢复该实例
            loadSavedInstanceState(savedInstanceState);
        }else{//为空时，重新设置变量
            loadRequestIntent(getIntent());
        }

        // A missing ids extra ends the activity at once with empty results rather than asking the
        // system for nothing.
        if (mPermissions == null){
            callCallbackMethodAndFinishSelf(new String[0],new int[0]);
        }else{
            //sdk>=23进行权限请求
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//请求权限
                this.requestPermissions(mPermissions, PERMISSION_REQUEST_CODE);
            }else{//低版本在安装时已授予权限
                // Below API 23 permissions are granted at install, so every requested id is
                // reported as PERMISSION_GRANTED without asking; for three ids the callback gets
                // three GRANTED codes.
                int []mResults = new int[mPermissions.length];
                for (int i = 0; i < mResults.length; i++) {
                    mResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                callCallbackMethodAndFinishSelf(mPermissions, mResults);
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Fields are only replaced when the bundle holds values, read under the same keys as the
     * intent extras.
     */
    private void loadSavedInstanceState(Bundle savedInstanceState){
        String[] permissions = savedInstanceState.getStringArray(EXTRA_DATA_KEY_PERMISSIONS);
        if (permissions != null) {
            mPermissions = permissions;
        }

        // The callback is fetched from GlobalObjectContainer by the stored key and cast back to
        // IRequestPermissionsResultCallBack; an empty or absent key leaves the field null.
        String callbackKey = savedInstanceState.getString(EXTRA_DATA_KEY_PERMISSIONS_RESULT_CALLBACK_KEY);
        if (!StringUtil.isEmpty(callbackKey)) {
            mRequestPermissionsResultCallBack = (IRequestPermissionsResultCallBack) GlobalObjectContainer
                    .getInstance().take(callbackKey);
        }
    }

    private void loadRequestIntent(Intent intent){
        mPermissions = intent.getStringArrayExtra(EXTRA_DATA_KEY_PERMISSIONS);
        String callbackKey = intent.getStringExtra(EXTRA_DATA_KEY_PERMISSIONS_RESULT_CALLBACK_KEY);
        if (!StringUtil.isEmpty(callbackKey)) {
            mRequestPermissionsResultCallBack = (IRequestPermissionsResultCallBack) GlobalObjectContainer
                    .getInstance().take(callbackKey);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored and the activity stays open.
        if (PERMISSION_REQUEST_CODE == requestCode) {
            for (int i = 0; i < permissions.length; i++) {
                // The dialog is shown only for a denial where no rationale should be shown. The
                // return limits it to one dialog per result; its buttons then hand back the result
                // and finish.
                if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        new AlertDialog.Builder(RequestPermissionsActivity.this)
                                .setCancelable(false)
                                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        callCallbackMethodAndFinishSelf(permissions, grantResults);
                                    }
                                })
                                .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.fromParts("package", RequestPermissionsActivity.this.getApplicationContext().getPackageName(), null));
                                        RequestPermissionsActivity.this.startActivity(intent);
                                        dialog.dismiss();
                                        callCallbackMethodAndFinishSelf(permissions, grantResults);
                                    }
                                })
                                .show();

                        return;//一次循环只出现一次
                    }
                }
            }
            // Reached when no id was denied or every denied id may still show a rationale; for
            // CAMERA granted and LOCATION denied with rationale, the results go straight back.
            this.callCallbackMethodAndFinishSelf(permissions, grantResults);
        }
    }

    private void callCallbackMethodAndFinishSelf(@NonNull String[] permissions, @NonNull int[] grantResults){
        // Finishing comes first, so the activity closes even when no callback is set.
        RequestPermissionsActivity.this.finish();//关闭即销毁该活动

        //回调方法
        IRequestPermissionsResultCallBack callback = mRequestPermissionsResultCallBack;
        if (callback != null) {
            callback.onRequestPermissionsResult(permissions, grantResults);
            // Clearing the field makes the callback fire at most once for this activity, whichever
            // of the result, a dialog button, onStop or onDestroy gets here first.
            mRequestPermissionsResultCallBack = null;
        }
    }


    protected void onStop() {
        super.onStop();

        // If the activity is finishing before a result arrives, the callback receives empty
        // arrays. One only stopped (another app in front) still waits for the real result.
        if (isFinishing()) {
            callCallbackMethodAndFinishSelf(new String[0], new int[0]);
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        // Last chance to report: if nothing has called back yet, the caller gets empty arrays
        // instead of never hearing back.
        callCallbackMethodAndFinishSelf(new String[0], new int[0]);
    }
}
