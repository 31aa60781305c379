/*
 * Gives code that needs an activity a title-less activity to work from. Callers store an
 * IOnCreateCallback and an IOnActivityResultCallback in GlobalObjectContainer and pass their keys
 * as string extras. onCreate fetches both with take, and onStart hands this activity and its
 * launching intent to the create callback once. When an activity started from here returns,
 * onActivityResult forwards the result and finishes. The remaining lifecycle methods only log.
 */
package com.fennevio.app.lmsalibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;
import com.fennevio.app.lmsalibrary.util.LogUtil;

public class MaskLayerActivity extends AppCompatActivity {
    /**
     * 其他第三方apk打开activity时传递的IOnCreateCallback的唯一标识符的key
     */
    public static final String ON_CREATE_CALLBACK_KEY = "OnCreateCallback";
    /**
     * mask layer activity开启其他第三方apk拉起的activity唯一标识符
     */
    public static final String ON_ACTIVITY_RESULT_KEY = "onActivityResultCallback";
    /**
     * Request code offered to callbacks that start an activity from this one; onActivityResult
     * does not check it and forwards every result.
     */
    public static final int ACTIVITY_REQUEST_CODE = 1;
    IOnCreateCallback createCallback = null;
    IOnActivityResultCallback resultCallback = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        String createCallbackKey = intent.getStringExtra(ON_CREATE_CALLBACK_KEY);
        // Each cast requires the stored object to implement the matching interface, otherwise a
        // ClassCastException ends onCreate.
        createCallback = (IOnCreateCallback) GlobalObjectContainer.getInstance().take(createCallbackKey);
        String resultCallbackKey = intent.getStringExtra(ON_ACTIVITY_RESULT_KEY);
        resultCallback = (IOnActivityResultCallback) GlobalObjectContainer.getInstance().take(resultCallbackKey);
    }

    @Override
    protected void onStart() {
        // This runs on every start, including the return from an activity it launched, so
        // createCallback is cleared after it fires once.
        super.onStart();
        if (createCallback != null) {
            createCallback.onActivityCreate(this, getIntent());
            createCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a result callback the result is dropped, and the activity finishes either way,
        // so each launch handles one returned result.
        if (resultCallback!=null) {
            resultCallback.onActivityResult(requestCode,resultCode,data);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("fileService", "Mask layer activity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("fileService", "Mask layer activity onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d("fileService", "Mask layer activity onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("fileService", "Mask layer activity onDestroy");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.d("fileService", "Mask layer activity onRestart");

    }

    public interface IOnCreateCallback {
        void onActivityCreate(MaskLayerActivity activity, Intent intent);
    }
    public interface IOnActivityResultCallback{
        void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
    }
}
