/*
 * Queries cameras through the legacy Camera API for resolutions and ids. The two pixel methods
 * open a camera and take the largest supported height and width separately through
 * CommonUtil.getMaxNumber. They release the camera and return a height*width string, or an empty
 * string when the camera cannot be opened or reports no sizes. The two id methods scan each
 * camera's facing to pick a back or front id.
 */
package com.fennevio.app.lmsalibrary.util;

import android.hardware.Camera;
import android.text.TextUtils;

import com.fennevio.app.lmsapad.hardwaredetection.utils.CommonUtil;

import java.util.List;

public class CameraUtil {

    public static String getCameraPicPixels(int cameraId) {
        // The CAMERA_NONE sentinel returns a fixed text without opening any camera.
        if (cameraId == CommonUtil.CAMERA_NONE) {
            return "\u65e0";
        }

        try {
            Camera camera = Camera.open(cameraId);
            Camera.Parameters param = camera.getParameters();
            param.set("camera-id", 1);
            List<Camera.Size> supportedPictureSize = param.getSupportedPictureSizes();
            if (supportedPictureSize != null) {
                int[] heights = new int[supportedPictureSize.size()];
                int[] widths = new int[supportedPictureSize.size()];
                for (int cs = 0; cs < supportedPictureSize.size(); ++cs) {
                    Camera.Size size=supportedPictureSize.get(cs);
                    heights[cs] = size.height;
                    widths[cs] = size.width;
                }
                camera.release();
                // The two maxima are taken independently, so the pair may not be a listed size:
                // sizes 1920x1080 and 1440x1440 give 1440*1920.
                return CommonUtil.getMaxNumber(heights) + "*" + CommonUtil.getMaxNumber(widths);
            }
            camera.release();
        }catch (Exception e){
            return "";
        }
        return "";
    }

    /**
     * Scales the requested width to fit the smaller maximum and the height to fit the larger,
     * keeping the ratio, then rounds each down to an even number; it opens the default camera, not
     * a chosen id.
     */
    public static String getCameraVideoPixels(int width, int height) {
        try {
            Camera camera = Camera.open();
            Camera.Parameters param = camera.getParameters();
            param.set("camera-id", 1);
            List<Camera.Size> supportedVideoSize = param.getSupportedVideoSizes();
            if (supportedVideoSize != null) {

                int[] heights = new int[supportedVideoSize.size()];
                int[] widths = new int[supportedVideoSize.size()];
                for (int cs = 0; cs < supportedVideoSize.size(); ++cs) {

                    Camera.Size size = supportedVideoSize.get(cs);
                    heights[cs] = size.height;
                    widths[cs] = size.width;
                }
                camera.release();
                int H = CommonUtil.getMaxNumber(heights);
                int W = CommonUtil.getMaxNumber(widths);
                // H becomes the smaller and W the larger of the two maxima
                if (H>=W){
                    int tmp = W;
                    W=H;
                    H=tmp;
                }
                // 调整分辨率

                if (width > H) {
                    height = (int) ((float) height / width * H);
                    width = H;
                }
                if (height > W) {
                    width = (int) ((float) width / height * W);
                    height = W;
                }
                int maxWidth = width;
                int maxHeight = height;
                // Odd values drop by one, so 1079 becomes 1078.
                if ((maxWidth & 1) == 1) {
                    maxWidth--;
                }
                if ((maxHeight & 1) == 1) {
                    maxHeight--;
                }
                return maxHeight + "*" + maxWidth;
            }
            camera.release();
        }catch (Exception e){
            return "";
        }
        return "";
    }

    //获取后置摄像头id
    public static int getBackCameraType() {
        int numberOfCameras = Camera.getNumberOfCameras();
        // Stays 0 when no camera faces back; otherwise it becomes the first back-facing id.
        int cameraId = 0; // 后置为0
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        try {
            String modelName = SystemPropertyUtil.getModelName();
            // A model name containing this string forces id 0 whatever the scan found; the log
            // line below runs for every model.
            if (!TextUtils.isEmpty(modelName)&&modelName.contains("YT3-X50")) {
                cameraId = 0;
            }
            LogUtil.i("lmsa",  "使用自定义后置摄像头type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cameraId;
    }

    //获取前置摄像头id
    public static int getFrontCameraType() {
        int numberOfCameras = Camera.getNumberOfCameras();
        // Stays 1 when no front camera is found, even if fewer than two cameras exist.
        int cameraId = 1; // 前置为1
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

}
