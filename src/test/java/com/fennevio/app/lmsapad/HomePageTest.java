/*
 * Exercises HomePage's diagnostics, close and factory-reset buttons and the grid's back arrow and
 * help link, checking the intents each one starts and the analytics lines each one logs.
 * analytics() gathers the messages logged under the analytics tag through ShadowLog. click()
 * performs the click and then drains the main looper, so posted handlers and their logging have
 * run before anything is asserted. Entry and exit events are tied to the activity lifecycle, so
 * the first test drives the controller through pause, stop and destroy to see them.
 */
package com.fennevio.app.lmsapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.fennevio.app.lmsapad.utils.NetUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class HomePageTest {

    /** The analytics stand-in's log lines. */
    private static String analytics() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            lines.add(item.msg);
        }
        // The joined string also serves as the assertion message, so a failure prints every
        // analytics line.
        return lines.toString();
    }

    /**
     * Drains the looper after the click so the handler's posted work and its log lines are in
     * place.
     */
    private static void click(HomePage home, int id) {
        home.findViewById(id).performClick();
        HwTestSupport.idle();
    }

    @Test
    public void buttonsOpenGridAndGoHomeLoggingEntryClicksAndLeave() {
        ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
        HomePage home = controller.get();
        // setup() runs create through resume, so the entry events are already logged before any
        // click.
        assertTrue(analytics(), analytics().contains("tutorial_begin") && analytics().contains("enter_page"));

        click(home, R.id.hardwareDiagnosticsButton);
        assertEquals(HomePagePadActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(analytics(), analytics().contains("item_id=hardwareDiagnosticsButton"));
        // Opening the grid leaves the home activity running.
        assertFalse(home.isFinishing());

        click(home, R.id.closeAppButton);
        // Close sends a launcher intent (ACTION_MAIN, CATEGORY_HOME, FLAG_ACTIVITY_NEW_TASK) and
        // finishes the activity.
        Intent launcher = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(home.isFinishing());
        assertTrue(analytics(), analytics().contains("item_id=closeAppButton"));
        // Finishing alone does not log leave_page; it appears only once the lifecycle reaches
        // pause, stop and destroy below.
        assertFalse(analytics().contains("leave_page"));

        controller.pause().stop().destroy();
        assertTrue(analytics(), analytics().contains("tutorial_complete") && analytics().contains("leave_page"));
    }

    @Test
    public void factoryResetStartsSettingsActionAndOnlyLogsWhenNothingHandlesIt() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        click(home, R.id.factoryResetButton);
        Intent reset = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.settings.action.FACTORY_RESET", reset.getAction());
        // The action is bound to the settings package, so only that package can handle it.
        assertEquals("com.android.settings", reset.getPackage());
        assertTrue(analytics(), analytics().contains("item_id=factoryResetButton"));

        // When nothing handles the action, startActivity throws: only logged.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(home, R.id.factoryResetButton);
        // With checkActivities on, an intent nothing resolves throws instead of being recorded, so
        // no started intent is left and the activity stays open.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
        String errors = ShadowLog.getLogsForTag("Lmsaapp_Log").toString();
        // The exception is logged under the Lmsaapp_Log tag with its class name after the prefix.
        assertTrue(errors, errors.contains("Start factory reset error:android.content.ActivityNotFoundException"));
    }

    @Test
    public void gridBackArrowFinishesAndAskLinkOpensSupportAddress() {
        HomePagePadActivity grid = HwTestSupport.startGrid();
        TextView link = grid.findViewById(R.id.tv_hardware_detection_url);
        Spanned text = (Spanned) link.getText();
        // The help text must carry exactly one link span, and its visible text starts with "Ask ".
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertTrue(text.toString(), text.toString().startsWith("Ask "));
        // Clicking the span starts ACTION_VIEW on the grid, and its data must equal the address
        // NetUtil returns for the grid.
        spans[0].onClick(link);
        Intent view = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(NetUtil.getLenovoUrl(grid)), view.getData());

        grid.findViewById(R.id.imv_back).performClick();
        HwTestSupport.idle();
        // The back arrow finishes the grid and logs its view id as the item.
        assertTrue(grid.isFinishing());
        assertTrue(analytics(), analytics().contains("item_id=lthd_main_page_imv_back"));
    }
}
