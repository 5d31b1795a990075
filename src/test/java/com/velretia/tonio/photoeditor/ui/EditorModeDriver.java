/*
 * Helpers that open the editor on a generated two-colour PNG and drive it as a user would. open()
 * writes the image, starts ScreenshotEditorlActivity with the file's path and waits until the
 * loading view is gone. The editor loads on other threads, so waitFor and poll alternate
 * main-looper idling with real sleeps until a condition holds. mode, click and drag then act on
 * the open activity. item and shown read back a list cell and the bitmap on screen.
 */
package com.velretia.tonio.photoeditor.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velretia.tonio.photoeditor.R;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Opens the editor on a real PNG and drives it as the user does (test helper). */
public class EditorModeDriver {

    /**
     * Opaque ARGB colours; the RGB image below keeps only their colour bits.
     */
    public static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    /** Opens a w x h PNG, left half red, right half blue, in the editor and waits until shown. */
    public static ScreenshotEditorlActivity open(File dir, int w, int h) throws Exception {
        return open(dir, w, h, RED, BLUE);
    }

    /** Opens a w x h PNG, left half of colour left, right half of colour right, in the editor. */
    public static ScreenshotEditorlActivity open(File dir, int w, int h, int left, int right)
            throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Columns below w / 2 get left; for w = 5 that is x 0 and 1, so an odd width gives
                // the right colour the extra column.
                image.setRGB(x, y, x < w / 2 ? left : right);
            }
        }
        // The name is fixed, so each open in the same directory overwrites the previous picture.
        File png = new File(dir, "pic.png");
        ImageIO.write(image, "png", png);
        Intent intent = new Intent().putExtra("index_select_file_path", png.getAbsolutePath());
        ScreenshotEditorlActivity activity =
                Robolectric.buildActivity(ScreenshotEditorlActivity.class, intent).setup().get();
        // The editor hides its loading view once the picture is shown.
        waitFor(() -> activity.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        return activity;
    }

    /** Runs the main looper until done holds (work runs on other threads); 20 s for slow machines. */
    public static void waitFor(BooleanSupplier done) {
        assertTrue("timed out", poll(done, 20000));
    }

    /** Runs the main looper until done holds or ms have passed; tells whether it held. */
    public static boolean poll(BooleanSupplier done, long ms) {
        // The deadline uses wall-clock time, because the looper's clock is advanced by hand.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Advances the looper's clock by 10 ms, then sleeps 10 ms of real time so background
            // threads can post their results.
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of returning early.
                throw new AssertionError(e);
            }
        }
        return true;
    }

    public static void idle(long ms) {
        // idleFor advances the paused looper's clock and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the editor's bottom tab of the mode (1 stickers ... 8 paint). */
    public static void mode(ScreenshotEditorlActivity activity, int mode) {
        TabLayout tabs = activity.findViewById(R.id.main_bottom_tables);
        // Modes are 1-based, while tab indexes start at 0.
        tabs.getTabAt(mode - 1).select();
        idle(50);
    }

    /** Taps the view id inside the mode's panel. */
    public static void click(ScreenshotEditorlActivity activity, int panel, int id) {
        activity.findViewById(panel).findViewById(id).performClick();
        idle(50);
    }

    /** Moves a SeekBar as a user drag does (fromUser true). */
    public static void drag(ProgressBar bar, int progress) {
        // Calls ProgressBar's private setter with fromUser true and no animation, so change
        // listeners see a user drag.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }

    /** The cell of the list at position, once the list has laid it out. */
    public static View item(RecyclerView list, int position) {
        // Asks again after the wait, because the wait only returns a boolean.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static Bitmap shown(ScreenshotEditorlActivity activity) {
        // Expects the editor's image view to hold a BitmapDrawable; any other drawable throws
        // here.
        return ((BitmapDrawable) activity.mMyImageViewForEdit.getDrawable()).getBitmap();
    }
}
