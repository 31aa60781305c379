/*
 * View model for one column item in the hardware detection screen, holding a title, icon and
 * result icon as strings, a detection result code and the DetectItemConfig it was built from. The
 * task id is copied from that config once in the constructor, so a null config throws a
 * NullPointerException there. When used as a view's click listener, it passes itself and the
 * clicked view to the callback set through setIHwColumnItemClickCallback, and with no callback set
 * a click does nothing.
 */
package com.fennevio.app.lmsapad.hardwaredetection.HwItemViewModels;

import android.view.View;

import com.fennevio.app.lmsalibrary.hardwaredetection.config.DetectItemConfig;

/**
 * 硬件检测中列数据项的视图模型，点击时回调 {@link IHwColumnItemClickCallback}
 */
public class HwColumnItemViewModel implements View.OnClickListener{
    private String mTitle;
    private String mIcon;
    private String mResultIcon;
    private DetectItemConfig mDetectItemConfig;
    private String mTaskId;
    private IHwColumnItemClickCallback mIHwColumnItemClickCallback;

    public String getTaskId() {
        return mTaskId;
    }

    public HwColumnItemViewModel(String title, String icon,DetectItemConfig detectItemConfig){
        mTitle = title;
        mIcon = icon;
        mDetectItemConfig = detectItemConfig;
        // Only the id reference is copied, so getTaskId keeps returning this value even if the
        // config later reports another id.
        mTaskId =  mDetectItemConfig.getId();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public String getResultIcon() {
        return mResultIcon;
    }

    public void setResultIcon(String resultIcon) {
        mResultIcon = resultIcon;
    }


    /**
     * Starts at 0, as mResultIcon starts null, until its setter runs.
     */
    private int mDetectingResult;

    public int getDetectingResult() {
        return mDetectingResult;
    }

    public void setDetectingResult(int detectingResult) {
        mDetectingResult = detectingResult;
    }

    @Override
    public void onClick(View v) {
        if (mIHwColumnItemClickCallback != null) {
            mIHwColumnItemClickCallback.onClick(this,v);
        }
    }

    public IHwColumnItemClickCallback getIHwColumnItemClickCallback() {
        return mIHwColumnItemClickCallback;
    }

    public void setIHwColumnItemClickCallback(IHwColumnItemClickCallback IHwColumnItemClickCallback) {
        mIHwColumnItemClickCallback = IHwColumnItemClickCallback;
    }

    public DetectItemConfig getDetectItemConfig() {
        return mDetectItemConfig;
    }
}
