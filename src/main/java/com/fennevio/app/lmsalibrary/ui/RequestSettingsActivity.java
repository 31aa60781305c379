/*
 * Opens a system settings screen for a caller and reports the outcome. The caller passes an intent
 * action string and the key of an IRequestSettingResultCallBack stored in GlobalObjectContainer.
 * onCreate fetches the callback with get and starts the action for a result. onActivityResult
 * closes the activity without a transition animation and then hands resultCode and data to the
 * callback.
 */
package com.fennevio.app.lmsalibrary.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;

public class RequestSettingsActivity extends AppCompatActivity {
    /**
     * 通过intent传递全局拉起的Setting使用的Intent对象的key
     */
    public static final String INTENT_INPUT_PARAMS_REQUEST_SETTING_KEY = "com.fennevio.lmsaappclient.hardwaredetection.ui.settingKey";
    /**
     * 通过intent传递全局拉起的setting结果回调对象的全局key
     */
    public static final String INTENT_INPUT_PARAMS_GLOBAL_REQUEST_SETTING_CALLBACK_KEY = "com.fennevio.lmsaappclient.hardwaredetection.ui.setting_callback";
    public static final int SETTING_REQUEST_CODE = 1;
    /**
     * 全局setting开启结果的回调函数
     */
    private IRequestSettingResultCallBack mIRequestSettingResultCallBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // With no intent, the activity neither launches anything nor finishes itself.
        if (intent != null) {
            String settingCallBackKey = intent.getStringExtra(INTENT_INPUT_PARAMS_GLOBAL_REQUEST_SETTING_CALLBACK_KEY);
            if (settingCallBackKey != null) {
                mIRequestSettingResultCallBack = (IRequestSettingResultCallBack) GlobalObjectContainer.getInstance().get(settingCallBackKey);
            }
            String settingKey = intent.getStringExtra(INTENT_INPUT_PARAMS_REQUEST_SETTING_KEY);
            if (settingKey != null) {
                // The extra is used as an intent action, for example a Settings ACTION_ constant.
                // Without it there is nothing to open, so the activity closes at once and the
                // callback is never called.
                Intent settingIntent = new Intent(settingKey);
                ActivityCompat.startActivityForResult(this, settingIntent, SETTING_REQUEST_CODE, null);
            } else {
                finishSelf();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finishSelf();
        if (mIRequestSettingResultCallBack != null) {
            mIRequestSettingResultCallBack.onRequestSettingsResult(resultCode, data);
        }
    }

    private void finishSelf() {
        finish();
        // Zero animations make the close instant.
        overridePendingTransition(0, 0);
    }

    /**
     * 拉起setting后的结果的回调函数
     */
    public interface IRequestSettingResultCallBack {
        void onRequestSettingsResult(int resultCode, Intent data);
    }
}
