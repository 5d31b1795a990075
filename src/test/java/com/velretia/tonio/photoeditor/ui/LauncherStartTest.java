/*
 * Starts the launcher, grants storage and waits for its entry list. It then draws the whole window
 * into a bitmap and writes it as launcher.png next to test-classes. It reuses MainActivityTest's
 * permission and layout helpers.
 */
package com.velretia.tonio.photoeditor.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the README says and saves a picture of its screen as launcher.png in the
 * build directory (the one that holds test-classes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStartTest {

    @Test
    public void startsTheLauncherAndSavesItsPicture() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user allows storage, as the launcher asks first.
        MainActivityTest.answerPermissions(activity, true);
        // awaitEntries also lays the window out, so the decor view has a real size for the bitmap.
        MainActivityTest.awaitEntries(activity);
        View decor = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // <build dir>/test-classes/com/android/tools/test_config.properties
        File buildDir = new File(getClass().getResource("/com/android/tools/test_config.properties").toURI())
                .getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
        // Five getParentFile steps climb from the properties file past tools, android, com and
        // test-classes to the build directory.
        File out = new File(buildDir, "launcher.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // The PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // A non-empty file shows that compress wrote the image.
        assertTrue(out.length() > 0);
    }
}
