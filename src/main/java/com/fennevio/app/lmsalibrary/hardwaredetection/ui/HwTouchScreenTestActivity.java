/*
 * Runs a full-screen touch test. A TouchPathView fills the layout, marks highlighted cells as a
 * finger drags across them, and calls back once all of them are touched. The activity turns that
 * callback, or the user choosing Close in the Back dialog, into a result code, sets userClick and
 * finishes. onStop then hands the code to the IFinishedDetecting found in GlobalObjectContainer
 * under the key passed as an intent extra. Leaving any other way, such as through Home, reaches
 * onStop with userClick false, so nothing is reported.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.dialog.YesNoDialog;
import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;

/**
 * Touch screen check. A grid of highlighted cells runs along the screen border and both
 * diagonals; the user starts at the circle and drags through them. Touching every cell reports 2.
 * Back offers to give up, and "Close" there reports 1.
 */
public class HwTouchScreenTestActivity extends BaseActivity {
    /**
     * Callers pass, as a string extra under this name, the key under which they registered their
     * IFinishedDetecting in GlobalObjectContainer.
     */
    public static final String INTENT_INPUT_PARAMS_GLOBAL_TASK_OBJECT_KEY = "com.fennevio.lmsaappclient.hardwaredetection.ui.GlobalTaskObjectKey";

    FrameLayout fl_hw_touch_screen;
    private TouchPathView mTouchPathView;

    /**
     * 0 is never reported, because onStop requires userClick, and userClick is only set together
     * with 1 or 2.
     */
    private int mDetectingResult = 0;
    /**
     * Looked up once in onCreate. It is null when the extra is missing or nothing is registered
     * under that key, and then no result is reported.
     */
    private IFinishedDetecting mIFinishedDetecting = null;
    // Set once the test has a final result; only then does onStop report.
    private boolean userClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen gives the view, and so the top row of cells, the whole screen height.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.hw_touch_screen_activity);

        fl_hw_touch_screen = findViewById(R.id.fl_hw_touch_screen);
        // The view builds its grid in onSizeChanged, so nothing can be touched until after its
        // first layout.
        mTouchPathView = new TouchPathView(this, new TouchPathView.IAllTouchedListener() {
            @Override
            public void onAllTouched() {
                userClick = true;
                // finish() only schedules the stop, so the result set after it is in place when
                // onStop reads it.
                finish();
                mDetectingResult = 2;
            }
        });
        // MATCH_PARENT makes the grid span the whole frame layout, and that width and height
        // decide the number of cells.
        fl_hw_touch_screen.addView(mTouchPathView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        String taskObjId = getIntent().getStringExtra(INTENT_INPUT_PARAMS_GLOBAL_TASK_OBJECT_KEY);
        // The object stored under this key must implement IFinishedDetecting, or the cast throws.
        mIFinishedDetecting = (IFinishedDetecting) GlobalObjectContainer.getInstance().get(taskObjId);
        // Starts with no final result, so a stop before the test ends reports nothing.
        userClick = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports only after a final result: 2 when every cell was touched, 1 after "Close".
        if (mIFinishedDetecting != null && userClick) {
            mIFinishedDetecting.onFinish(mDetectingResult);
        }
    }

    /**
     * Back is how the user gives up.
     */
    @Override
    public void onBackPressed() {
        // Does not call super, so Back never closes the activity by itself; only the dialog's
        // Close button finishes it.
        detectAgainConfirm(this);
    }

    private void detectAgainConfirm(final Context context) {
        YesNoDialog dialog = new YesNoDialog(context, "Touch Screen Inspection:", "You may have a problem with your touch screen. Would you like to check again?");
        // Context.getColor exists from API 23 on; older releases use the Resources method.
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
                // Clears progress only; the grid and the activity stay, so the test goes on in
                // place.
                mTouchPathView.reset();
            }

            @Override
            public void onNo() {
                // Same sequence as onAllTouched, but with result 1.
                userClick = true;
                finish();
                mDetectingResult = 1;
            }

            // Closing keeps the test running as it was.
            @Override
            public void onClose() {
            }
        });
        dialog.show();
    }

    /**
     * Implementors receive 2 when every cell was touched or 1 after "Close" in the retry dialog.
     */
    public interface IFinishedDetecting {
        void onFinish(int result);
    }

    /**
     * Draws the cells and marks them as a finger passes. A stroke counts only when it starts on
     * the start cell or on a cell already touched, so the path is traced on from the start point.
     */
    static class TouchPathView extends View {
        interface IAllTouchedListener {
            void onAllTouched();
        }

        private final IAllTouchedListener mListener;
        private final Paint mCellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mStartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mDensity;

        /**
         * Grid size, at least 3 by 3, set in onSizeChanged.
         */
        private int mColumns;
        private int mRows;
        private float mCellWidth;
        private float mCellHeight;
        /**
         * Indexed [column][row]; true for cells on the outer ring or a diagonal. Null until the
         * first onSizeChanged, which is why onDraw and reset check it.
         */
        private boolean[][] mHighlighted;
        private boolean[][] mTouched;
        /**
         * Highlighted cells not yet touched; reaching 0 calls the listener.
         */
        private int mRemaining;
        /**
         * True while the current stroke began on a valid cell; moves are ignored otherwise.
         */
        private boolean mTracking = false;
        /**
         * Keeps the listener to one call per round; reset clears it.
         */
        private boolean mReported = false;
        /**
         * Last finger position seen, used as the start of the next segment marked on a move.
         */
        private float mLastX;
        private float mLastY;

        TouchPathView(Context context, IAllTouchedListener listener) {
            super(context);
            mListener = listener;
            // Pixels per dp, used for the cell target size, the circle stroke and the text size.
            mDensity = context.getResources().getDisplayMetrics().density;
            setBackgroundColor(Color.WHITE);
            mLinePaint.setStyle(Paint.Style.STROKE);
            mLinePaint.setColor(Color.parseColor("#999999"));
            mLinePaint.setStrokeWidth(1);
            mStartPaint.setStyle(Paint.Style.STROKE);
            mStartPaint.setColor(Color.parseColor("#EA264A"));
            mStartPaint.setStrokeWidth(3 * mDensity);
            mTextPaint.setColor(Color.parseColor("#666666"));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(18 * mDensity);
        }

        /**
         * Cells are about 60dp, whole numbers of them filling each side. The highlighted ones are
         * the outer ring and one cell per column on each diagonal.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float target = 60 * mDensity;
            // Counts the whole cells that fit, at least 3. For example, density 2 gives a 120 px
            // target, so a 1080 x 1920 view gets 9 columns and 16 rows.
            mColumns = Math.max(3, (int) (w / target));
            mRows = Math.max(3, (int) (h / target));
            // Cells stretch so the columns and rows cover the view exactly, leaving no strip over.
            mCellWidth = w / (float) mColumns;
            mCellHeight = h / (float) mRows;
            mHighlighted = new boolean[mColumns][mRows];
            for (int c = 0; c < mColumns; c++) {
                mHighlighted[c][0] = true;
                mHighlighted[c][mRows - 1] = true;
                // Scales column c onto the row range. In the 9 x 16 grid, column 4 gives round(4 *
                // 15 / 8) = round(7.5) = 8, and its mirror row is 15 - 8 = 7. The minimum of 3
                // columns keeps the divisor above zero.
                int row = Math.round(c * (mRows - 1) / (float) (mColumns - 1));
                mHighlighted[c][row] = true;
                // The mirrored row traces the other diagonal, from bottom-left to top-right.
                mHighlighted[c][mRows - 1 - row] = true;
            }
            // Left and right edges; the loop above covered top and bottom.
            for (int r = 0; r < mRows; r++) {
                mHighlighted[0][r] = true;
                mHighlighted[mColumns - 1][r] = true;
            }
            // A size change starts the round over, since old touched flags would not match the new
            // grid.
            reset();
        }

        /**
         * Clears every touched cell, for "Check Again".
         */
        void reset() {
            if (mHighlighted == null) {
                return;
            }
            mTouched = new boolean[mColumns][mRows];
            // Recounts on every reset. A 3 x 3 grid has all 9 cells highlighted: 8 ring cells plus
            // the centre shared by both diagonals.
            mRemaining = 0;
            for (int c = 0; c < mColumns; c++) {
                for (int r = 0; r < mRows; r++) {
                    if (mHighlighted[c][r]) {
                        mRemaining++;
                    }
                }
            }
            // After a reset no cell is touched, so the next stroke must begin on the start cell.
            mTracking = false;
            mReported = false;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mHighlighted == null) {
                return;
            }
            for (int c = 0; c < mColumns; c++) {
                for (int r = 0; r < mRows; r++) {
                    if (!mHighlighted[c][r]) {
                        continue;
                    }
                    float left = c * mCellWidth;
                    float top = r * mCellHeight;
                    // Each cell is filled in its touched or untouched colour, then outlined with
                    // mLinePaint.
                    mCellPaint.setColor(mTouched[c][r] ? Color.parseColor("#28CE6B") : Color.parseColor("#9FC9F0"));
                    canvas.drawRect(left, top, left + mCellWidth, top + mCellHeight, mCellPaint);
                    canvas.drawRect(left, top, left + mCellWidth, top + mCellHeight, mLinePaint);
                }
            }
            // The start point is the top-left cell.
            canvas.drawCircle(mCellWidth / 2, mCellHeight / 2, Math.min(mCellWidth, mCellHeight) / 3, mStartPaint);
            // The two instruction lines sit one text size above and one below the vertical centre.
            float centerY = getHeight() / 2f;
            canvas.drawText("Start at the red circle and touch through all highlighted cells.", getWidth() / 2f, centerY - mTextPaint.getTextSize(), mTextPaint);
            canvas.drawText("Press Back to give up.", getWidth() / 2f, centerY + mTextPaint.getTextSize(), mTextPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches that arrive before the first layout are consumed and ignored.
            if (mTouched == null) {
                return true;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    int c = column(x);
                    int r = row(y);
                    // A stroke counts only from the top-left cell, where the circle is, or from a
                    // cell already touched, so the path cannot jump to a new area.
                    mTracking = (c == 0 && r == 0) || mTouched[c][r];
                    if (mTracking) {
                        // A zero-length segment marks just the cell under the finger, which is how
                        // the start cell itself gets touched.
                        markLine(x, y, x, y);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mTracking) {
                        // Historical points keep a fast stroke from skipping cells.
                        for (int i = 0; i < event.getHistorySize(); i++) {
                            float hx = event.getHistoricalX(i);
                            float hy = event.getHistoricalY(i);
                            // Joining each historical point to the previous one makes the marked
                            // path follow the finger's real track, not a straight line between
                            // events.
                            markLine(mLastX, mLastY, hx, hy);
                            mLastX = hx;
                            mLastY = hy;
                        }
                        markLine(mLastX, mLastY, x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting ends the stroke; the next one must begin on a touched cell.
                    mTracking = false;
                    break;
                default:
                    break;
            }
            // Updated for every action, so the first move's segment starts at the down point.
            mLastX = x;
            mLastY = y;
            return true;
        }

        /**
         * Marks every highlighted cell on the segment, sampled at half a cell.
         */
        private void markLine(float x0, float y0, float x1, float y1) {
            // Samples are half the smaller cell side apart. With 120 px cells the step is 60 px,
            // so a 300 px segment gives 5 steps and 6 samples, counting both ends.
            float step = Math.min(mCellWidth, mCellHeight) / 2;
            // At least one step, so a zero-length segment still samples its point.
            int steps = Math.max(1, (int) Math.ceil(Math.hypot(x1 - x0, y1 - y0) / step));
            boolean changed = false;
            for (int i = 0; i <= steps; i++) {
                // column and row clamp to the grid, so points past the edge map to border cells.
                int c = column(x0 + (x1 - x0) * i / steps);
                int r = row(y0 + (y1 - y0) * i / steps);
                // Already touched cells are skipped, so mRemaining drops exactly once per cell.
                if (mHighlighted[c][r] && !mTouched[c][r]) {
                    mTouched[c][r] = true;
                    mRemaining--;
                    changed = true;
                }
            }
            if (changed) {
                invalidate();
                // Fires once, when the last highlighted cell is touched.
                if (mRemaining == 0 && !mReported) {
                    mReported = true;
                    mListener.onAllTouched();
                }
            }
        }

        private int column(float x) {
            // Truncating x / mCellWidth gives the cell index; clamping keeps points on the last
            // pixel or outside the view inside the arrays.
            return Math.min(mColumns - 1, Math.max(0, (int) (x / mCellWidth)));
        }

        private int row(float y) {
            return Math.min(mRows - 1, Math.max(0, (int) (y / mCellHeight)));
        }
    }
}
