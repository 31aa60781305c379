/*
 * Runs a full-screen colour sequence driven by a main-thread Handler and a Runnable that only
 * sends a message. Each message paints the current colour, schedules the next message after that
 * colour's hold time, and advances backgroundColorIndex. When the index reaches END_INDEX, the
 * question dialog opens. Each final answer sets userClick and mDetectingResult and calls finish,
 * and onStop then passes the result to the IFinishedDetecting looked up in GlobalObjectContainer.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.dialog.YesNoDialog;
import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;

/**
 * Fills the screen with red, green and blue in turn, then asks whether the colours showed
 * correctly. The answer goes back through the IFinishedDetecting registered under the intent's key.
 */
public class HwDisplayTestActivity extends BaseActivity {

    /**
     * Names the intent extra that holds the GlobalObjectContainer key; HwMultiTouchActivity uses
     * the same string.
     */
    public static final String INTENT_INPUT_PARAMS_GLOBAL_TASK_OBJECT_KEY = "com.fennevio.lmsaappclient.hardwaredetection.ui.GlobalTaskObjectKey";

    private static final int COLOR_VIEW_BACKGROUND[] = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * Hold time in ms for each colour, indexed like COLOR_VIEW_BACKGROUND.
     */
    private static final int COLOR_VIEW_DISPLAY_TIME[] = {2000, 2000, 2000};
    /**
     * The only message code handled; messages with any other what value are ignored.
     */
    private final int CHANGE_BACKGROUND_COLOR = 0x01;
    /**
     * Counts up from 0 (red) to 2 (blue). It is reset to 0 after each run so a retry replays all
     * three colours.
     */
    private volatile int backgroundColorIndex = 0;
    /**
     * The index reaches this only after the last colour has been shown and held for its time.
     */
    public final int END_INDEX = COLOR_VIEW_BACKGROUND.length;
    LinearLayout ll_hw_display;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_BACKGROUND_COLOR) {
                // All colours shown: reset for a possible "Check Again", drop any pending step
                // and ask the user.
                if (backgroundColorIndex == END_INDEX) {
                    backgroundColorIndex = 0;
                    mHandler.removeCallbacks(mRunnable);
                    resultConfirm(HwDisplayTestActivity.this);
                } else {
                    // Trace: index 0 paints red, posts the next step 2000 ms later, and becomes 1.
                    // After blue the index is 3, so the step 2000 ms later meets END_INDEX and
                    // asks the question.
                    ll_hw_display.setBackgroundColor(COLOR_VIEW_BACKGROUND[backgroundColorIndex]);
                    mHandler.postDelayed(mRunnable, COLOR_VIEW_DISPLAY_TIME[backgroundColorIndex]);
                    backgroundColorIndex++;
                }
            }
        }
    };

    /**
     * A single shared instance, so removeCallbacks(mRunnable) cancels any pending step by
     * identity.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(CHANGE_BACKGROUND_COLOR);
        }
    };

    private int mDetectingResult = 0;
    /**
     * Stays null if the container yields nothing for the key; onStop then reports nothing.
     */
    private IFinishedDetecting mIFinishedDetecting = null;

    // Set once the user has given a final answer; only then does onStop report.
    private boolean userClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hw_display_activity);

        ll_hw_display = findViewById(R.id.ll_hw_display);

        String taskObjId = getIntent().getStringExtra(INTENT_INPUT_PARAMS_GLOBAL_TASK_OBJECT_KEY);
        // The object stored under this key must implement IFinishedDetecting, or the cast throws.
        mIFinishedDetecting = (IFinishedDetecting) GlobalObjectContainer.getInstance().get(taskObjId);

        // Starts the sequence at once; each step then posts the next one.
        mHandler.postDelayed(mRunnable, 0);
        userClick = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports only after a final answer: 2 after Yes, 1 after "Close" in the retry dialog,
        // 0 when the question was closed unanswered.
        if (mIFinishedDetecting != null && userClick) {
            mIFinishedDetecting.onFinish(mDetectingResult);
        }
    }

    private void resultConfirm(final Context context) {
        // A failure while building or showing the dialog is only printed; the sequence does not
        // restart and no result is reported.
        try {
            YesNoDialog dialog = new YesNoDialog(context, "Display Inspection:", "Did the screen display red, green and blue in turn without dead pixels or other screen imperfection?");
            dialog.setEventCallback(new YesNoDialog.IEventCallback() {
                @Override
                public void onYes() {
                    userClick = true;
                    // finish() only schedules the stop, so the result set after it is in place
                    // when onStop reads it.
                    finish();
                    mDetectingResult = 2;
                }

                @Override
                public void onNo() {
                    // No sets no result yet; the retry dialog decides it.
                    detectAgainConfirm(context);
                }

                @Override
                public void onClose() {
                    // Back is disabled on this screen, so closing the question leaves it.
                    userClick = true;
                    finish();
                    mDetectingResult = 0;
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignoring Back keeps the colour sequence from being cut short.
     */
    @Override
    public void onBackPressed() {
    }

    private void detectAgainConfirm(final Context context) {
        YesNoDialog dialog = new YesNoDialog(context, "Display Inspection:", "You may have a problem with the display. Would you like to check again?");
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
                // The index is already back at 0, so this replays all three colours.
                mHandler.postDelayed(mRunnable, 0);
            }

            @Override
            public void onNo() {
                // Both Close and the close icon report 1 here, whereas the question dialog's close
                // icon reports 0.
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

    /**
     * Implementors receive 2 after Yes, 1 after "Close" in the retry dialog, or 0 when the
     * question was closed unanswered. Also used by the backlight test.
     */
    public interface IFinishedDetecting {
        void onFinish(int result);
    }
}
