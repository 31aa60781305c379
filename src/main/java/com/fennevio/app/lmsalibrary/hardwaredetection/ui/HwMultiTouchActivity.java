/*
 * Hosts a full-screen MultiTouchView, added in code beneath the Return button. Return and Back
 * both open the question dialog. Yes, or Close in the retry dialog, sets userClick and
 * mDetectingResult and calls finish; onStop then hands the result to the IFinishedDetecting found
 * in GlobalObjectContainer. Check Again clears the drawing, and both dialogs' close icons return
 * to the test with no result. The view rebuilds its set of points from each touch event and
 * redraws them.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.dialog.YesNoDialog;
import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;

/**
 * Multi-touch check. Every finger on the screen is drawn in its own colour. The Return button
 * (or Back) asks whether that worked: Yes reports 2, and "Close" in the retry dialog reports 1.
 */
public class HwMultiTouchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Must match the string HwDisplayTestActivity uses, since launchers pass the container key
     * under it.
     */
    public static final String INTENT_INPUT_PARAMS_GLOBAL_TASK_OBJECT_KEY = "com.fennevio.lmsaappclient.hardwaredetection.ui.GlobalTaskObjectKey";

    FrameLayout fl_hw_multi_touch;
    TextView tv_hw_multi_touch_return;
    /**
     * Created in onCreate and kept so Check Again can clear it.
     */
    private MultiTouchView mMultiTouchView;

    /**
     * Starts at 0, a value never sent, because every path that sets userClick also sets 2 or 1.
     */
    private int mDetectingResult = 0;
    private IFinishedDetecting mIFinishedDetecting = null;
    // Set once the user has given a final answer; only then does onStop report.
    private boolean userClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hw_multi_touch_activity);

        fl_hw_multi_touch = findViewById(R.id.fl_hw_multi_touch);
        tv_hw_multi_touch_return = findViewById(R.id.tv_hw_multi_touch_return);
        mMultiTouchView = new MultiTouchView(this);
        // Index 0 keeps the Return button drawn above the drawing area.
        fl_hw_multi_touch.addView(mMultiTouchView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv_hw_multi_touch_return.setOnClickListener(this);

        String taskObjId = getIntent().getStringExtra(INTENT_INPUT_PARAMS_GLOBAL_TASK_OBJECT_KEY);
        // The object stored under this key must implement IFinishedDetecting, or the cast throws.
        mIFinishedDetecting = (IFinishedDetecting) GlobalObjectContainer.getInstance().get(taskObjId);
        userClick = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports only after a final answer: 2 after Yes, 1 after "Close" in the retry dialog.
        if (mIFinishedDetecting != null && userClick) {
            mIFinishedDetecting.onFinish(mDetectingResult);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_hw_multi_touch_return) {
            resultConfirm(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same question as Return, so the user must
        // answer to exit.
        resultConfirm(this);
    }

    private void resultConfirm(final Context context) {
        YesNoDialog dialog = new YesNoDialog(context, "Multi-touch Inspection:", "Was every touch point shown in its own colour?");
        dialog.setEventCallback(new YesNoDialog.IEventCallback() {
            @Override
            public void onYes() {
                userClick = true;
                // finish() only schedules the stop, so the result set after it is in place when
                // onStop reads it.
                finish();
                mDetectingResult = 2;
            }

            @Override
            public void onNo() {
                // No only opens the retry dialog; the result is chosen there.
                detectAgainConfirm(context);
            }

            // Closing goes back to the test.
            @Override
            public void onClose() {
            }
        });
        dialog.show();
    }

    private void detectAgainConfirm(final Context context) {
        YesNoDialog dialog = new YesNoDialog(context, "Multi-touch Inspection:", "You may have a problem with multi-touch. Would you like to check again?");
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
                // Check Again wipes the drawn points, and the test continues in this same
                // activity.
                mMultiTouchView.clear();
            }

            @Override
            public void onNo() {
                userClick = true;
                finish();
                mDetectingResult = 1;
            }

            // Closing goes back to the test.
            @Override
            public void onClose() {
            }
        });
        dialog.show();
    }

    /**
     * Implementors receive 2 after Yes or 1 after "Close" in the retry dialog.
     */
    public interface IFinishedDetecting {
        void onFinish(int result);
    }

    /**
     * Draws a disc for each pointer now down, coloured by pointer id.
     */
    static class MultiTouchView extends View {
        /**
         * Ten colours; higher pointer ids wrap around. Example: id 12 uses COLORS[2], blue, the
         * same as id 2.
         */
        private static final int COLORS[] = {Color.RED, Color.GREEN, Color.BLUE, Color.parseColor("#FFC107"),
                Color.MAGENTA, Color.CYAN, Color.parseColor("#FF9800"), Color.parseColor("#9C27B0"),
                Color.parseColor("#795548"), Color.parseColor("#607D8B")};

        /**
         * Keyed by pointer id rather than pointer index, so a finger keeps its colour while other
         * fingers are lifted.
         */
        private final SparseArray<PointF> mPoints = new SparseArray<>();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Converts the 40 dp disc radius to pixels.
         */
        private final float mDensity;

        MultiTouchView(Context context) {
            super(context);
            mDensity = context.getResources().getDisplayMetrics().density;
            setBackgroundColor(Color.WHITE);
        }

        /**
         * Called on Check Again; invalidate redraws the now-empty view.
         */
        void clear() {
            mPoints.clear();
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // Rebuilt from scratch on every event, so the map always matches the fingers that this
            // event reports.
            mPoints.clear();
            // UP and CANCEL mean no finger remains, so the map stays empty and the screen clears.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                // The pointer being lifted is still in the event; it is left out.
                int liftedIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
                for (int i = 0; i < event.getPointerCount(); i++) {
                    if (i != liftedIndex) {
                        mPoints.put(event.getPointerId(i), new PointF(event.getX(i), event.getY(i)));
                    }
                }
            }
            invalidate();
            // Consuming every event, including DOWN, is what makes later MOVE and POINTER events
            // reach this view.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (int i = 0; i < mPoints.size(); i++) {
                int id = mPoints.keyAt(i);
                PointF p = mPoints.valueAt(i);
                mPaint.setColor(COLORS[id % COLORS.length]);
                // The radius is 40 dp, for example 120 px at density 3.0.
                canvas.drawCircle(p.x, p.y, 40 * mDensity, mPaint);
            }
        }
    }
}
