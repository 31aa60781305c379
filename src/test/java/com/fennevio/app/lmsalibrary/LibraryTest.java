/*
 * Robolectric tests of library screens that hand work to callbacks stored in GlobalObjectContainer
 * under string keys: the intent carries only the key, and the activity looks the callback up. They
 * also cover OkDialog's buttons and the widened touch area of the close button in the
 * prepare-dialog layout. Each test records callback arguments in calls, in arrival order, and
 * asserts on positions in that list.
 */
package com.fennevio.app.lmsalibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fennevio.app.lmsalibrary.dialog.OkDialog;
import com.fennevio.app.lmsalibrary.ui.MaskLayerActivity;
import com.fennevio.app.lmsalibrary.ui.RequestSettingsActivity;
import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class LibraryTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<Object> calls = new ArrayList<>();

    /**
     * Runs whatever is queued on the main looper, so posted work such as dialog layout or click
     * handling is done before asserting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestSettingsActivityOpensActionAndHandsResultToKeyedCallback() {
        GlobalObjectContainer.getInstance().register("settings-key",
                (RequestSettingsActivity.IRequestSettingResultCallBack) (code, data) -> { calls.add(code); calls.add(data); });
        // The intent names the settings action and the container key, never the callback object
        // itself.
        Intent intent = new Intent().putExtra(RequestSettingsActivity.INTENT_INPUT_PARAMS_REQUEST_SETTING_KEY, Settings.ACTION_WIFI_SETTINGS)
                .putExtra(RequestSettingsActivity.INTENT_INPUT_PARAMS_GLOBAL_REQUEST_SETTING_CALLBACK_KEY, "settings-key");
        // setup drives the activity from create through resume; during that it starts the named
        // action for result with SETTING_REQUEST_CODE.
        RequestSettingsActivity activity = Robolectric.buildActivity(RequestSettingsActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, opened.intent.getAction());
        assertEquals(RequestSettingsActivity.SETTING_REQUEST_CODE, opened.requestCode);
        // Nothing is reported until a result comes back.
        assertTrue(calls.isEmpty());

        Intent data = new Intent("answer");
        // The callback gets the result code and the very same data Intent, and then the activity
        // finishes.
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, calls.get(0));
        assertSame(data, calls.get(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void maskLayerActivityCallsItsKeyedCreateAndResultCallbacks() {
        Intent target = new Intent("some.action");
        // The create callback receives the host activity and its intent; it records the key extra
        // and launches target for result, so the host has something to wait on.
        GlobalObjectContainer.getInstance().register("create-key", (MaskLayerActivity.IOnCreateCallback) (host, intent) -> {
            calls.add(intent.getStringExtra(MaskLayerActivity.ON_CREATE_CALLBACK_KEY));
            host.startActivityForResult(target, MaskLayerActivity.ACTIVITY_REQUEST_CODE);
        });
        GlobalObjectContainer.getInstance().register("result-key", (MaskLayerActivity.IOnActivityResultCallback) (request, result, data) -> {
            calls.add(request);
            calls.add(result);
        });
        Intent intent = new Intent().putExtra(MaskLayerActivity.ON_CREATE_CALLBACK_KEY, "create-key")
                .putExtra(MaskLayerActivity.ON_ACTIVITY_RESULT_KEY, "result-key");
        ActivityController<MaskLayerActivity> controller = Robolectric.buildActivity(MaskLayerActivity.class, intent).setup();
        MaskLayerActivity activity = controller.get();
        assertEquals("create-key", calls.get(0));
        // The create callback is removed from the container once used, so it runs at most once.
        assertNull(GlobalObjectContainer.getInstance().get("create-key"));
        // Back from the launched activity, it starts again before the result arrives.
        controller.pause().stop().restart();
        // Restarting does not call the create callback again.
        assertEquals(1, calls.size());

        // A cancelled result with null data still reaches the result callback with both codes and
        // ends the activity.
        shadowOf(activity).receiveResult(target, Activity.RESULT_CANCELED, null);
        assertEquals(MaskLayerActivity.ACTIVITY_REQUEST_CODE, calls.get(1));
        assertEquals(Activity.RESULT_CANCELED, calls.get(2));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okDialogShowsTitleAndTextAndItsButtonClosesIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Built with a title, the content text and the host activity; idle lets the shown dialog
        // inflate its views.
        OkDialog dialog = new OkDialog("Notice", "All done.", activity);
        dialog.show();
        idle();
        assertEquals("Notice", ((TextView) dialog.findViewById(R.id.dialog_ok_title)).getText().toString());
        assertEquals("All done.", ((TextView) dialog.findViewById(R.id.dialog_ok_content)).getText().toString());
        // Back is ignored: the dialog stays showing until its own button is clicked.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void imageButtonViewTakesTouchesWithinExpandTouchAreaAroundIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.dialog_hw_prepare_window);
        idle();
        View button = activity.findViewById(R.id.hw_prepare_dialog_close);
        View parent = (View) button.getParent();
        button.setOnClickListener(v -> calls.add("click"));
        // Density turns the layout's dp distances into the pixel coordinates MotionEvent uses.
        float dp = activity.getResources().getDisplayMetrics().density;
        // The layout gives it expandTouchArea="12dp": a tap 6dp off its top-left corner is its own,
        tap(parent, button.getLeft() - 6 * dp, button.getTop() - 6 * dp);
        assertEquals(1, calls.size());
        // one 20dp to its left is not.
        tap(parent, button.getLeft() - 20 * dp, button.getTop() + button.getHeight() / 2f);
        assertEquals(1, calls.size());
    }

    /**
     * Sends a down and an up at the same point, 10 ms apart, to the parent rather than the button,
     * so a touch outside the button's bounds is taken only if the parent routes it; idle then lets
     * any posted click run.
     */
    private static void tap(View parent, float x, float y) {
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
