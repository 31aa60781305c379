/*
 * Robolectric tests of PermissionWrapper. The instance calls check and request runtime permissions
 * for an activity. The static calls also accept settings action strings as ids: these are judged
 * through AppOpsManager modes and granted by opening settings screens, while runtime ids go to
 * RequestPermissionsActivity. The callback passed in is answer, which records the permissions and
 * then the results, two list entries per call.
 */
package com.fennevio.app.lmsalibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.permission.PermissionWrapper;
import com.fennevio.app.lmsalibrary.permission.RequestPermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PermissionTest {
    /**
     * Settings action strings used as permission ids; the static calls treat them as special
     * settings, not as runtime permissions.
     */
    private static final String USAGE = "android.settings.USAGE_ACCESS_SETTINGS";
    private static final String WRITE = "android.settings.action.MANAGE_WRITE_SETTINGS";

    /** What the callback received: permissions, then results. */
    private final List<Object> answers = new ArrayList<>();

    private void answer(String[] permissions, int[] results) {
        answers.add(permissions);
        answers.add(results);
    }

    /**
     * Sets this app's op mode for its own uid and package on the shadow AppOpsManager, which the
     * static checks read.
     */
    private static void setMode(AppOpsManager appOps, String op, int mode) {
        shadowOf(appOps).setMode(op, Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(), mode);
    }

    @Test
    public void wrapperChecksAndRequestsThroughFragmentHandingResultToCallback() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionWrapper wrapper = new PermissionWrapper();
        // CAMERA was granted above, so only RECORD_AUDIO is reported as lacking.
        String[] lacking = wrapper.checkPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, lacking);

        wrapper.requestPermissions(activity, lacking, this::answer);
        // Idling lets the request actually reach the activity before it is read from the shadow.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(lacking, request.requestedPermissions);
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // Handing the result to the activity is enough for the callback to get the same two
        // arrays.
        activity.onRequestPermissionsResult(request.requestCode, lacking, granted);
        assertArrayEquals(lacking, (String[]) answers.get(0));
        assertArrayEquals(granted, (int[]) answers.get(1));
    }

    @Test
    public void staticCallsSendEachIdToItsCheckerAndRuntimeOnesThroughRequestActivity() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Setting both ops to ignored makes both settings count as lacking.
        setMode(appOps, AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_IGNORED);
        setMode(appOps, AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_IGNORED);
        String[] all = {Manifest.permission.RECORD_AUDIO, USAGE, WRITE, Manifest.permission.CAMERA};
        String[] lacking = PermissionWrapper.checkPermissionsAndSettings(app, all);
        // The test does not fix the order of the answer, so it is sorted: android.permission sorts
        // before android.settings, and after that prefix U sorts before a, which puts USAGE ahead
        // of WRITE.
        Arrays.sort(lacking);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, USAGE, WRITE}, lacking);

        // Called with the application context: each lacking setting opens its own screen, and the
        // runtime ids all go to one RequestPermissionsActivity.
        PermissionWrapper.requestPermissionsAndSettings(app, all, this::answer);
        Map<String, Intent> started = new HashMap<>();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            // Settings screens are keyed by their action, and the explicit request activity by its
            // class name.
            started.put(i.getAction() != null ? i.getAction() : i.getComponent().getClassName(), i);
        }
        // Three starts: usage access, write settings with this package's URI, and the runtime
        // request.
        assertEquals(started.keySet().toString(), 3, started.size());
        assertTrue(started.containsKey(USAGE));
        assertEquals("package:" + app.getPackageName(), started.get(Settings.ACTION_MANAGE_WRITE_SETTINGS).getDataString());
        Intent runtime = started.get(RequestPermissionsActivity.class.getName());
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((runtime.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        RequestPermissionsActivity activity = Robolectric.buildActivity(RequestPermissionsActivity.class, runtime).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] runtimeOnly = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        // The runtime request keeps the input order and includes CAMERA even though it was already
        // granted.
        assertArrayEquals(runtimeOnly, request.requestedPermissions);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(request.requestCode, runtimeOnly, granted);
        // All granted: the activity finishes at once and passes the arrays on.
        assertTrue(activity.isFinishing());
        assertArrayEquals(runtimeOnly, (String[]) answers.get(0));
        assertArrayEquals(granted, (int[]) answers.get(1));

        // Denied with do-not-ask-again: it waits on its dialog, whose Set opens the app's settings.
        RequestPermissionsActivity denied = Robolectric.buildActivity(RequestPermissionsActivity.class,
                RequestPermissionsActivity.newIntent(app, runtimeOnly, this::answer)).setup().get();
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        // The first request's code is reused, and only RECORD_AUDIO is denied.
        denied.onRequestPermissionsResult(request.requestCode, runtimeOnly, refused);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(denied.isFinishing());
        // The callback has not been called for this activity yet; only the first call's two
        // entries exist.
        assertEquals(2, answers.size());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens this app's details screen and finishes the activity, and only
        // then are the refused results reported.
        Intent settings = shadowOf(denied).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(denied.isFinishing());
        assertArrayEquals(refused, (int[]) answers.get(3));

        // With both settings allowed, only the runtime permission is missing.
        setMode(appOps, AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        setMode(appOps, AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ALLOWED);
        // CAMERA is granted, so RECORD_AUDIO alone remains.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, PermissionWrapper.checkPermissionsAndSettings(app, all));
    }
}
