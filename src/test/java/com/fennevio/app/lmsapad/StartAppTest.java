/*
 * Boots the app under Robolectric with the manifest's Application and launcher activity on a
 * landscape tablet configuration, then inspects what that activity renders. The test resolves the
 * launcher through the package manager rather than naming it, so a manifest change is caught by
 * the class check. It walks the decor view tree for visible, non-empty texts, prints them, saves a
 * PNG of the drawn window, and only then asserts, so the output and screenshot exist even when an
 * assertion fails.
 */
package com.fennevio.app.lmsapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does: the Application named in the manifest, then the launcher
 * activity, on a landscape tablet screen. Prints the texts on screen and saves a screenshot to
 * target/home-page.png. README: mvn -B -q test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startsLauncherActivityShowingVersionAndButtons() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LmsaPadApplication);
        // This is null when the manifest declares no launcher activity, and the next line then
        // fails with a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and makes the window visible, so layout
        // has run and the decor view has the nonzero size the screenshot needs.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("screen text: " + text);
        }
        saveScreenshot(root, new File("target/home-page.png"));

        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(HomePage.class, launcher);
        // The match is on a whole text, so with versionName "1.2" some TextView must read exactly
        // "v1.2"; the list is the failure message.
        assertTrue(texts.toString(), texts.contains("v" + versionName));
        assertTrue(texts.toString(), texts.contains("Hardware diagnostics"));
    }

    private static void collectTexts(View view, List<String> texts) {
        // Returning here prunes the whole subtree, so children of an invisible or gone parent are
        // never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels are collected too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void saveScreenshot(View root, File file) throws Exception {
        // createBitmap throws IllegalArgumentException for a zero width or height, so this relies
        // on the activity having been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; mkdirs creates target when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
