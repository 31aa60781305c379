/*
 * Shows a full-screen live preview from the rear or front camera so the user can judge whether it
 * works, then records their answer. The Intent's "type" extra picks the camera, and a callback
 * object is fetched from GlobalObjectContainer under another Intent key. The SurfaceView's holder
 * callback opens the camera and starts the preview once the surface exists, and it releases the
 * camera when the surface is destroyed. A tap on the screen asks for autofocus. Button and dialog
 * handlers set userClick and a result code, then finish the activity and close the camera, and
 * onStop passes the code to the callback.
 */
package com.fennevio.app.lmsalibrary.hardwaredetection.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.app.lmsalibrary.R;
import com.fennevio.app.lmsalibrary.dialog.YesNoDialog;
import com.fennevio.app.lmsalibrary.util.CameraUtil;
import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;
import com.fennevio.app.lmsalibrary.util.LogUtil;
import com.fennevio.app.lmsalibrary.util.ScreenUtils;

import java.io.IOException;

public class HwCameraTestActivity extends BaseActivity implements View.OnClickListener {
    TextView tv_hw_camera_test_tip;
    TextView hw_prepare_vibrate_dialog_no;
    TextView hw_prepare_vibrate_dialog_yes;

    SurfaceView surfaceview;
    Camera camera;

    /**
     * Set once startPreview succeeds; the release steps in closeCamera and surfaceDestroyed depend
     * on it.
     */
    boolean isPreview = false;

    private static final String TAG = "HwCameraTestActivity";
    public static final String INTENT_INPUT_PARAMS_GLOBAL_TASK_OBJECT_KEY = "com.fennevio.lmsaappclient.hardwaredetection.ui.GlobalTaskObjectKey";

    private IFinishedDetecting mIFinishedDetecting = null;
    private int mDetectingResult = 0;
    private boolean userClick = false;
    /**
     * The longer and shorter screen sides in pixels, filled by setTextViewDirectionSize and used
     * for the preview size and for the tip and button sizes.
     */
    private int textViewHeight;
    private int textViewWidth;
    private int cameraType;
    /**
     * Static flag, true from this screen's onCreate until its onDestroy.
     */
    public static boolean isHWCameraPage;
    /**
     * Lets the inner SurfaceCallback pass this activity to ScreenUtils as a Context.
     */
    private HwCameraTestActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.hw_camera_activity);
        LogUtil.i(TAG, "FlashActivity");

        hw_prepare_vibrate_dialog_no = findViewById(R.id.hw_prepare_vibrate_dialog_no);
        hw_prepare_vibrate_dialog_yes = findViewById(R.id.hw_prepare_vibrate_dialog_yes);
        tv_hw_camera_test_tip = findViewById(R.id.tv_hw_camera_test_tip);

        surfaceview = findViewById(R.id.surfaceview);
        surfaceview.getHolder().addCallback(new SurfaceCallback());
        // Push-buffer type is what the legacy Camera preview surface uses; on API 11 and later the
        // call is ignored because the type is set automatically.
        surfaceview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceview.getHolder().setSizeFromLayout();

        // A missing "type" gives 0, which selects the rear camera; any other value selects the
        // front one.
        cameraType = getIntent().getExtras().getInt("type",0);

        String taskObjId = getIntent().getStringExtra(INTENT_INPUT_PARAMS_GLOBAL_TASK_OBJECT_KEY);
        mIFinishedDetecting = (IFinishedDetecting) GlobalObjectContainer.getInstance().get(taskObjId);
        userClick = false;

        hw_prepare_vibrate_dialog_no.setOnClickListener(this);
        hw_prepare_vibrate_dialog_yes.setOnClickListener(this);

        // Fills textViewWidth and textViewHeight, which the runnables posted by initAdapterUI and
        // the preview setup read later.
        setTextViewDirectionSize();
        initAdapterUI();
        isHWCameraPage = true;
        instance = this;
    }

    private void initAdapterUI() {
        // post runs each resize later on the UI thread, after onCreate has returned.
        tv_hw_camera_test_tip.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_hw_camera_test_tip.getLayoutParams();
                // Height is 6% of the longer side and text size 4% of the shorter, in pixels, so a
                // 2340 x 1080 screen gives a 140 px tall view with 43 px text. The cast requires
                // the tip's parent to be a RelativeLayout.
                layoutParams.height = (int) (textViewWidth*0.06);
                tv_hw_camera_test_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textViewHeight*0.04));
                tv_hw_camera_test_tip.setLayoutParams(layoutParams);
            }
        });

        hw_prepare_vibrate_dialog_yes.post(new Runnable() {
            @Override
            public void run() {
                // Same sizing as the tip, but these buttons sit in a LinearLayout, so that params
                // type is cast.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hw_prepare_vibrate_dialog_yes.getLayoutParams();
                layoutParams.height = (int) (textViewWidth*0.06);
                hw_prepare_vibrate_dialog_yes.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textViewHeight*0.04));
                hw_prepare_vibrate_dialog_yes.setLayoutParams(layoutParams);
            }
        });

        hw_prepare_vibrate_dialog_no.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) hw_prepare_vibrate_dialog_no.getLayoutParams();
                layoutParams.height = (int) (textViewWidth*0.06);
                hw_prepare_vibrate_dialog_no.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textViewHeight*0.04));
                hw_prepare_vibrate_dialog_no.setLayoutParams(layoutParams);
            }
        });
    }

    private void setTextViewDirectionSize(){
        int direction = ScreenUtils.getDisplayDirection(this);
        Log.i("HwCameraTest:direction", String.valueOf(direction));
        // The direction is read as degrees, the same value later given to setDisplayOrientation.
        // At 0 or 180 the reported width and height are kept; at other values they are swapped.
        if ( direction==0 || direction==180 ) {
            textViewWidth = ScreenUtils.getScreenWidth(this);
            textViewHeight = ScreenUtils.getScreenHeight(this);
        } else {
            textViewWidth = ScreenUtils.getScreenHeight(this);
            textViewHeight = ScreenUtils.getScreenWidth(this);
        }
        //如果发现textview的长宽颠倒了，就转换过来
        if (textViewWidth < textViewHeight) {
            int temp = textViewWidth;
            textViewWidth = textViewHeight;
            textViewHeight = temp;
        }
        Log.i("HwCameraTest:width", String.valueOf(textViewWidth));
        Log.i("HwCameraTest:height", String.valueOf(textViewHeight));
    }

    @Override
    protected void onResume() {
        int direction = ScreenUtils.getDisplayDirection(this);
        // At 0 or 180 degrees the activity is locked to landscape before the base onResume runs;
        // other directions leave the orientation unrequested.
        if ( direction==0 || direction==180 ) {
            Log.i("HwCameraTest:onResume", "landscape");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A result goes out only if a button or dialog handler set userClick, so stopping for any
        // other reason reports nothing.
        if (mIFinishedDetecting != null && userClick) {
            mIFinishedDetecting.onFinish(mDetectingResult);
        }
    }

    @Override
    protected void onDestroy() {
        isHWCameraPage = false;
        super.onDestroy();
    }

    //loadCamera
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // CameraUtil supplies both ids; type 0 maps to its back camera.
                int cameraId = cameraType == 0? CameraUtil.getBackCameraType(): CameraUtil.getFrontCameraType();
                camera = Camera.open(cameraId);//打开摄像头
                int direction = ScreenUtils.getDisplayDirection(instance);
                Log.i("HwCameraTest:direction", String.valueOf(direction));
                // The preview is rotated by the display direction in degrees.
                camera.setDisplayOrientation(direction);//设置预览方向
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPreviewSize(textViewWidth, textViewHeight);
                parameters.setPictureFormat(ImageFormat.JPEG);
                // The preview needs an existing surface, which is why the camera is started in
                // surfaceCreated.
                camera.setPreviewDisplay(surfaceview.getHolder());//通过surfaceview显示取景画面
                camera.startPreview();//开始预览
                isPreview = true;
            } catch (IOException | RuntimeException e) {
                // A camera that is busy or fails to preview is let go; the user can still answer.
                LogUtil.e(TAG, e.toString());
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Runs when the surface goes away; only a camera whose preview started is stopped and
            // released here.
            if (camera != null && isPreview) {
                camera.stopPreview();
                camera.release();// 必须release
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The camera is null when opening failed or after closeCamera, so a tap then does
                // nothing.
                if(null != this.camera){
                    // The focus result is ignored; the tap only triggers a focus attempt.
                    this.camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean b, Camera camera) {
                        }
                    });
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.hw_prepare_vibrate_dialog_yes) {
            userClick = true;
            // finish() only schedules closing, so the camera is closed and the result set before
            // onStop runs.
            finish();
            closeCamera();
            mDetectingResult = 2;
        } else if (viewId == R.id.hw_prepare_vibrate_dialog_no) {
            // No does not fail the test yet; a follow-up dialog, worded for the camera under test,
            // decides the result.
            if ( cameraType == 0) {
                detectAgainConfirm(this, "Rear Camera Inspection:", "You may have a problem with your rear camera. Would you like to check again?");
            } else {
                detectAgainConfirm(this, "Front Camera Inspection:", "You may have a problem with your front camera. Would you like to check again?");
            }
        }
    }

    private void detectAgainConfirm(final Context context, String title, String content) {
        YesNoDialog dialog = new YesNoDialog(context, title, content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog.setTipTitleTextColor(context.getColor(R.color.color_ff4081));
        } else {
            dialog.setTipTitleTextColor(context.getResources().getColor(R.color.color_ff4081));
        }
        dialog.setNoBtnText("Close");
        dialog.setYesBtnText("Check Again");
        dialog.setEventCallback(new YesNoDialog.IEventCallback() {
            // "Check Again" leaves the preview running, so the user can look again and answer with
            // the page's buttons.
            @Override
            public void onYes() {
            }

            @Override
            public void onNo() {
                // "Close" records result 1 and leaves the page.
                userClick = true;
                finish();
                closeCamera();
                mDetectingResult = 1;
            }

            // Closing the dialog keeps the user on the page with no result recorded.
            @Override
            public void onClose() {
            }
        });
        dialog.show();
    }

    private void closeCamera() {
        // Guarded by isPreview, so a camera whose preview never started is not touched here.
        // Nulling the field makes later calls and taps do nothing.
        if (camera != null && isPreview) {
            camera.stopPreview();
            camera.release();// 必须release
            camera = null;
        }
    }

    /*返回键监听*/
    @Override
    public void onBackPressed() {
    }

    /**
     * Receives the result code: 2 after Yes, 1 after "Close" in the follow-up dialog.
     */
    public interface IFinishedDetecting {
        void onFinish(int result);
    }
}
