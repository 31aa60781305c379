/*
 * Image button whose touch target can extend beyond its drawn bounds. The expandTouchArea
 * attribute is read in pixels at construction. When it is positive, attaching to a window installs
 * a TouchDelegate on the parent, which routes touches inside the enlarged rectangle to this
 * button.
 */
package com.fennevio.app.lmsalibrary.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.fennevio.app.lmsalibrary.R;

public class ImageButtonView extends AppCompatImageButton {
    private Integer expandTouchArea;

    public ImageButtonView(@NonNull Context context) {
        super(context);
        init(context,null);
    }

    public ImageButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public ImageButtonView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (expandTouchArea>0) {
            final View parent = (View) getParent();
            if (parent == null) {
                return;
            }
            // Posting moves the hit-rect read to a later message so it can see laid-out bounds.
            // For example, a 40-pixel button with expandTouchArea 10 gets a 60-pixel square
            // target. A parent holds one delegate, so a sibling that sets its own replaces this
            // one.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    Rect bounds = new Rect();
                    getHitRect(bounds);
                    bounds.left -= expandTouchArea;
                    bounds.top -= expandTouchArea;
                    bounds.right += expandTouchArea;
                    bounds.bottom += expandTouchArea;
                    parent.setTouchDelegate(new TouchDelegate(bounds,ImageButtonView.this));
                }
            });
        }
    }

    private void init(@NonNull Context context, AttributeSet attrs){
        // With attrs null, as from the one-argument constructor, the default of 0 applies and the
        // touch area is not expanded.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonView);
        try {
            expandTouchArea = typedArray.getDimensionPixelSize(R.styleable.ImageButtonView_expandTouchArea, 0);
        }finally {
            typedArray.recycle();
        }
    }
}
