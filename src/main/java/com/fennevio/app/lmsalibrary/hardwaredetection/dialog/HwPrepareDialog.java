/*
 * Modal instruction dialog for a hardware test: the caller supplies a window title, button text
 * and a content view, and onCreate places that view into the layout's content area. The close icon
 * and the action button both dismiss the dialog and then report through IEventCallback, close or
 * ok respectively, so the caller decides what happens next; back presses and outside taps are
 * ignored.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.hardwaredetection.task.BaseDialog;
import com.fennevio.app.lmsalibrary.ui.view.ImageButtonView;
import com.fennevio.app.lmsalibrary.util.ScreenUtils;

public class HwPrepareDialog extends BaseDialog implements View.OnClickListener {
    ImageButtonView hw_prepare_dialog_close;
    TextView hw_prepare_dialog_test;
    TextView hw_prepare_window_title;
    private String mTipContent;
    private String mTipTitle;
    private View mViewContent;
    private String mWindowTitle;
    private IEventCallback mIEventCallback;
    private String mButtonText;

    public HwPrepareDialog(Context context, String title, String buttonText, View viewContent, IEventCallback listener) {
        // The transparent mask style frames the dialog; the content view is only stored here and
        // attached in onCreate.
        super(context, R.style.transparent_mask_dialog);
        mViewContent = viewContent;
        mWindowTitle = title;
        mIEventCallback = listener;
        mButtonText = buttonText;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_hw_prepare_window);
        setCanceledOnTouchOutside(false);
        hw_prepare_dialog_close = findViewById(R.id.hw_prepare_dialog_close);
        hw_prepare_dialog_test = findViewById(R.id.hw_prepare_dialog_test);
        hw_prepare_window_title = findViewById(R.id.hw_prepare_window_title);
        setCancelable(false);

        hw_prepare_window_title.setText(mWindowTitle);

        hw_prepare_dialog_close.setOnClickListener(this);
        hw_prepare_dialog_test.setOnClickListener(this);

        hw_prepare_dialog_test.setText(mButtonText);

        LinearLayout hw_prepare_window_content = findViewById(R.id.hw_prepare_window_content);
        // The supplied view becomes a child here, so it must not already have a parent, or addView
        // throws.
        hw_prepare_window_content.addView(mViewContent);

        adapterLandScapeUI();
    }

    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.hw_prepare_dialog_close) {
            // The close path checks isShowing before dismissing, while the test button dismisses
            // unconditionally; in both, the callback runs after dismissal and is skipped when
            // null.
            if (isShowing()) {
                dismiss();
            }

            if (mIEventCallback != null) mIEventCallback.close();
        } else if (id == R.id.hw_prepare_dialog_test) {
            dismiss();
            if (mIEventCallback != null) mIEventCallback.ok();
        }
    }

    /**
     * Runs on every onCreate whatever the orientation. The changes are posted so they run once the
     * views are attached, and the casts need both buttons to sit in a RelativeLayout: the close
     * icon becomes 25 by 25 dp with 10 dp top and right margins, converted to pixels by
     * ScreenUtils.dip2px, and the test button loses its side margins.
     */
    public void adapterLandScapeUI(){
        hw_prepare_dialog_close.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams)hw_prepare_dialog_close.getLayoutParams();
                layoutParams.width= ScreenUtils.dip2px(getContext(),25);
                layoutParams.height= ScreenUtils.dip2px(getContext(),25);
                layoutParams.topMargin = ScreenUtils.dip2px(getContext(),10);
                layoutParams.rightMargin = ScreenUtils.dip2px(getContext(),10);
                hw_prepare_dialog_close.setLayoutParams(layoutParams);
            }}
        );
        hw_prepare_dialog_test.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams)hw_prepare_dialog_test.getLayoutParams();
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                hw_prepare_dialog_test.setLayoutParams(layoutParams);
            }}
        );
    }
    public interface IEventCallback {
        void close();

        void ok();
    }
}
