/*
 * Static helpers shared by the Robolectric tests: draining the main looper, granting permissions,
 * starting the grid, finding its cells by title, clicking dialog buttons, polling until background
 * work settles, and reading the analytics log. Each action helper ends with idle(), so the next
 * assertion sees the state after posted main-thread work. The grid is read through
 * recycler_hw_items: every child row holds an hw_row_container whose cells carry hw_item_title,
 * hw_item_icon and hw_item_result_icon. Dialogs are reached through ShadowDialog, which hands back
 * the most recently shown one.
 */
package com.fennevio.app.lmsapad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the grid of HomePagePadActivity, its cells and the dialogs. */
public final class HwTestSupport {
    private HwTestSupport() {
    }

    public static void idle() {
        // Runs only the tasks already due on the paused main looper; the looper clock does not
        // move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void grant(String... permissions) {
        // Grants apply to the whole application, so any later permission check in any activity
        // sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    public static HomePagePadActivity startGrid() {
        // setup() runs the activity through resume; the idle then lets posted work fill the grid.
        HomePagePadActivity activity = Robolectric.buildActivity(HomePagePadActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The grid's cell titles, row by row. */
    public static List<List<String>> rows(HomePagePadActivity activity) {
        ViewGroup recycler = activity.findViewById(R.id.recycler_hw_items);
        List<List<String>> rows = new ArrayList<>();
        // Only rows the recycler has laid out as children are read.
        for (int r = 0; r < recycler.getChildCount(); r++) {
            ViewGroup row = recycler.getChildAt(r).findViewById(R.id.hw_row_container);
            List<String> titles = new ArrayList<>();
            for (int c = 0; c < row.getChildCount(); c++) {
                CharSequence title = ((TextView) row.getChildAt(c).findViewById(R.id.hw_item_title)).getText();
                // Blank titles belong to padding cells and are skipped, so a short row reports
                // only its real items.
                if (title.length() > 0) {
                    titles.add(title.toString());
                }
            }
            rows.add(titles);
        }
        return rows;
    }

    /**
     * Returns the first cell whose title matches exactly; contentEquals compares characters, so
     * styled or plain text both match.
     */
    public static View cell(HomePagePadActivity activity, String title) {
        ViewGroup recycler = activity.findViewById(R.id.recycler_hw_items);
        for (int r = 0; r < recycler.getChildCount(); r++) {
            ViewGroup row = recycler.getChildAt(r).findViewById(R.id.hw_row_container);
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                if (title.contentEquals(((TextView) cell.findViewById(R.id.hw_item_title)).getText())) {
                    return cell;
                }
            }
        }
        // Fails the test with the title when no laid-out cell carries it.
        throw new AssertionError("no cell " + title);
    }

    public static void clickCell(HomePagePadActivity activity, String title) {
        // The click goes to the icon view, which is where the cell's click handler sits.
        cell(activity, title).findViewById(R.id.hw_item_icon).performClick();
        idle();
    }

    /** The drawable name the cell's result icon shows, or null when it shows none. */
    public static String resultIcon(HomePagePadActivity activity, String title) {
        // Idles first so a result posted after the last action is already drawn.
        idle();
        Drawable drawable = ((ImageView) cell(activity, title).findViewById(R.id.hw_item_result_icon)).getDrawable();
        if (drawable == null) {
            return null;
        }
        // The shadow remembers the resource id the drawable was made from, which maps back to a
        // name such as "detection_pass".
        return activity.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
        idle();
    }

    /**
     * Runs the main looper (moving the clock 100 ms a round when asked) until the condition holds,
     * giving background threads up to 5 s; then fails, naming the state it waited for.
     */
    public static void await(String state, BooleanSupplier condition, boolean advanceClock) {
        // The deadline is in wall-clock time because background threads run on real time, not on
        // the looper's clock.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            if (advanceClock) {
                // Moving the clock 100 ms each round lets delayed messages fire; without it only
                // tasks due now run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } else {
                idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails naming the awaited state once 5 s of real time have passed without the
            // condition holding.
            assertTrue("timed out waiting for " + state, System.currentTimeMillis() < end);
            try {
                // The 10 ms pause gives background threads real time to progress between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** True when the task has finished with result 0: finishTask logs its analytics event with the result. */
    public static boolean finishedWithoutResult(String taskId) {
        boolean finished = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // One matching line is enough; for example a line with content_type=detection_finish0
            // and item_id=Battery makes finishedWithoutResult("Battery") true.
            finished |= item.msg.contains("content_type=detection_finish0") && item.msg.contains("item_id=" + taskId);
        }
        return finished;
    }

    /** True when no thread runs code of that class, i.e. the worker thread it started has finished. */
    public static boolean noThreadIn(Class<?> type) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Matching by prefix also catches the class's nested classes, whose names start
                // with the outer name and '$'.
                if (frame.getClassName().startsWith(type.getName())) {
                    return false;
                }
            }
        }
        return true;
    }
}
