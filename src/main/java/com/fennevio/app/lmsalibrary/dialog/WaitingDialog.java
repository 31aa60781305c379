/*
 * Shows a modal spinner dialog whose tip text can be set at any time. setTip always stores the
 * text in mTip and also writes it to the TextView once onCreate has looked that view up. onCreate
 * then applies whatever mTip holds at that moment, so a tip set before show() is not lost.
 */
package com.fennevio.app.lmsalibrary.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.hardwaredetection.task.BaseDialog;

/**
 * Spinner with a one-line tip. Whether Back cancels it is left to the caller (setCancelable);
 * outside touches never do.
 */
public class WaitingDialog extends BaseDialog {
    /**
     * Null until onCreate runs, which is why setTip checks it first.
     */
    TextView tv_waiting_tip;
    private String mTip;

    public WaitingDialog(@NonNull Context context) {
        super(context, R.style.transparent_mask_dialog);
    }

    /**
     * May be called before show(), when only the text is stored, or while shown to update it.
     */
    public void setTip(String tip) {
        mTip = tip;
        if (tv_waiting_tip != null) {
            tv_waiting_tip.setText(tip);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);
        setCanceledOnTouchOutside(false);

        tv_waiting_tip = findViewById(R.id.tv_waiting_tip);
        // If no tip was ever set, mTip is null and the view shows no text.
        tv_waiting_tip.setText(mTip);
    }
}
