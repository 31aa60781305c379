/*
 * Builds a blocking question dialog whose texts, title colour and callback may all be set before
 * show(). Each setter stores its value in a field and, once onCreate has looked up the views, also
 * writes it straight to the view. onCreate copies every stored value into the layout and routes
 * the close icon and both buttons to one onClick. onClick tells them apart by view id, dismisses,
 * and then calls the matching IEventCallback method.
 */
package com.fennevio.app.lmsalibrary.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.hardwaredetection.task.BaseDialog;
import com.fennevio.app.lmsalibrary.ui.view.ImageButtonView;

/**
 * Question dialog with a title, a message, a close icon and Yes / No buttons. Back presses and
 * outside touches are ignored, so the callback learns the dialog ended only through one of the
 * three controls. Each control dismisses before calling back.
 */
public class YesNoDialog extends BaseDialog implements View.OnClickListener {
    /**
     * All five views stay null until onCreate; the setters test for null before touching them.
     */
    ImageButtonView hw_prepare_dialog_close;
    TextView hw_prepare_window_title;
    TextView dialog_yes_no_content;
    TextView hw_prepare_vibrate_dialog_yes;
    TextView hw_prepare_vibrate_dialog_no;

    private String mTitle;
    private String mContent;
    /**
     * Default labels, used unless setYesBtnText or setNoBtnText replaces them.
     */
    private String mYesBtnText = "Yes";
    private String mNoBtnText = "No";
    /**
     * Null keeps the colour given by the layout.
     */
    private Integer mTipTitleTextColor = null;
    /**
     * May stay null; a click then only dismisses the dialog.
     */
    private IEventCallback mEventCallback;

    public YesNoDialog(@NonNull Context context, String title, String content) {
        super(context, R.style.transparent_mask_dialog);
        mTitle = title;
        mContent = content;
    }

    public void setEventCallback(IEventCallback eventCallback) {
        mEventCallback = eventCallback;
    }

    /**
     * The setters may run before or after show(); before onCreate they only store the value.
     */
    public void setTipTitleTextColor(int color) {
        mTipTitleTextColor = color;
        if (hw_prepare_window_title != null) {
            hw_prepare_window_title.setTextColor(color);
        }
    }

    public void setYesBtnText(String text) {
        mYesBtnText = text;
        if (hw_prepare_vibrate_dialog_yes != null) {
            hw_prepare_vibrate_dialog_yes.setText(text);
        }
    }

    public void setNoBtnText(String text) {
        mNoBtnText = text;
        if (hw_prepare_vibrate_dialog_no != null) {
            hw_prepare_vibrate_dialog_no.setText(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_yes_no);
        setCanceledOnTouchOutside(false);
        // Combined with setCanceledOnTouchOutside(false), this leaves the three controls as the
        // only way to close the dialog.
        setCancelable(false);

        hw_prepare_dialog_close = findViewById(R.id.hw_prepare_dialog_close);
        hw_prepare_window_title = findViewById(R.id.hw_prepare_window_title);
        dialog_yes_no_content = findViewById(R.id.dialog_yes_no_content);
        hw_prepare_vibrate_dialog_yes = findViewById(R.id.hw_prepare_vibrate_dialog_yes);
        hw_prepare_vibrate_dialog_no = findViewById(R.id.hw_prepare_vibrate_dialog_no);

        // A null title or message simply shows as empty text.
        hw_prepare_window_title.setText(mTitle);
        if (mTipTitleTextColor != null) {
            hw_prepare_window_title.setTextColor(mTipTitleTextColor);
        }
        dialog_yes_no_content.setText(mContent);
        // A long message (e.g. a list of networks) scrolls inside its capped height.
        dialog_yes_no_content.setMovementMethod(new ScrollingMovementMethod());
        hw_prepare_vibrate_dialog_yes.setText(mYesBtnText);
        hw_prepare_vibrate_dialog_no.setText(mNoBtnText);

        // One listener serves all three controls, so onClick must branch on the view id.
        hw_prepare_dialog_close.setOnClickListener(this);
        hw_prepare_vibrate_dialog_yes.setOnClickListener(this);
        hw_prepare_vibrate_dialog_no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the close icon checks isShowing before dismissing; Yes and No dismiss
        // unconditionally.
        if (id == R.id.hw_prepare_dialog_close) {
            if (isShowing()) {
                dismiss();
            }
            if (mEventCallback != null) {
                mEventCallback.onClose();
            }
        } else if (id == R.id.hw_prepare_vibrate_dialog_yes) {
            // Dismissing first means a follow-up dialog opened by the callback, as the retry
            // prompts do, appears on its own rather than stacked over this one.
            dismiss();
            if (mEventCallback != null) {
                mEventCallback.onYes();
            }
        } else if (id == R.id.hw_prepare_vibrate_dialog_no) {
            dismiss();
            if (mEventCallback != null) {
                mEventCallback.onNo();
            }
        }
    }

    /**
     * Tells the owner which of the three controls ended the dialog.
     */
    public interface IEventCallback {
        void onClose();

        void onYes();

        void onNo();
    }
}
