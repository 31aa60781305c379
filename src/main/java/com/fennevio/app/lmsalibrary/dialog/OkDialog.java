/*
 * Shows a fixed title and message with one button in a dialog that the back key and outside taps
 * cannot close, so pressing the button, which dismisses it, is the way out; the text is stored at
 * construction and applied when onCreate inflates the layout.
 */
package com.fennevio.app.lmsalibrary.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.hardwaredetection.task.BaseDialog;

public class OkDialog extends BaseDialog implements View.OnClickListener {
    TextView dialog_ok_title;
    TextView dialog_ok_content;
    TextView dialog_ok_btn;
    private String title;
    private String content;


    public OkDialog(String title, String content, @NonNull Context context) {
        super(context);
        this.title=title;
        this.content=content;
    }

    /**
     * Dismisses for any view, since the button is the only view given this listener.
     */
    public void onClick(View v) {
             dismiss();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_ok);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        dialog_ok_title = findViewById(R.id.dialog_ok_title);
        dialog_ok_title.setText(title);
        dialog_ok_content = findViewById(R.id.dialog_ok_content);
        dialog_ok_content.setText(content);
        dialog_ok_btn = findViewById(R.id.dialog_ok_btn);
        dialog_ok_btn.setOnClickListener(this);
    }
}
