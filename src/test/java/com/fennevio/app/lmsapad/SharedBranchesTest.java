/*
 * Runs several grid items through the dialog branches they share. Answering No leads to a second
 * dialog whose buttons read "Check Again" and "Close"; Check Again restarts the item, Close on a
 * first dialog records nothing, and Close after No keeps a fail. A denied permission finishes the
 * item with result 0. Each test starts the grid, clicks a cell by title and clicks through
 * whatever latestDialog returns, reading the outcome from the cell's icon or, for items that open
 * their own test screen, through SingleItemBTest's startNext and finishedResult.
 */
package com.fennevio.app.lmsapad;

import static com.fennevio.app.lmsapad.HwTestSupport.click;
import static com.fennevio.app.lmsapad.HwTestSupport.clickCell;
import static com.fennevio.app.lmsapad.HwTestSupport.grant;
import static com.fennevio.app.lmsapad.HwTestSupport.idle;
import static com.fennevio.app.lmsapad.HwTestSupport.latestDialog;
import static com.fennevio.app.lmsapad.HwTestSupport.resultIcon;
import static com.fennevio.app.lmsapad.HwTestSupport.startGrid;
import static com.fennevio.app.lmsapad.SingleItemBTest.finishedResult;
import static com.fennevio.app.lmsapad.SingleItemBTest.startNext;
import static com.fennevio.app.lmsapad.SingleItemBTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.fennevio.app.lmsalibrary.hardwaredetection.ui.HwBacklightTestActivity;
import com.fennevio.app.lmsalibrary.hardwaredetection.ui.HwMultiTouchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Branches the grid items share: "Check Again", Close, and a denied permission. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SharedBranchesTest {

    @Test
    public void noThenCheckAgainStartsTheItemAgain() {
        // The battery broadcast is sticky, so a receiver registered later by the Battery item
        // still gets level 80.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        HomePagePadActivity grid = startGrid();
        clickCell(grid, "Battery");
        Dialog first = latestDialog();
        click(first, R.id.hw_prepare_vibrate_dialog_no);
        Dialog again = latestDialog();
        assertEquals("Check Again", text(again, R.id.hw_prepare_vibrate_dialog_yes));
        assertEquals("Close", text(again, R.id.hw_prepare_vibrate_dialog_no));
        click(again, R.id.hw_prepare_vibrate_dialog_yes);
        Dialog second = latestDialog();
        // Check Again builds a new dialog rather than showing the first one again, and that new
        // dialog reads the sticky level.
        assertNotSame(first, second);
        assertEquals("80%", text(second, R.id.tv_battery_capacity));
        click(second, R.id.hw_prepare_vibrate_dialog_yes);
        // Yes on the restarted dialog records a pass, replacing the No given before.
        assertEquals("detection_pass", resultIcon(grid, "Battery"));

        Context app = RuntimeEnvironment.getApplication();
        // Location permissions, WLAN on and location on let the WLAN item go straight to scanning
        // instead of stopping at a request.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        clickCell(grid, "WLAN");
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        // The first scan broadcast comes with no results set, so the count reads 0.
        assertTrue(text(latestDialog(), R.id.dialog_yes_no_content).startsWith("WLAN networks found: 0"));
        click(latestDialog(), R.id.hw_prepare_vibrate_dialog_no);
        // No and then Check Again restart the scan, and the second broadcast is answered with one
        // result.
        click(latestDialog(), R.id.hw_prepare_vibrate_dialog_yes);
        shadowOf(wifi).setScanResults(Collections.singletonList(new ScanResult()));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        assertTrue(text(latestDialog(), R.id.dialog_yes_no_content).startsWith("WLAN networks found: 1"));
        click(latestDialog(), R.id.hw_prepare_vibrate_dialog_yes);
        assertEquals("detection_pass", resultIcon(grid, "WLAN"));
    }

    @Test
    public void closeOnTheFirstDialogLeavesNoResult() {
        HomePagePadActivity grid = startGrid();
        clickCell(grid, "Distance sensor");
        click(latestDialog(), R.id.hw_prepare_dialog_close);
        // Close on the first dialog leaves the cell with no result icon.
        assertNull(resultIcon(grid, "Distance sensor"));
        clickCell(grid, "Backlight");
        click(latestDialog(), R.id.hw_prepare_dialog_close);
        assertNull(resultIcon(grid, "Backlight"));
        // Neither Close started an activity.
        assertNull(shadowOf(grid).getNextStartedActivity());

        // Closing the test screen's first question finishes it and reports 0.
        clickCell(grid, "Backlight");
        click(latestDialog(), R.id.hw_prepare_dialog_test);
        // The test button starts HwBacklightTestActivity, which startNext builds from the grid's
        // recorded intent.
        ActivityController<HwBacklightTestActivity> backlight = startNext(grid, HwBacklightTestActivity.class);
        // The looper clock moves 8 s so delayed work in the test screen runs before its dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Logs are cleared so finishedWithoutResult sees only the finish this Close causes.
        ShadowLog.clear();
        click(latestDialog(), R.id.hw_prepare_dialog_close);
        assertNull(finishedResult(grid, backlight, "Backlight"));
        assertTrue(HwTestSupport.finishedWithoutResult("Backlight"));
    }

    @Test
    public void closeAfterNoKeepsNotPassed() {
        HomePagePadActivity grid = startGrid();
        clickCell(grid, "Gravity sensor");
        click(latestDialog(), R.id.hw_prepare_vibrate_dialog_no);
        click(latestDialog(), R.id.hw_prepare_vibrate_dialog_yes);
        // No, then Check Again, then Close on the restarted first dialog: the fail from the first
        // No is kept.
        click(latestDialog(), R.id.hw_prepare_dialog_close);
        assertEquals("detection_nopass", resultIcon(grid, "Gravity sensor"));

        clickCell(grid, "Earphone");
        click(latestDialog(), R.id.hw_prepare_vibrate_dialog_no);
        // The second dialog's no button is Close, so No twice ends the item as not passed.
        click(latestDialog(), R.id.hw_prepare_vibrate_dialog_no);
        assertEquals("detection_nopass", resultIcon(grid, "Earphone"));

        clickCell(grid, "Multi-touch");
        click(latestDialog(), R.id.hw_prepare_dialog_test);
        ActivityController<HwMultiTouchActivity> test = startNext(grid, HwMultiTouchActivity.class);
        test.get().findViewById(R.id.tv_hw_multi_touch_return).performClick();
        click(latestDialog(), R.id.hw_prepare_dialog_close);
        // Close on the dialog raised by the return button leaves the multi-touch screen running.
        assertFalse(test.get().isFinishing());
        test.get().findViewById(R.id.tv_hw_multi_touch_return).performClick();
        click(latestDialog(), R.id.hw_prepare_vibrate_dialog_no);
        click(latestDialog(), R.id.hw_prepare_vibrate_dialog_no);
        // No twice on the test screen finishes it and reports not passed back to the grid cell.
        assertEquals("detection_nopass", finishedResult(grid, test, "Multi-touch"));

        clickCell(grid, "Backlight");
        click(latestDialog(), R.id.hw_prepare_dialog_test);
        ActivityController<HwBacklightTestActivity> backlight = startNext(grid, HwBacklightTestActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        click(latestDialog(), R.id.hw_prepare_vibrate_dialog_no);
        click(latestDialog(), R.id.hw_prepare_dialog_close);
        // The backlight screen keeps its fail when Close follows No.
        assertEquals("detection_nopass", finishedResult(grid, backlight, "Backlight"));
    }

    @Test
    public void deniedPermissionFinishesWithoutResult() {
        HomePagePadActivity grid = startGrid();
        // The permissions must be listed in exactly the order the item requests them; the WLAN
        // cell title and its task id differ in case.
        deny(grid, "Bluetooth", "Bluetooth", Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        deny(grid, "WLAN", "Wlan", Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // After the denials neither item went on to a Bluetooth dialog or a waiting dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.getClass().getName(), dialog.getClass().getName().contains("Bluetooth"));
            assertFalse(dialog.getClass().getName(), dialog.getClass().getName().contains("WaitingDialog"));
        }
    }

    /** Clicks the cell, has Android answer the item's permission request with a denial, and checks the item finished with result 0. */
    private static void deny(HomePagePadActivity grid, String title, String taskId, String... permissions) {
        // Clearing the log first means the finish check below sees only this item's events.
        ShadowLog.clear();
        clickCell(grid, title);
        // Robolectric records the permission request as a started intent that carries the
        // requested names.
        Intent request = shadowOf(grid).getNextStartedActivity();
        assertArrayEquals(permissions, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // Every requested permission is denied, one result per name.
        int[] denied = new int[permissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Names and results go back under the keys the framework reads when it turns a
        // permission-request result into onRequestPermissionsResult.
        shadowOf(grid).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied));
        idle();
        assertNull(resultIcon(grid, title));
        // The item ends with result 0 and leaves no icon, so a denial reads the same as an
        // unanswered item.
        assertTrue(title, HwTestSupport.finishedWithoutResult(taskId));
    }
}
