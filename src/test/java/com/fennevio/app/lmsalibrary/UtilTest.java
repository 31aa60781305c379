/*
 * Robolectric tests that the library's CameraUtil and the app's CommonUtil agree on camera ids,
 * picture sizes and failure handling. They also cover CommonUtil's fast-click check and SPUtil's
 * stored settings and probed hardware flags. Cameras come from ShadowCamera, and ShadowBusyCamera
 * makes every open fail.
 */
package com.fennevio.app.lmsalibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.fennevio.app.lmsalibrary.util.CameraUtil;
import com.fennevio.app.lmsapad.hardwaredetection.utils.CommonUtil;
import com.fennevio.app.lmsapad.hardwaredetection.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class UtilTest {

    /**
     * Registers a camera id with the given facing on the shadow camera list.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void camerasAreFoundByFacingAndMeasuredAndFastClicksAreDropped() throws Exception {
        // Ids unlike the fallbacks (back 0, front 1).
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Ids are found by facing: the back camera is id 1 and the front camera id 0.
        assertEquals(1, CameraUtil.getBackCameraType());
        assertEquals(0, CameraUtil.getFrontCameraType());
        assertEquals(1, CommonUtil.getBackCameraType());
        assertEquals(0, CommonUtil.getFrontCameraType());
        assertTrue(CommonUtil.isSupportFrontCamera());

        // Robolectric's camera lists picture sizes 320x240, 640x480, 800x600.
        assertEquals("600*800", CameraUtil.getCameraPicPixels(1));
        assertEquals("600*800", CommonUtil.getCameraPixels(1));
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Gives the opened camera two supported video sizes for getCameraVideoPixels to choose
        // from.
        parameters.set("video-size-values", "1920x1080,1280x720");
        camera.setParameters(parameters);
        camera.release();
        // 2160x3840 is scaled into 1080x1920 and given as height*width.
        assertEquals("1920*1080", CameraUtil.getCameraVideoPixels(2160, 3840));

        // The first call only stores the click time; its answer is ignored.
        CommonUtil.isFastDoubleClick();
        Thread.sleep(850);
        // 850 ms is outside the fast window, yet the call still records its time, which is why the
        // next call 5 ms later is judged against it and counts as fast.
        assertFalse(CommonUtil.isFastDoubleClick());
        Thread.sleep(5); // the same millisecond does not count as fast
        assertTrue(CommonUtil.isFastDoubleClick());
    }

    /** A camera that another app holds: open throws, as the real one does. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void busyCameraGivesEmptyPixels() {
        // Both utilities catch the failed open and report an empty string.
        assertEquals("", CameraUtil.getCameraPicPixels(0));
        assertEquals("", CommonUtil.getCameraPixels(0));
    }

    @Test
    public void spUtilStoresValuesAndProbedHardware() {
        Context context = RuntimeEnvironment.getApplication();
        // An unset key reads as an empty string.
        assertEquals("", SPUtil.getParam(context, SPUtil.mSpNames[0]));
        SPUtil.setParam(context, SPUtil.mSpNames[0], "2");
        assertEquals("2", SPUtil.getParam(context, SPUtil.mSpNames[0]));
        // The defaults are resolution 3, direction 2 and sound 1; changing the direction leaves
        // the resolution at its default.
        assertEquals(3, SPUtil.getScreenRecordResolution(context));
        assertEquals(2, SPUtil.getScreenRecordDirection(context));
        assertEquals(1, SPUtil.getScreenRecordSound(context));
        SPUtil.setScreenRecordDirection(context, 0);
        assertEquals(0, SPUtil.getScreenRecordDirection(context));
        assertEquals(3, SPUtil.getScreenRecordResolution(context));

        // Until probing has run, the hardware flags are not marked as set.
        assertFalse(SPUtil.isSetDeviceHardWareProperties(context));
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        SPUtil.setSetDeviceHardWareProperties(context);
        assertTrue(SPUtil.isSetDeviceHardWareProperties(context));
        assertTrue(SPUtil.getDeviceHardWareDistance(context));
        assertTrue(SPUtil.getDeviceHardWareGravity(context));
        assertFalse(SPUtil.getDeviceHardWareVibration(context));
    }
}
