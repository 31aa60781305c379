/*
 * Robolectric tests of the detection command sent to HomePagePadActivity in two extras, a mode and
 * a task id. Mode auto first asks for coarse location if it is missing, then runs the Battery,
 * Bluetooth and WLAN items behind a waiting dialog and writes a result file with the task id. The
 * same intent after recreation does not run again, while a new intent does. Any other mode runs
 * nothing, but its task id goes into the next one-key result file. Result files and item answers
 * are read through OneKeyDetectionTest's helpers.
 */
package com.fennevio.app.lmsapad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.widget.TextView;

import com.fennevio.app.lmsalibrary.dialog.WaitingDialog;
import com.fennevio.app.lmsalibrary.hardwaredetection.config.DetectItemConfig;
import com.fennevio.app.lmsalibrary.hardwaredetection.config.HwConfig;
import com.fennevio.app.lmsalibrary.util.SystemPropertyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class AutoDetectionTest {
    /**
     * Application context that sends the broadcasts and supplies the system services being
     * shadowed.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void autoCommandRunsAutoItemsOncePerIntentAndSavesResultFile() throws Exception {
        // The activity must be exported for a command from another app to reach it.
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, HomePagePadActivity.class), 0).exported);
        // Fine location and the Bluetooth permissions are granted but coarse location is not, so
        // the first thing the activity does is ask for it.
        HwTestSupport.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        // Run 1: battery good and charging, a Wi-Fi network and a Bluetooth device found.
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
        // A single blank scan result is enough for the WLAN item to find a network.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(new ScanResult()));
        ActivityController<HomePagePadActivity> controller =
                Robolectric.buildActivity(HomePagePadActivity.class, command("auto", "T-1")).setup();
        HwTestSupport.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        // No dialog is shown while the permission request is open.
        assertNull(ShadowDialog.getLatestDialog());
        // The permission is granted on the shadow as well, so the permission state matches the
        // granted result handed over next.
        HwTestSupport.grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A found device makes the Bluetooth item report 2.
        Element result = runAuto(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        assertEquals("T-1", OneKeyDetectionTest.text(result, "taskId"));
        // Run 1 gives every item 2 and the overall result 2; run 2 below gives 1 throughout.
        assertEquals("Battery=2 Bluetooth=2 WLAN=2 ", OneKeyDetectionTest.items(result));
        assertEquals("2", OneKeyDetectionTest.text(result, "hwDetectionResult"));
        // The processor text joins the core count and the maximum frequency with " core ";
        // hardware and ramTotal come from the same SystemPropertyUtil calls.
        assertEquals(SystemPropertyUtil.Cpu.getNumCores() + " core " + SystemPropertyUtil.Cpu.getMaxCpuFreq(),
                OneKeyDetectionTest.text(result, "processor"));
        assertEquals(SystemPropertyUtil.Cpu.getCpuInfo("Hardware"), OneKeyDetectionTest.text(result, "hardware"));
        assertEquals(SystemPropertyUtil.Storage.getTotalMemory(app), OneKeyDetectionTest.text(result, "ramTotal"));

        // The same intent after recreation does not run again.
        clearResults();
        int shown = ShadowDialog.getShownDialogs().size();
        // Recreation redelivers the same intent; an unchanged count of shown dialogs shows that
        // nothing ran.
        controller.recreate();
        HwTestSupport.idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Run 2, from a new intent: battery discharging, no network, discovery ends with no device.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.emptyList());
        // A new intent with a new task id starts run 2.
        controller.newIntent(command("auto", "T-2"));
        // Discovery finishing with no device found makes Bluetooth report 1.
        result = runAuto(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals("T-2", OneKeyDetectionTest.text(result, "taskId"));
        assertEquals("Battery=1 Bluetooth=1 WLAN=1 ", OneKeyDetectionTest.items(result));
        assertEquals("1", OneKeyDetectionTest.text(result, "hwDetectionResult"));
    }

    @Test
    public void otherModeRunsNothingAndItsTaskIdReachesNextOneKeyResultFile() throws Exception {
        HwTestSupport.grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        // All permissions are granted, so nothing is requested and no dialog appears.
        HomePagePadActivity grid = Robolectric.buildActivity(HomePagePadActivity.class, command("manual", "T-9")).setup().get();
        HwTestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());
        // No result folder exists yet, so list() returns null.
        assertNull(OneKeyDetectionTest.resultFolder().list());

        // Opens one-key detection from the grid and answers every configured item, which writes a
        // result file carrying the earlier T-9.
        OneKeyDetectionTest.openOneKey(grid);
        for (DetectItemConfig config : new HwConfig().load(grid).getItemsConfig()) {
            OneKeyDetectionTest.answer(config.getId());
        }
        assertEquals("T-9", OneKeyDetectionTest.text(OneKeyDetectionTest.resultFile(), "taskId"));
    }

    /**
     * Builds the explicit command intent carrying the mode and task id extras.
     */
    private Intent command(String mode, String taskId) {
        return new Intent(app, HomePagePadActivity.class)
                .putExtra("com.fennevio.app.params_detecting_model_key", mode)
                .putExtra("com.fennevio.app.params_detecting_task_id_key", taskId);
    }

    private void battery(int status) {
        // The broadcast is sticky, so a receiver registered later still gets this battery state at
        // once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    private static void clearResults() {
        // Empties the result folder, so run 2's file will be the only one there.
        for (File file : OneKeyDetectionTest.resultFolder().listFiles()) {
            assertTrue(file.delete());
        }
    }

    /**
     * Battery then Bluetooth run on worker threads; once discovery runs, the Bluetooth event and
     * the Wi-Fi scan answer finish the run. Only the waiting dialog may have been shown.
     */
    private Element runAuto(Intent bluetoothEvent) throws Exception {
        // Idling lets queued main-thread work run, so the waiting dialog is up before it is
        // checked.
        HwTestSupport.idle();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertEquals("Auto-detection is performing...",
                ((TextView) waiting.findViewById(R.id.tv_waiting_tip)).getText().toString());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Battery and Bluetooth run off the main looper, so idling cannot wait for them; this
        // waits on the adapter's discovery state instead.
        HwTestSupport.await("Bluetooth discovery", adapter::isDiscovering, false);
        app.sendBroadcast(bluetoothEvent);
        HwTestSupport.idle();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        HwTestSupport.idle();
        assertFalse(waiting.isShowing());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(dialog.toString(), dialog instanceof WaitingDialog);
        }
        return OneKeyDetectionTest.resultFile();
    }
}
