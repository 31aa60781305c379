/*
 * Mutable holder for one item of the one-key detection display: title and result text with their
 * text colours, an icon and a result icon as Drawables, and the task id. Nothing is set at
 * construction, so strings and drawables start null and colours start at 0 until their setters
 * run.
 */
package com.fennevio.app.lmsapad.hardwaredetection.HwItemViewModels;

import android.graphics.drawable.Drawable;

public class OneKeyDetectColumnItemViewModel {
    private String mTitle;
    private String mResult;
    private int mTitleTextColor;
    private int mResultTextColor;

    private Drawable mIcon;
    private Drawable mResultIcon;
    /**
     * Set directly here, unlike HwColumnItemViewModel, which takes its task id from a config.
     */
    private String mTaskId;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        mTaskId = taskId;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public Drawable getResultIcon() {
        return mResultIcon;
    }

    public void setResultIcon(Drawable resultIcon) {
        mResultIcon = resultIcon;
    }

    public int getTitleTextColor() {
        return mTitleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        mTitleTextColor = titleTextColor;
    }

    public int getResultTextColor() {
        return mResultTextColor;
    }

    public void setResultTextColor(int resultTextColor) {
        mResultTextColor = resultTextColor;
    }


}
