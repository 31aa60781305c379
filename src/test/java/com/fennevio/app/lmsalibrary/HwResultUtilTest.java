/*
 * Robolectric tests that both HwResultUtil classes write one XML file per detection run, merge
 * later saves of the same run into it, list it and delete it. Every check reads the file back with
 * a DOM parser through texts, so the assertions pin both the element names and their order. The
 * shadow clock is advanced between saves to show that a save one second later still lands in the
 * same file.
 */
package com.fennevio.app.lmsalibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennevio.app.lmsalibrary.hardwaredetection.bean.HwResultBean;
import com.fennevio.app.lmsalibrary.util.HwResultUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.w3c.dom.NodeList;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** Both result-file writers: the library's and the app's own copy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class HwResultUtilTest {

    private static HwResultBean bean(String name, String result) {
        HwResultBean bean = new HwResultBean();
        bean.setItemName(name);
        bean.setItemResult(result);
        return bean;
    }

    /** The text of every element with that tag, in document order. */
    private static List<String> texts(File file, String tag) throws Exception {
        // getElementsByTagName searches the whole parsed tree, so items and run-level fields are
        // both found by tag alone.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName(tag);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            texts.add(nodes.item(i).getTextContent());
        }
        return texts;
    }

    @Test
    public void libraryResultFileAddsUpdatesListsAndDeletes() throws Exception {
        // Before anything is saved the list is null, unlike the empty list after deletion at the
        // end.
        assertNull(HwResultUtil.getAllHwDetectionFiles());
        HwResultUtil.saveResult(bean("Speaker", "1"), "2024-01-01T10:00:00", null, null);
        // A second save of the same item name updates its entry instead of adding one, and it adds
        // the finish time and the overall result.
        HwResultUtil.saveResult(bean("Speaker", "2"), null, "2024-01-01T10:05:00", "2");
        List<File> files = HwResultUtil.getAllHwDetectionFiles();
        assertEquals(1, files.size());
        File file = files.get(0);
        // The name is hwdResult_, then eight digits, an underscore, six digits and .xml.
        assertTrue(file.getName(), file.getName().matches("hwdResult_\\d{8}_\\d{6}\\.xml"));
        assertEquals(Collections.singletonList("Speaker"), texts(file, "itemName"));
        assertEquals(Collections.singletonList("2"), texts(file, "itemResult"));
        assertEquals(Arrays.asList("2024-01-01T10:00:00", "2024-01-01T10:05:00", "2"),
                Arrays.asList(texts(file, "startTime").get(0), texts(file, "finishTime").get(0), texts(file, "hwDetectionResult").get(0)));

        // The list is appended after Speaker in the same file; with the application context the
        // call also fills taskId, processor and ramTotal.
        HwResultUtil.saveResultList("task-7", Arrays.asList(bean("Battery", "1"), bean("Wlan", "2")), "2024-01-01T11:00:00",
                RuntimeEnvironment.getApplication(), true, true);
        assertEquals(Arrays.asList("Speaker", "Battery", "Wlan"), texts(file, "itemName"));
        assertEquals("task-7", texts(file, "taskId").get(0));
        // The overall result is now 1, replacing the 2 stored by the second save.
        assertEquals("1", texts(file, "hwDetectionResult").get(0));
        // The processor text joins the core count and the maximum frequency with " core ", as
        // AutoDetectionTest checks exactly.
        assertTrue(texts(file, "processor").get(0), texts(file, "processor").get(0).contains(" core "));
        assertFalse(texts(file, "ramTotal").get(0).trim().isEmpty());

        // An item of the same run a second later updates the run's file.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Only Speaker's result changes, giving 1, 1, 2, while Battery and Wlan stay untouched.
        HwResultUtil.saveResult(bean("Speaker", "1"), null, null, null);
        assertEquals(Arrays.asList("1", "1", "2"), texts(file, "itemResult"));

        assertTrue(HwResultUtil.tryDeleteHwDetectionFiles(Collections.singletonList(file.getPath())));
        assertFalse(file.exists());
        // After deletion the list is empty rather than null.
        assertTrue(HwResultUtil.getAllHwDetectionFiles().isEmpty());
    }

    @Test
    public void appResultFileAddsUpdatesListsAndDeletes() throws Exception {
        // The app's copy takes no task id or context, and its list save passes start, finish and
        // result last.
        com.fennevio.app.lmsapad.hardwaredetection.utils.HwResultUtil.saveResult(bean("Display", "1"), "start", null, null);
        com.fennevio.app.lmsapad.hardwaredetection.utils.HwResultUtil.saveResult(bean("Display", "2"), null, "finish", "2");
        com.fennevio.app.lmsapad.hardwaredetection.utils.HwResultUtil.saveResultList(
                Arrays.asList(bean("Backlight", "1")), null, null, "1");
        List<File> files = com.fennevio.app.lmsapad.hardwaredetection.utils.HwResultUtil.getAllHwDetectionFiles();
        assertEquals(1, files.size());
        File file = files.get(0);
        assertEquals(Arrays.asList("Display", "Backlight"), texts(file, "itemName"));
        assertEquals(Arrays.asList("2", "1"), texts(file, "itemResult"));
        // The null start and finish of the later saves kept the earlier values, while the overall
        // result 1 from saveResultList replaced 2.
        assertEquals(Arrays.asList("start", "finish", "1"),
                Arrays.asList(texts(file, "startTime").get(0), texts(file, "finishTime").get(0), texts(file, "hwDetectionResult").get(0)));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        com.fennevio.app.lmsapad.hardwaredetection.utils.HwResultUtil.saveResult(bean("Display", "1"), null, null, null);
        assertEquals(Arrays.asList("1", "1"), texts(file, "itemResult"));

        // This copy's delete is called for its effect only; the file's absence is the check.
        com.fennevio.app.lmsapad.hardwaredetection.utils.HwResultUtil.tryDeleteHwDetectionFiles(Collections.singletonList(file.getPath()));
        assertFalse(file.exists());
    }
}
