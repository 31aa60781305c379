/*
 * Runs the second half of the pad grid's hardware checks one at a time under Robolectric, each
 * from a fresh grid to its result icon. Sensors and sticky broadcasts are set up before the grid
 * starts, so the item's dialog finds them when it opens; broadcasts and sensor events sent
 * afterwards drive the dialog's live readings. Items with their own screen are built from the
 * grid's last started intent and then paused, stopped and destroyed after they finish themselves,
 * which is when the cell shows its result. Dialogs shown from worker threads are awaited with a
 * bounded poll rather than idling the clock blindly.
 */
package com.fennevio.app.lmsapad;

import static com.fennevio.app.lmsapad.HwTestSupport.click;
import static com.fennevio.app.lmsapad.HwTestSupport.clickCell;
import static com.fennevio.app.lmsapad.HwTestSupport.grant;
import static com.fennevio.app.lmsapad.HwTestSupport.idle;
import static com.fennevio.app.lmsapad.HwTestSupport.latestDialog;
import static com.fennevio.app.lmsapad.HwTestSupport.resultIcon;
import static com.fennevio.app.lmsapad.HwTestSupport.startGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennevio.app.lmsalibrary.hardwaredetection.task.EarphoneTask;
import com.fennevio.app.lmsalibrary.hardwaredetection.ui.HwBacklightTestActivity;
import com.fennevio.app.lmsalibrary.hardwaredetection.ui.HwMultiTouchActivity;
import com.fennevio.app.lmsalibrary.ui.RequestSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.Collections;

/** The second half of the grid items, each run alone from its cell to its result icon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SingleItemBTest {

    @Test
    public void multiTouchReturnThenYesPasses() {
        // Each test starts its own grid rather than sharing one from a setup method, so setup that
        // must come first can run before it.
        HomePagePadActivity grid = startGrid();
        clickCell(grid, "Multi-touch");
        click(latestDialog(), R.id.hw_prepare_dialog_test);
        ActivityController<HwMultiTouchActivity> test = startNext(grid, HwMultiTouchActivity.class);
        // Return on the multi-touch screen brings up the Yes/No question, whose Yes finishes the
        // screen.
        test.get().findViewById(R.id.tv_hw_multi_touch_return).performClick();
        click(latestDialog(), R.id.hw_prepare_vibrate_dialog_yes);
        assertEquals("detection_pass", finishedResult(grid, test, "Multi-touch"));
    }

    @Test
    public void backlightRampsToFullThenYesPasses() {
        HomePagePadActivity grid = startGrid();
        clickCell(grid, "Backlight");
        click(latestDialog(), R.id.hw_prepare_dialog_test);
        ActivityController<HwBacklightTestActivity> test = startNext(grid, HwBacklightTestActivity.class);
        Dialog testDialog = latestDialog();
        // Eight seconds covers the whole ramp: brightness ends at 1.0 and a new dialog has
        // replaced the one shown when the screen opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(1.0f, test.get().getWindow().getAttributes().screenBrightness, 0.001f);
        assertNotSame(testDialog, latestDialog());
        click(latestDialog(), R.id.hw_prepare_vibrate_dialog_yes);
        assertEquals("detection_pass", finishedResult(grid, test, "Backlight"));
    }

    @Test
    public void batteryShowsStickyReadingThenYesPasses() {
        // Sent as sticky before the grid starts, so the battery dialog reads these values as soon
        // as it opens, with no later broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 357).putExtra(BatteryManager.EXTRA_VOLTAGE, 4200));
        HomePagePadActivity grid = startGrid();
        clickCell(grid, "Battery");
        Dialog dialog = latestDialog();
        assertEquals("80%", text(dialog, R.id.tv_battery_capacity));
        assertEquals("good", text(dialog, R.id.tv_battery_statu));
        // The expected text turns the extra 357 into 35 °C and, since 35 × 9 / 5 + 32 = 95, into
        // 95 °F.
        assertEquals("35°C/95°F", text(dialog, R.id.tv_battery_temperature));
        assertEquals("Insert the USB", text(dialog, R.id.tv_battery_power_supply));
        click(dialog, R.id.hw_prepare_vibrate_dialog_yes);
        assertEquals("detection_pass", resultIcon(grid, "Battery"));
    }

    @Test
    public void distanceSensorChangeSwapsHandsThenYesPasses() {
        // The sensor is added before the grid starts, so the dialog finds it when it registers its
        // listener.
        Sensor sensor = addSensor(Sensor.TYPE_PROXIMITY);
        HomePagePadActivity grid = startGrid();
        clickCell(grid, "Distance sensor");
        Dialog dialog = latestDialog();
        // A reading of 5 counts as far and shows the dark hand; 0 counts as near and shows the
        // light hand.
        sendSensor(sensor, 5f);
        int farHand = shadowOf(((ImageView) dialog.findViewById(R.id.imv_hand_left)).getBackground()).getCreatedFromResId();
        sendSensor(sensor, 0f);
        int nearHand = shadowOf(((ImageView) dialog.findViewById(R.id.imv_hand_left)).getBackground()).getCreatedFromResId();
        assertEquals(R.drawable.hw_distance_dark_hand, farHand);
        assertEquals(R.drawable.hw_distance_light_hand, nearHand);
        click(dialog, R.id.hw_prepare_vibrate_dialog_yes);
        assertEquals("detection_pass", resultIcon(grid, "Distance sensor"));
    }

    @Test
    public void gravitySensorShowsAxesThenYesPasses() {
        Sensor sensor = addSensor(Sensor.TYPE_ACCELEROMETER);
        HomePagePadActivity grid = startGrid();
        clickCell(grid, "Gravity sensor");
        Dialog dialog = latestDialog();
        // The expected bars are 50 for x = 0, 0 for y = −g and 100 for z = +g, so each bar spans
        // −g to +g over 0 to 100.
        sendSensor(sensor, 0f, -SensorManager.GRAVITY_EARTH, SensorManager.GRAVITY_EARTH);
        assertEquals(50, ((ProgressBar) dialog.findViewById(R.id.progressBarX)).getProgress());
        assertEquals(0, ((ProgressBar) dialog.findViewById(R.id.progressBarY)).getProgress());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressBarZ)).getProgress());
        click(dialog, R.id.hw_prepare_vibrate_dialog_yes);
        assertEquals("detection_pass", resultIcon(grid, "Gravity sensor"));
    }

    @Test
    public void wlanOffOpensWifiSettingsThenScanListsNetworksAndYesPasses() {
        Context app = RuntimeEnvironment.getApplication();
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off the item opens a settings request screen instead of scanning.
        wifi.setWifiEnabled(false);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        HomePagePadActivity grid = startGrid();
        clickCell(grid, "WLAN");
        // The request screen, built from the grid's last intent, asks for the Wi-Fi settings
        // screen and waits for its result.
        RequestSettingsActivity settings = startNext(grid, RequestSettingsActivity.class).get();
        Intent wifiSettings = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifiSettings.getAction());
        wifi.setWifiEnabled(true);
        // Wi-Fi is turned on before the result comes back, so even a cancelled result lets the
        // request screen finish.
        shadowOf(settings).receiveResult(wifiSettings, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(settings.isFinishing());
        ScanResult network = new ScanResult();
        network.SSID = "Office-5G";
        network.BSSID = "00:11:22:33:44:55";
        shadowOf(wifi).setScanResults(Collections.singletonList(network));
        // A scan-results broadcast with the updated flag delivers the single faked network to the
        // dialog.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        idle();
        Dialog dialog = latestDialog();
        // The full dialog text is the failure message, so a mismatch shows what was listed.
        assertTrue(text(dialog, R.id.dialog_yes_no_content), text(dialog, R.id.dialog_yes_no_content).contains("found: 1\nOffice-5G\n"));
        click(dialog, R.id.hw_prepare_vibrate_dialog_yes);
        assertEquals("detection_pass", resultIcon(grid, "WLAN"));
    }

    @Test
    public void bluetoothListsFoundDeviceThenYesPasses() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        HomePagePadActivity grid = startGrid();
        clickCell(grid, "Bluetooth");
        Dialog dialog = latestDialog();
        // The dialog starts discovery on open and shows "Searching..." until it finishes.
        assertEquals("Available devices:      Searching...", text(dialog, R.id.tv_available_device));
        assertTrue(adapter.isDiscovering());
        Context app = RuntimeEnvironment.getApplication();
        // One found device, then the end of discovery, which drops "Searching..." from the label.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:44:55")));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        ListView found = dialog.findViewById(R.id.listview);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("00:11:22:33:44:55", found.getAdapter().getItem(0));
        assertEquals("Available devices:", text(dialog, R.id.tv_available_device));
        click(dialog, R.id.hw_prepare_vibrate_dialog_yes);
        assertEquals("detection_pass", resultIcon(grid, "Bluetooth"));
        // Answering Yes also cancels discovery.
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void earphonePluggedInPlaysToneThenYesPasses() {
        // Gives the tone a 500 ms duration, so one second of clock time is enough for it to end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        HomePagePadActivity grid = startGrid();
        clickCell(grid, "Earphone");
        Dialog dialog = latestDialog();
        assertEquals("No", text(dialog, R.id.tv_earphone_statu));
        // A headset-plug broadcast with state 1 switches the status to "Yes" and the icon to
        // connected, then starts the tone.
        grid.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        assertEquals("Yes", text(dialog, R.id.tv_earphone_statu));
        assertEquals(R.drawable.earphone_connected,
                shadowOf(((ImageView) dialog.findViewById(R.id.imv_earphone_tip)).getDrawable()).getCreatedFromResId());
        Dialog playing = awaitNewDialog(dialog);
        assertEquals("Playing...", text(playing, R.id.tv_waiting_tip));
        // The tone starts on a worker thread after the dialog shows; its end is timed from then.
        HwTestSupport.await("the tone to start", () -> HwTestSupport.noThreadIn(EarphoneTask.class), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The Playing dialog closes once the tone ends, and Yes on the earphone dialog then
        // passes.
        assertFalse(playing.isShowing());
        click(dialog, R.id.hw_prepare_vibrate_dialog_yes);
        assertEquals("detection_pass", resultIcon(grid, "Earphone"));
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the last started intent targets the expected screen, then builds and fully sets
     * up that screen from the same intent so its extras are kept.
     */
    static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** The test activity has finished itself; Android then stops it, and the cell shows the result. */
    static String finishedResult(HomePagePadActivity grid, ActivityController<?> test, String title) {
        assertTrue(test.get().isFinishing());
        // Pause, stop and destroy in lifecycle order; the result icon is read only after the
        // screen has reported back.
        test.pause().stop().destroy();
        return resultIcon(grid, title);
    }

    static Sensor addSensor(int type) {
        // Registers the sensor with the app's sensor manager, so a lookup by type finds it.
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    static void sendSensor(Sensor sensor, float... values) {
        // Delivers one event with the given values to every registered listener, then idles so UI
        // updates posted by the listener run before the test asserts.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
        idle();
    }

    /** Waits (bounded) for a dialog shown after the given one, from work on a background thread. */
    static Dialog awaitNewDialog(Dialog previous) {
        // Compares by identity: any dialog other than the previous one counts as new.
        HwTestSupport.await("a new dialog", () -> ShadowDialog.getLatestDialog() != previous, false);
        assertNotSame(previous, ShadowDialog.getLatestDialog());
        return ShadowDialog.getLatestDialog();
    }
}
