/*
 * Static helpers that probe the device's hardware for the detection screens: camera presence, ids
 * and largest picture size through the legacy Camera API, the vibrator, proximity and gravity
 * sensors, and whether a Wi-Fi scan returns anything. isFastDoubleClick keeps the one piece of
 * shared state, the time of the last accepted click, which every caller shares. The camera id
 * helpers and getCameraPixels use the same id numbering, and CAMERA_NONE is an extra value that
 * getCameraPixels answers without opening any camera.
 */
package com.fennevio.app.lmsapad.hardwaredetection.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;

import com.fennevio.app.lmsalibrary.util.LogUtil;

import java.util.List;

public class CommonUtil {
    // 表示后方的摄像头
    public static final int CAMERA_FACING_BACK = 0;

    // 表示前方的摄像头
    public static final int CAMERA_FACING_FRONT = 1;

    /**
     * Not a real camera id: getCameraPixels returns a fixed text for it instead of opening a
     * camera.
     */
    public static final int CAMERA_NONE = 2;
    /**
     * Time in milliseconds of the last click that isFastDoubleClick let through; starts at 0.
     */
    private static long lastClickTime;

    /**
     * Reports a double click when the previous accepted click was less than 800 ms earlier and
     * strictly in the past; only accepted clicks update the stored time. Clicks at 1000, 1500 and
     * 1900 ms give false, true, false, since 1500 is 500 ms after 1000 and 1900 is 900 ms after
     * it. A clock set backwards gives a negative delta, which counts as a new click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeDelta = 800;
        if (timeDelta > time - lastClickTime && time - lastClickTime > 0) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Opens the camera, reads its supported picture sizes and returns the largest Size.height and
     * the largest Size.width, each maximised separately and joined as height*width, so sizes
     * 4000x3000 and 1920x1080 give "3000*4000". A null size list or any exception, such as a
     * camera that cannot be opened, gives the empty string.
     */
    public static String getCameraPixels(int cameraId) {
        String pixels = "";
        if (cameraId == CAMERA_NONE) {
            return "无";
        } else {
            try {
                Camera camera = Camera.open(cameraId);
                Camera.Parameters param = camera.getParameters();
                param.set("camera-id", 1);
                List<Camera.Size> pictureSizes = param.getSupportedPictureSizes();
                if (pictureSizes != null) {
                    int[] width = new int[pictureSizes.size()];
                    int[] height = new int[pictureSizes.size()];
                    for (int i = 0; i < pictureSizes.size(); i++) {
                        Camera.Size pictureSize = pictureSizes.get(i);
                        int frameWidth = pictureSize.height;
                        int frameHeight = pictureSize.width;
                        width[i] = frameWidth;
                        height[i] = frameHeight;
                    }
                    // The camera is released before the maxima are computed; an empty size list
                    // then makes getMaxNumber throw, which the catch below absorbs, leaving the
                    // empty string.
                    camera.release();
                    pixels = getMaxNumber(width) + "*" + getMaxNumber(height);
                } else {
                    camera.release();
                }

            } catch (Exception e) {
            }
        }
        return pixels;
    }

    /**
     * Linear scan that starts from array[0], so the array must be non-empty or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static int getMaxNumber(int[] array) {
        int max = array[0];
        for (int i = 0; i < array.length; i++) {
            if (max < array[i]) {
                max = array[i];
            }
        }
        return max;
    }

    public static boolean hasVibration(Context context) {
        Vibrator vibrator =
                (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (!vibrator.hasVibrator()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断有无距离传感器
     */
    public static boolean hasDistanceSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximitySensor == null) {
            return false;
        } else {
            LogUtil.e("lmsa", "distance sensor obj:" + proximitySensor.toString());
            return true;
        }
    }

    /**
     * 判断有无重力传感
     */
    public static boolean hasGravitySensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (gravitySensor == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check whether it has front camera.
     */
    @SuppressLint("NewApi")
    public static boolean isSupportFrontCamera() {
        // The version guard keeps the API 9 camera calls below from running on older systems,
        // which report no front camera, matching the NewApi lint suppression.
        if (!hasGingerbread()) {
            return false;
        }
        final int camNum = Camera.getNumberOfCameras();
        for (int i = 0; i < camNum; ++i) {
            final Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the id of the first front-facing camera, or 1 when none is found, the same value as
     * CAMERA_FACING_FRONT; a device with only a back camera at id 0 therefore also gets 1.
     */
    public static int getFrontCameraType() {
        int frontCameraId = 1;
        final int camNum = Camera.getNumberOfCameras();
        for (int i = 0; i < camNum; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                //前置常亮为1
                frontCameraId = i;
                break;
            }
        }
        return frontCameraId;
    }

    /**
     * Same search for the first back-facing camera, falling back to 0, the value of
     * CAMERA_FACING_BACK, when none exists.
     */
    public static int getBackCameraType() {

        int backCameraId = 0;
        final int camNum = Camera.getNumberOfCameras();
        for (int i = 0; i < camNum; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                //0代表后方摄像头
                backCameraId = i;
                break;
            }
        }
        return backCameraId;
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }



    /**
     * 判断是否加载到wifi列表
     */
    public static boolean isLoadEmptyWifiList(Context context) {
        // Returns true when the scan results are null, empty or cannot be read, and false when at
        // least one result is present; any exception counts as empty.
        boolean isNull = true;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            //先扫描，再读取结果
            wifiManager.startScan();
            // startScan only requests a scan, so the results read right after it may come from an
            // earlier scan.
            if (wifiManager.getScanResults() != null && wifiManager.getScanResults().size() != 0) {
                isNull = false;
            } else {
                isNull = true;
            }
        } catch (Exception e) {
            isNull = true;
        }
        return isNull;
    }
}
