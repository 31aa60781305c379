/*
 * Drives single hardware checks on the pad home grid under Robolectric: each test opens a cell,
 * steps through its prepare dialog and any test screen, and asserts the result icon the cell ends
 * with. setUp starts a fresh grid before every test and makes each fake media source play for 500
 * ms, so playback-based checks end quickly. Helpers build the activity the grid has just started,
 * stop it once it has finished itself so it reports back, and wait for dialogs that background
 * threads show. Time moves only when a test idles the main looper for a set duration, so timed UI
 * steps run exactly at those points.
 */
package com.fennevio.app.lmsapad;

import static com.fennevio.app.lmsapad.HwTestSupport.click;
import static com.fennevio.app.lmsapad.HwTestSupport.clickCell;
import static com.fennevio.app.lmsapad.HwTestSupport.grant;
import static com.fennevio.app.lmsapad.HwTestSupport.idle;
import static com.fennevio.app.lmsapad.HwTestSupport.latestDialog;
import static com.fennevio.app.lmsapad.HwTestSupport.resultIcon;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennevio.app.lmsalibrary.hardwaredetection.task.VibrationTask;
import com.fennevio.app.lmsalibrary.hardwaredetection.ui.HwCameraTestActivity;
import com.fennevio.app.lmsalibrary.hardwaredetection.ui.HwDisplayTestActivity;
import com.fennevio.app.lmsalibrary.hardwaredetection.ui.HwTouchScreenTestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Device Info, Speaker, Ear speaker, Microphone, Vibration, both cameras, Display and Touch screen, each from its cell. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SingleItemATest {
    /**
     * Fresh grid for each test; clickCell, resultIcon and started all read from it.
     */
    private HomePagePadActivity grid;
    /**
     * Kept so tests can read and preset stream volumes and the audio mode around playback.
     */
    private AudioManager audio;

    @Before
    public void setUp() {
        grid = HwTestSupport.startGrid();
        audio = (AudioManager) grid.getSystemService(Context.AUDIO_SERVICE);
        // MediaInfo(500, 0) gives every source a 500 ms duration and no preparation delay, so a
        // tone ends half a second after it starts unless a test holds the clock.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void deviceInfoShowsFactsAndBatteryLevelAndCloseUnregistersReceiver() {
        ShadowBuild.setModel("TB-X1");
        ShadowBuild.setSerial("SN0042");
        grant(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PRIVILEGED_PHONE_STATE");
        // Moves elapsed realtime to 3725300 ms. 3725 s is 1 h 2 min 5 s, which gives the expected
        // uptime text "1:2:5"; the extra 300 ms stays below the next whole second.
        advance(Duration.ofMillis(3725_000 - SystemClock.elapsedRealtime() + 300));
        clickCell(grid, "Device Info.");
        Dialog dialog = latestDialog();
        // Sent after the dialog opens, so the 57 can only reach it through the receiver the dialog
        // registered.
        grid.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
        idle();
        assertEquals("TB-X1", text(dialog, R.id.tv_model_name));
        assertEquals("57%", text(dialog, R.id.tv_phone_battery));
        assertEquals(Build.VERSION.RELEASE, text(dialog, R.id.tv_device_ver));
        assertEquals(Build.DISPLAY, text(dialog, R.id.tv_device_current_ver));
        assertEquals("SN0042", text(dialog, R.id.tv_device_current_sn));
        assertEquals("1:2:5", text(dialog, R.id.tv_device_current_uptime));

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // While the dialog is open a battery receiver is registered; closing it must remove that
        // receiver again.
        assertTrue(app.hasReceiverForIntent(battery));
        click(dialog, R.id.hw_prepare_dialog_close);
        assertFalse(dialog.isShowing());
        assertFalse(app.hasReceiverForIntent(battery));
        // Closing Device Info leaves the cell without a pass or fail icon.
        assertNull(resultIcon(grid, "Device Info."));
    }

    @Test
    public void speakerPlaysAtFullMusicVolumeThenYesPasses() {
        // A volume below the maximum, so the test can tell that playback raised it and that it was
        // put back afterwards.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        clickCell(grid, "Speaker");
        click(latestDialog(), R.id.hw_prepare_dialog_test);
        awaitPlaying();
        // During playback the music stream sits at its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Dialog question = awaitYesNo();
        // Once the Yes/No question shows, the music volume is back at the 3 set before.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(question, R.id.hw_prepare_vibrate_dialog_yes);
        assertEquals("detection_pass", resultIcon(grid, "Speaker"));
    }

    @Test
    public void earSpeakerPlaysInCommunicationModeAtFullCallVolumeThenYesPasses() {
        clickCell(grid, "Ear speaker");
        click(latestDialog(), R.id.hw_prepare_dialog_test);
        awaitPlaying();
        // The ear speaker plays in communication mode with the speakerphone on and the voice call
        // stream at full volume.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        Dialog question = awaitYesNo();
        // When playback ends the audio mode goes back to normal.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        click(question, R.id.hw_prepare_vibrate_dialog_yes);
        assertEquals("detection_pass", resultIcon(grid, "Ear speaker"));
    }

    @Test
    public void microphoneRecordsThreeSecondsWithCountdownThenPlaysBackAndYesPasses() {
        grant(Manifest.permission.RECORD_AUDIO);
        clickCell(grid, "Microphone");
        click(latestDialog(), R.id.hw_prepare_dialog_test);
        // The recording file exists as soon as Test is pressed, before the countdown starts.
        File recording = new File(grid.getExternalFilesDir(null), "micro_audio.3gp");
        assertTrue(recording.exists());
        Dialog recorder = latestDialog();
        List<String> tips = new ArrayList<>();
        // Polls the tip text and keeps each new value only once, so the list records the sequence
        // the countdown passed through and not how often it was read.
        HwTestSupport.await("the countdown to reach 1", () -> {
            String tip = text(recorder, R.id.tv_waiting_tip);
            if (tips.isEmpty() || !tips.get(tips.size() - 1).equals(tip)) {
                tips.add(tip);
            }
            return tip.contains("(1)");
        }, false);
        // The countdown shows 3, 2 and 1 in that order, each exactly once.
        assertEquals("[Recording, please speak(3)..., Recording, please speak(2)..., Recording, please speak(1)...]",
                tips.toString());
        // With the countdown at 1, the recorder dialog is still up 2500 ms later and gone after a
        // further 500 ms.
        advance(Duration.ofMillis(2500));
        assertTrue(recorder.isShowing());
        advance(Duration.ofMillis(500));
        assertFalse(recorder.isShowing());
        // The recording is deleted once recording and playback are over, before the Yes/No
        // question.
        assertFalse(recording.exists());
        click(awaitYesNo(), R.id.hw_prepare_vibrate_dialog_yes);
        assertEquals("detection_pass", resultIcon(grid, "Microphone"));
    }

    @Test
    public void microphoneWithMusicPlayingToastsAndFinishes() {
        grant(Manifest.permission.RECORD_AUDIO);
        // With music active the microphone check refuses to start: it shows a toast and finishes
        // without recording a result.
        shadowOf(audio).setIsMusicActive(true);
        clickCell(grid, "Microphone");
        assertEquals("Please close the currently playing audio or video.", ShadowToast.getTextOfLatestToast());
        assertTrue(HwTestSupport.finishedWithoutResult("Microphone"));
    }

    @Test
    public void vibrationVibratesOnOpenAndOnIconTouchThenYesPasses() {
        ShadowVibrator vibrator = shadowOf((Vibrator) grid.getSystemService(Context.VIBRATOR_SERVICE));
        clickCell(grid, "Vibration");
        Dialog dialog = latestDialog();
        // The dialog vibrates from a worker thread; its pattern and stop are in place once it ends.
        HwTestSupport.await("the first vibration", () -> vibrator.isVibrating() && HwTestSupport.noThreadIn(VibrationTask.class), false);
        // Android reads a vibration pattern as alternating off and on times, so this is a 100 ms
        // wait then 1000 ms of vibration.
        assertArrayEquals(new long[]{100, 1000}, vibrator.getPattern());
        // Two seconds covers the whole 1100 ms pattern, after which the vibrator is idle again.
        advance(Duration.ofSeconds(2));
        assertFalse(vibrator.isVibrating());
        // A single ACTION_DOWN on the icon is enough to start a new vibration.
        dialog.findViewById(R.id.imv_vibrate_icon).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(vibrator.isVibrating());
        click(dialog, R.id.hw_prepare_vibrate_dialog_yes);
        assertEquals("detection_pass", resultIcon(grid, "Vibration"));
    }

    @Test
    public void rearCameraPreviewsBackCameraThenYesPasses() {
        ActivityController<HwCameraTestActivity> camera = startCameraTest("Rear camera", "3120*4160");
        // The back-facing camera was registered under id 1 in startCameraTest, so id 1 shows the
        // rear camera was opened.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        tap(camera.get(), R.id.hw_prepare_vibrate_dialog_yes);
        stop(camera);
        assertEquals("detection_pass", resultIcon(grid, "Rear camera"));
    }

    @Test
    public void frontCameraPreviewsFrontCameraThenNoAndCloseFails() {
        ActivityController<HwCameraTestActivity> camera = startCameraTest("Front camera", "1200*1600");
        // Id 0 was registered as the front-facing camera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        tap(camera.get(), R.id.hw_prepare_vibrate_dialog_no);
        // No on the camera screen does not finish it; it shows a second dialog, and only No there
        // closes the screen with a fail.
        assertFalse(camera.get().isFinishing());
        click(latestDialog(), R.id.hw_prepare_vibrate_dialog_no);
        stop(camera);
        assertEquals("detection_nopass", resultIcon(grid, "Front camera"));
    }

    @Test
    public void displayShowsRedGreenBlueTwoSecondsEachThenYesPasses() {
        clickCell(grid, "Display");
        click(latestDialog(), R.id.hw_prepare_dialog_test);
        ActivityController<HwDisplayTestActivity> display = started(HwDisplayTestActivity.class);
        View screen = display.get().findViewById(R.id.ll_hw_display);
        Dialog before = latestDialog();
        // Expected order of the full-screen colours.
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int colour : colours) {
            // Runs the pending change to the next colour before it is checked.
            idle();
            assertEquals(colour, ((ColorDrawable) screen.getBackground()).getColor());
            // Each colour must still show at 1999 ms and change at exactly 2000 ms, so every step
            // lasts 2 s.
            advance(Duration.ofMillis(1999));
            assertEquals(colour, ((ColorDrawable) screen.getBackground()).getColor());
            advance(Duration.ofMillis(1));
        }
        Dialog question = latestDialog();
        // After blue, a new Yes/No question replaces the dialog that was latest when the screen
        // opened.
        assertTrue(question != before && question.isShowing());
        click(question, R.id.hw_prepare_vibrate_dialog_yes);
        stop(display);
        assertEquals("detection_pass", resultIcon(grid, "Display"));
    }

    @Test
    public void touchScreenPassesOnceEveryCellIsTouchedFromTheStartPoint() {
        clickCell(grid, "Touch screen");
        click(latestDialog(), R.id.hw_prepare_dialog_test);
        ActivityController<HwTouchScreenTestActivity> touch = started(HwTouchScreenTestActivity.class);
        // The first child of the touch frame is the view that receives strokes; it must have been
        // laid out with a real size for sweep to cover it.
        View path = ((ViewGroup) touch.get().findViewById(R.id.fl_hw_touch_screen)).getChildAt(0);
        int w = path.getWidth();
        int h = path.getHeight();
        assertTrue(w > 0 && h > 0);
        // A stroke that starts away from the start point (top left) counts for nothing.
        sweep(path, w - 1, h - 1, -1);
        assertFalse(touch.get().isFinishing());
        // The same sweep from (1, 1) downwards touches every cell and finishes the screen with a
        // pass.
        sweep(path, 1, 1, 1);
        assertTrue(touch.get().isFinishing());
        stop(touch);
        assertEquals("detection_pass", resultIcon(grid, "Touch screen"));
    }

    /** The prepare dialog's center line shows the largest height*width among that camera's picture sizes. */
    private ActivityController<HwCameraTestActivity> startCameraTest(String title, String resolution) {
        // Both cameras are registered on every run, so the item's title alone decides which one
        // opens.
        grant(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK));
        Camera.open(0).getParameters().set("picture-size-values", "1600x1200,640x480");
        // The rear camera offers 1920x1080 and 4160x3120; the larger, 4160 wide and 3120 high, is
        // shown as "3120*4160". The front camera's only larger size, 1600x1200, becomes
        // "1200*1600".
        Camera.open(1).getParameters().set("picture-size-values", "1920x1080,4160x3120");
        clickCell(grid, title);
        assertEquals(resolution, text(latestDialog(), R.id.hw_prepare_camera_center));
        click(latestDialog(), R.id.hw_prepare_dialog_test);
        ActivityController<HwCameraTestActivity> camera = started(HwCameraTestActivity.class);
        SurfaceView surface = camera.get().findViewById(R.id.surfaceview);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake surface is never created by itself; calling surfaceCreated on every registered
        // callback is what lets the activity start its preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return camera;
    }

    private static Camera.CameraInfo cameraInfo(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }

    private <T extends Activity> ActivityController<T> started(Class<T> type) {
        // Takes the intent the grid most recently started, checks that it targets the expected
        // screen, and builds that screen from the same intent so its extras arrive unchanged.
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** The test screen has finished itself; Android would now stop it, and onStop reports. */
    private static void stop(ActivityController<? extends Activity> controller) {
        assertTrue(controller.get().isFinishing());
        // Pausing before stopping follows the lifecycle order; onStop is where the screen reports
        // its result to the grid.
        controller.pause().stop();
        idle();
    }

    /** One stroke from (x, y) sweeping every row of the view, rows 20dp apart, down (dir 1) or up (-1). */
    private static void sweep(View view, float x, float y, int dir) {
        // 20 dp converted to pixels for this display's density.
        float step = 20 * view.getResources().getDisplayMetrics().density;
        float right = view.getWidth() - 1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The loop ends when the row leaves the view at either edge, so it works for both
        // directions.
        for (float row = y; row >= 0 && row < view.getHeight(); row += dir * step) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, row, 0));
            // Each row is crossed edge to edge: from the left half the stroke goes to the right
            // edge, otherwise back to x = 1.
            x = x < right / 2 ? right : 1;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, row, 0));
        }
        // The stroke lifts at the last x it reached and at the starting row.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    private static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    private static void advance(Duration duration) {
        // Runs every main-looper task that falls due within the given duration, moving the fake
        // clock by that amount.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits for the "Playing..." dialog that the player's background thread shows. */
    private static void awaitPlaying() {
        // Waits until the latest dialog is showing and has a tip reading "Playing..."; the null
        // checks cover the moments before it exists or while another dialog is latest.
        HwTestSupport.await("the Playing... dialog", () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.tv_waiting_tip) != null
                && "Playing...".equals(text(latestDialog(), R.id.tv_waiting_tip)), false);
    }

    /** Lets playback run to its end and returns the Yes/No question that follows. */
    private static Dialog awaitYesNo() {
        // Succeeds on the first dialog that is showing and has a Yes button.
        HwTestSupport.await("the Yes/No question", () -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.hw_prepare_vibrate_dialog_yes) != null, true);
        return latestDialog();
    }
}
