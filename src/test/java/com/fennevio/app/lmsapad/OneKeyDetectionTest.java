/*
 * Drives one-key detection end to end: the grid's one-key button shows a tip dialog, the tip's Yes
 * starts OneKeyDetectionActivity, and that activity asks for coarse location and then runs every
 * configured item in turn. As each item runs, its dialog is shown and both its list row and the
 * grid's result icon are updated; at the end one XML result file is written under LMSA/hwd on
 * external storage. openTip and openOneKey walk the first two steps, answer() replies to each
 * item's dialog, assertRow reads a row from a freshly built adapter view, and resultFile, items
 * and text parse the saved file. workerIntent registers a TaskWorker in GlobalObjectContainer
 * under an id and passes that id as the extra, which is how the third test hands the activity its
 * worker directly.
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
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevio.app.lmsalibrary.hardwaredetection.config.DetectItemConfig;
import com.fennevio.app.lmsalibrary.hardwaredetection.config.HwConfig;
import com.fennevio.app.lmsalibrary.hardwaredetection.task.TaskWorker;
import com.fennevio.app.lmsalibrary.util.GlobalObjectContainer;
import com.fennevio.app.lmsapad.dialog.OneKeyDetectionDialog;
import com.fennevio.app.lmsapad.ui.OneKeyDetectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class OneKeyDetectionTest {

    @Test
    public void oneKeyRunsEveryItemInOrderThenSavesResultFile() throws Exception {
        // Every permission the items need is granted up front except coarse location, so the
        // activity's own request for it can be seen and answered by hand.
        HwTestSupport.grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        HomePagePadActivity grid = HwTestSupport.startGrid();
        List<DetectItemConfig> configs = new HwConfig().load(grid).getItemsConfig();
        OneKeyDetectionActivity oneKey = openOneKey(grid);
        ListView list = oneKey.findViewById(R.id.listview);

        // It asks for the permission it lists and runs nothing until the answer comes.
        ShadowActivity.PermissionsRequest request = shadowOf(oneKey).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        // Until that answer arrives, the first row still reads Undetected and has no icon.
        assertRow(list, 0, "Undetected", null, R.color.dialog_one_key_detection_undetected);
        HwTestSupport.grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission is granted on the application first, so the activity's later checks agree
        // with the granted result passed to the callback.
        oneKey.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        HwTestSupport.idle();

        // Vibration passes, Battery fails, every other item is closed unanswered.
        for (int i = 0; i < configs.size(); i++) {
            // An item shows "Being Tested" only once it is reached, and its row must be on screen,
            // so the list scrolls to follow the running item.
            assertRow(list, i, "Being Tested", "one_key_detection_checking", R.color.dialog_one_key_detection_normal);
            assertTrue(i + " scrolled into view", list.getFirstVisiblePosition() <= i && i <= list.getLastVisiblePosition());
            // Answering the current dialog lets the worker move on to the next item, whose dialog
            // is the one answer() finds on the next round.
            answer(configs.get(i).getId());
        }

        // Result codes in the file follow the answers given: Vibration 2, Battery 1, all others 0;
        // with items titled A (Vibration), B (Battery) and C, the expected text is "A=2 B=1 C=0 ".
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < configs.size(); i++) {
            DetectItemConfig config = configs.get(i);
            if (config.getId().equals("Vibration")) {
                assertRow(list, i, "Normal", "one_key_detection_normal", R.color.dialog_one_key_detection_normal);
                // The one-key run also updates the grid behind it, so the grid cells show the same
                // pass and fail icons.
                assertEquals("detection_pass", HwTestSupport.resultIcon(grid, config.getTitle()));
                expected.append(config.getTitle()).append("=2 ");
            } else if (config.getId().equals("Battery")) {
                assertRow(list, i, "Abnormal", "one_key_detection_abnormal", R.color.dialog_one_key_detection_abnormal);
                assertEquals("detection_nopass", HwTestSupport.resultIcon(grid, config.getTitle()));
                expected.append(config.getTitle()).append("=1 ");
            } else {
                assertRow(list, i, "Undetected", null, R.color.dialog_one_key_detection_undetected);
                // An item closed without an answer leaves no icon on the grid cell.
                assertNull(HwTestSupport.resultIcon(grid, config.getTitle()));
                expected.append(config.getTitle()).append("=0 ");
            }
        }
        Element result = resultFile();
        assertEquals(expected.toString(), items(result));
        assertEquals("1", text(result, "hwDetectionResult"));
        // The taskId tag must hold nothing but whitespace.
        assertEquals("", text(result, "taskId").trim());
        String start = text(result, "startTime");
        assertFalse(start.trim().isEmpty());
        // The times are compared as strings, which orders them only because both share one
        // fixed-width format.
        assertTrue(start.compareTo(text(result, "finishTime")) <= 0);
    }

    @Test
    public void tipDialogNoCloseAndYesWithAudioPlayingStartNothing() throws Exception {
        HomePagePadActivity grid = HwTestSupport.startGrid();
        Dialog tip = openTip(grid);
        HwTestSupport.click(tip, R.id.hw_prepare_dialog_close);
        // Close hides the tip without starting anything.
        assertFalse(tip.isShowing());
        // Shown again directly: the button ignores a second click within 800 ms.
        tip.show();
        // No also dismisses the tip.
        HwTestSupport.click(tip, R.id.hw_prepare_vibrate_dialog_no);
        assertFalse(tip.isShowing());
        tip.show();
        // With music reported as playing, Yes refuses to start: it hides the tip, shows a toast
        // and starts no activity.
        shadowOf((AudioManager) grid.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        HwTestSupport.click(tip, R.id.hw_prepare_vibrate_dialog_yes);
        assertFalse(tip.isShowing());
        assertEquals("Please close the currently playing audio or video.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void newIntentRunsItsOwnWorkerAndEventsOfNoRowChangeNothing() throws Exception {
        HwTestSupport.grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<OneKeyDetectionActivity> oneKey = Robolectric.buildActivity(
                OneKeyDetectionActivity.class, workerIntent("Vibration")).setup();
        HwTestSupport.idle();
        // The first worker's Vibration dialog is kept so it can be answered after the list has
        // been replaced.
        Dialog vibration = HwTestSupport.latestDialog();

        // newIntent hands over a second worker, and the list now holds only Battery.
        oneKey.newIntent(workerIntent("Battery"));
        HwTestSupport.idle();
        ListView list = oneKey.get().findViewById(R.id.listview);
        // Passing a null convertView builds a fresh row, so the check does not depend on recycled
        // views.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Battery", ((TextView) row.findViewById(R.id.hw_onekey_item_title)).getText().toString());
        assertRow(list, 0, "Being Tested", "one_key_detection_checking", R.color.dialog_one_key_detection_normal);
        // The first worker still reports its item, which the new list does not hold.
        HwTestSupport.click(vibration, R.id.hw_prepare_vibrate_dialog_yes);
        // Row 0 is Battery's row, so the Vibration answer leaves it unchanged.
        assertRow(list, 0, "Being Tested", "one_key_detection_checking", R.color.dialog_one_key_detection_normal);
    }

    /** An intent handing OneKeyDetectionActivity a worker over the one configured item with this id. */
    private static Intent workerIntent(String id) throws Exception {
        // The worker is registered under the id itself, and the same id goes into the extra so the
        // activity can look it up; an id with no config registers nothing but still yields an
        // intent.
        for (DetectItemConfig config : new HwConfig().load(RuntimeEnvironment.getApplication()).getItemsConfig()) {
            if (config.getId().equals(id)) {
                GlobalObjectContainer.getInstance().register(id, new TaskWorker().init(Collections.singletonList(config)));
            }
        }
        return new Intent(RuntimeEnvironment.getApplication(), OneKeyDetectionActivity.class)
                .putExtra(OneKeyDetectionActivity.INTENT_INPUT_PARAMS_TASK_WORKER_INSTANCE_KEY, id);
    }

    /** One-key button, then its "A total of N tests" tip. */
    static Dialog openTip(HomePagePadActivity grid) throws Exception {
        View button = grid.findViewById(R.id.tv_hardware_detection_one_key_detection);
        button.performClick();
        HwTestSupport.idle();
        // If the click was dropped no OneKeyDetectionDialog has appeared, so the helper waits out
        // the 800 ms window once and clicks again.
        if (!(HwTestSupport.latestDialog() instanceof OneKeyDetectionDialog)) {
            // The button drops a click within 800 ms of the last one, which another test may have made.
            Thread.sleep(800);
            button.performClick();
            HwTestSupport.idle();
        }
        Dialog tip = HwTestSupport.latestDialog();
        String tipText = ((TextView) tip.findViewById(R.id.tv_prepare_tips)).getText().toString();
        // The tip must open with the configured count; with 12 items it starts "A total of 12
        // tests, ".
        int count = new HwConfig().load(grid).getItemsConfig().size();
        assertTrue(tipText, tipText.startsWith("A total of " + count + " tests, "));
        return tip;
    }

    /** The tip's Yes, then the activity built from the started intent. */
    static OneKeyDetectionActivity openOneKey(HomePagePadActivity grid) throws Exception {
        HwTestSupport.click(openTip(grid), R.id.hw_prepare_vibrate_dialog_yes);
        // The Yes click only records the intent; the activity is then built from it so its extras
        // arrive.
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(OneKeyDetectionActivity.class.getName(), started.getComponent().getClassName());
        OneKeyDetectionActivity oneKey = Robolectric.buildActivity(OneKeyDetectionActivity.class, started).setup().get();
        HwTestSupport.idle();
        return oneKey;
    }

    /** Answers the running item: Vibration Yes (2), Battery No then Close (1), others close (0). */
    static void answer(String id) {
        // The latest dialog is the running item's own dialog.
        Dialog dialog = HwTestSupport.latestDialog();
        if (id.equals("Vibration")) {
            HwTestSupport.click(dialog, R.id.hw_prepare_vibrate_dialog_yes);
        } else if (id.equals("Battery")) {
            HwTestSupport.click(dialog, R.id.hw_prepare_vibrate_dialog_no);
            // After No, the item's second dialog appears, and its no button is the Close that
            // SharedBranchesTest reads there, giving result 1.
            HwTestSupport.click(HwTestSupport.latestDialog(), R.id.hw_prepare_vibrate_dialog_no);
        } else {
            if (id.equals("Wlan")) {
                // The scan's waiting dialog gives way to the list of networks.
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                HwTestSupport.idle();
                dialog = HwTestSupport.latestDialog();
            }
            HwTestSupport.click(dialog, R.id.hw_prepare_dialog_close);
        }
    }

    private static void assertRow(ListView list, int position, String result, String icon, int color) {
        View row = list.getAdapter().getView(position, null, list);
        TextView text = row.findViewById(R.id.hw_onekey_item_result);
        assertEquals(position + "", result, text.getText().toString());
        // The expected colour is resolved through the list's context, so it is compared as the int
        // the text view actually draws.
        assertEquals(position + "", list.getContext().getColor(color), text.getCurrentTextColor());
        Drawable drawable = ((ImageView) row.findViewById(R.id.hw_onekey_item_result_icon)).getDrawable();
        // Rows that show no result icon must have no drawable, and the expected icon name is then
        // null.
        assertEquals(position + "", icon, drawable == null ? null
                : list.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId()));
    }

    static File resultFolder() {
        return new File(Environment.getExternalStorageDirectory(), "LMSA/hwd");
    }

    /** The only result file, parsed; its root element. */
    static Element resultFile() throws Exception {
        File[] files = resultFolder().listFiles();
        // A missing folder makes listFiles return null, which counts as 0 so the test fails here
        // instead of throwing below.
        assertEquals(1, files == null ? 0 : files.length);
        // The name must be hwdResult_, eight digits, an underscore, six digits and .xml.
        assertTrue(files[0].getName(), files[0].getName().matches("hwdResult_\\d{8}_\\d{6}\\.xml"));
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(files[0]).getDocumentElement();
    }

    static String text(Element element, String tag) {
        // Reads the first matching descendant only; if the tag is missing, item(0) is null and the
        // call throws.
        return element.getElementsByTagName(tag).item(0).getTextContent();
    }

    /** "itemName=itemResult " for each testItem, in order. */
    static String items(Element root) {
        // getElementsByTagName returns the items in document order, so the text follows the order
        // of the file.
        NodeList items = root.getElementsByTagName("testItem");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            text.append(text(item, "itemName")).append('=').append(text(item, "itemResult")).append(' ');
        }
        return text.toString();
    }
}
