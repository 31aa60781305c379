/*
 * Runs a backlight check in which the window brightness rises step by step from 0 to full, and
 * then a Yes/No dialog asks whether the change looked right. A Handler and a Runnable pass control
 * back and forth. backgroundColorIndex is their shared counter, and it picks both the brightness
 * and the delay before the next step. A No answer opens a second dialog that can rerun the
 * sequence or end the test. In onStop the chosen result code goes to a callback object looked up
 * in GlobalObjectContainer under a key from the launching Intent.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.dialog.YesNoDialog;
import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;

public class HwBacklightTestActivity extends BaseActivity {

    public static final String INTENT_INPUT_PARAMS_GLOBAL_TASK_OBJECT_KEY = "com.fennevio.lmsaappclient.hardwaredetection.ui.GlobalTaskObjectKey";


    /**
     * Hold time in ms for each step, indexed by the brightness index, which runs from 10 down to
     * 0. The darkest level (index 10) and the brightest (index 0) each stay 3000 ms, and the nine
     * levels between stay 100 ms each. One pass therefore takes 3000 + 900 + 3000 = 6900 ms before
     * the dialog.
     */
    private static final int COLOR_VIEW_DISPLAY_TIME[] = {3000, 100, 100, 100, 100, 100, 100, 100, 100, 100, 3000};
    private final int CHANGE_BACKGROUND_COLOR = 0x01;
    /**
     * The next step to show, counting down from 10 to 0; reaching END_INDEX ends the pass.
     */
    private volatile int backgroundColorIndex = 10;
    public final int END_INDEX = -1;
    LinearLayout ll_hw_backlight;

    /*----------类的复杂处理-----------*/
    /**
     * 复杂处理:逐级调节屏幕亮度，结束后弹出确认框
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_BACKGROUND_COLOR) {
                // The 3000 ms hold after the index-0 step posts one more message, and that message
                // ends the pass.
                if (backgroundColorIndex == END_INDEX) {
                    // Resetting to 10 lets "Check Again" start a fresh pass from the darkest
                    // level.
                    backgroundColorIndex = 10;
                    mHandler.removeCallbacks(mRunnable);
                    resultConfirm(HwBacklightTestActivity.this);
                } else {
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    // Brightness is 1 - index/10, kept from going below 0: index 10 gives 0.0,
                    // index 7 about 0.3, and index 0 gives 1.0.
                    layoutParams.screenBrightness = Math.max(1.0f - backgroundColorIndex * 0.1f, 0.0f);
                    getWindow().setAttributes(layoutParams);
                    // The delay is read with the current index before the decrement, so the level
                    // just set is held for that index's time.
                    mHandler.postDelayed(mRunnable, COLOR_VIEW_DISPLAY_TIME[backgroundColorIndex]);
                    backgroundColorIndex--;
                }
            }
        }


    };

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(CHANGE_BACKGROUND_COLOR);
        }
    };

    private int mDetectingResult = 0;
    private HwDisplayTestActivity.IFinishedDetecting mIFinishedDetecting = null;

    // 判断用户是否点击
    private boolean userClick = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hw_backlight_activity);

        ll_hw_backlight = findViewById(R.id.ll_hw_backlight);

        // 实现回调
        String taskObjId = getIntent().getStringExtra(INTENT_INPUT_PARAMS_GLOBAL_TASK_OBJECT_KEY);
        // The callback is stored under the Intent's key; if none is found, onStop reports nothing.
        mIFinishedDetecting = (HwDisplayTestActivity.IFinishedDetecting) GlobalObjectContainer.getInstance().get(taskObjId);

        // Starts the first step on the main thread's queue; mRunnable only forwards a message to
        // handleMessage.
        mHandler.postDelayed(mRunnable, 0);
        userClick = false;

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports only after a final answer: 2 after Yes, 1 after "Close" or closing the "check
        // again" dialog, 0 after closing the first question.
        if (mIFinishedDetecting != null && userClick) {
            mIFinishedDetecting.onFinish(mDetectingResult);
        }
    }

    /*初始化Dialog*/
    private void resultConfirm(final Context context) {
        try {
            YesNoDialog dialog = new YesNoDialog(context, "Backlight Inspection:", "Did you see the screen brightness change without backlight bleeding or other screen imperfection?");
            dialog.setEventCallback(new YesNoDialog.IEventCallback() {
                @Override
                public void onYes() {
                    userClick = true;
                    // finish() only schedules closing, so the result set after it is in place by
                    // the time onStop reads it.
                    finish();
                    mDetectingResult = 2;
                }

                @Override
                public void onNo() {
                    // No does not end the test; the second dialog decides the result.
                    detectAgainConfirm(context);
                }

                @Override
                public void onClose() {
                    userClick = true;
                    finish();
                    mDetectingResult = 0;
                }
            });
            dialog.show();
        } catch (Exception e) {

        }
    }
    /*返回键监听*/
    @Override
    public void onBackPressed() {
    }

    private void detectAgainConfirm(final Context context) {
        YesNoDialog dialog = new YesNoDialog(context, "Backlight Inspection:", "You may have a problem with the backlight. Would you like to check again?");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog.setTipTitleTextColor(context.getColor(R.color.color_ff4081));
        } else {
            dialog.setTipTitleTextColor(context.getResources().getColor(R.color.color_ff4081));
        }
        dialog.setNoBtnText("Close");
        dialog.setYesBtnText("Check Again");
        dialog.setEventCallback(new YesNoDialog.IEventCallback() {
            @Override
            public void onYes() {
                // Reruns the whole sequence from index 10, which the handler restored when the
                // last pass ended, so the first question appears again afterwards.
                mHandler.postDelayed(mRunnable, 0);
            }

            @Override
            public void onNo() {
                userClick = true;
                finish();
                mDetectingResult = 1;
            }

            @Override
            public void onClose() {
                userClick = true;
                finish();
                mDetectingResult = 1;
            }
        });
        dialog.show();
    }

    public interface IFinishedDetecting {
        void onFinish(int result);
    }
}
