/*
 * Checks that the home screen's hardware-diagnostics button leads to the grid activity, and that
 * the grid lists a device-info cell and then every configured item's title, in config order and in
 * rows of at most six. The first test clicks the button on HomePage, takes the intent it recorded
 * and builds HomePagePadActivity from that intent. The second test matches the loaded item config
 * against the concrete manual task classes found in HwBaseTask's compiled directory. Both tests
 * read the items through HwConfig.load against a live context.
 */
package com.fennevio.app.lmsapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fennevio.app.lmsalibrary.hardwaredetection.config.DetectItemConfig;
import com.fennevio.app.lmsalibrary.hardwaredetection.config.HwConfig;
import com.fennevio.app.lmsalibrary.hardwaredetection.task.HwBaseTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Every test runs with the xlarge-land qualifiers, so the large-screen landscape layouts are the
 * ones inflated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class GridTest {

    @Test
    public void hardwareDiagnosticsOpensGridOfDeviceInfoThenEveryConfiguredItem() throws Exception {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(R.id.hardwareDiagnosticsButton).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // The click only records the intent, so the grid is built from that same intent below and
        // gets whatever extras the button put on it.
        assertEquals(HomePagePadActivity.class.getName(), started.getComponent().getClassName());

        HomePagePadActivity grid = Robolectric.buildActivity(HomePagePadActivity.class, started).setup().get();
        // Drains posted main-thread work so the recycler has laid out its rows before they are
        // read.
        HwTestSupport.idle();
        List<DetectItemConfig> configs = new HwConfig().load(grid).getItemsConfig();
        List<String> expected = new ArrayList<>();
        // The device-info cell always comes first, then the items in config order; with three
        // configured items the list holds four titles.
        expected.add("Device Info.");
        for (DetectItemConfig config : configs) {
            expected.add(config.getTitle());
        }
        List<String> shown = new ArrayList<>();
        for (List<String> row : HwTestSupport.rows(grid)) {
            // rows() drops empty titles, so a short last row padded with blank cells counts only
            // its real items and must still hold at most six.
            assertTrue(row.size() <= 6);
            shown.addAll(row);
        }
        // Comparing the flattened lists checks both which titles appear and their order across row
        // breaks.
        assertEquals(expected, shown);
        // A full first row of six needs at least five configured items besides the device-info
        // cell.
        assertEquals(6, HwTestSupport.rows(grid).get(0).size());
    }

    @Test
    public void defaultConfigHoldsEveryManualTaskUnderItsOwnId() throws Exception {
        Set<String> configured = new TreeSet<>();
        for (DetectItemConfig config : new HwConfig().load(RuntimeEnvironment.getApplication()).getItemsConfig()) {
            // newInstance needs a public no-argument constructor, and the task's own id must equal
            // the id in its config entry.
            HwBaseTask task = (HwBaseTask) Class.forName(config.getHandlerClassFullName()).newInstance();
            assertEquals(config.getId(), task.getTaskId());
            // getIdentifier returns 0 when no drawable has that name, and the icon name is the
            // failure message.
            assertTrue(config.getIcon(), RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(config.getIcon(), "drawable", RuntimeEnvironment.getApplication().getPackageName()) != 0);
            configured.add(config.getHandlerClassFullName());
        }
        String taskPackage = HwBaseTask.class.getPackage().getName();
        Set<String> manualTasks = new TreeSet<>();
        // new File(URI) accepts only file: URIs, so this works only while the task classes are
        // loaded from a directory and not from a jar.
        File dir = new File(HwBaseTask.class.getResource("HwBaseTask.class").toURI()).getParentFile();
        for (String name : dir.list()) {
            // Skips resources that are not class files, and nested or anonymous classes, whose
            // names contain '$'.
            if (!name.endsWith(".class") || name.contains("$")) {
                continue;
            }
            Class<?> type = Class.forName(taskPackage + "." + name.replace(".class", ""));
            // Only concrete subclasses of HwBaseTask whose simple name lacks "Auto" count as
            // manual tasks.
            if (HwBaseTask.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())
                    && !type.getSimpleName().contains("Auto")) {
                manualTasks.add(type.getName());
            }
        }
        // Without this guard an empty directory and an empty config would pass the equality below.
        assertFalse(manualTasks.isEmpty());
        // Sorted sets compare without regard to order; one missing or extra config entry fails the
        // test.
        assertEquals(manualTasks, configured);
    }
}
