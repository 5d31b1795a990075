/*
 * Opens doodle mode on a 300×200 picture of one colour and drags across draw_view. Stamps must
 * land every 40 px along a drag. Undo and redo must work by whole strokes. A picked pattern must
 * stamp its own colour and show as selected. OK must merge the stamps into a new picture, and
 * cancel must leave the shown bitmap untouched.
 */
package com.velretia.tonio.photoeditor.layout.doodle;

import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.mode;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.open;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velretia.tonio.common.utils.BmpUtils;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PaintLayoutTest {

    /** The picture's colour and the stamp colours of patterns 0 and 3 (the placeholder art). */
    private static final int PICTURE = 0xFF2040C0, PATTERN_0 = 0xFFE53935, PATTERN_3 = 0xFF43A047;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private ScreenshotEditorlActivity activity;
    private View drawView;

    @Before
    public void openDoodle() throws Exception {
        // Both colour arguments are PICTURE, so any unstamped pixel of the result must read
        // PICTURE.
        activity = open(temp.getRoot(), 300, 200, PICTURE, PICTURE);
        // Mode 6 is the one that shows draw_view.
        mode(activity, 6);
        drawView = activity.findViewById(R.id.draw_view);
    }

    private void touch(int action, int x, int y) {
        // Coordinates are in draw_view's own pixels.
        drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Drags along y from x 20 to 200: 32 px stamps go every 40 px, at x 20, 60, ... 180. */
    private void drag(int y) {
        touch(MotionEvent.ACTION_DOWN, 20, y);
        // Moves come every 10 px; the stamp spacing comes from the view, not from these steps.
        for (int x = 20; x <= 200; x += 10) {
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_UP, 200, y);
    }

    @Test
    public void aDragLaysStampsAlongItsPath() {
        drag(60);
        Bitmap seen = BmpUtils.loadBitmapFromView(drawView);
        // x + 16 and y 76 (60 + 16) fall inside each stamp; x + 36 falls in the 8 px gap before
        // the next stamp, which reads 0 because draw_view holds only stamps.
        for (int x = 20; x <= 180; x += 40) {
            assertEquals(PATTERN_0, seen.getPixel(x + 16, 76));
            assertEquals(0, seen.getPixel(x + 36, 76));
        }
        // The last stamp starts at 180 and ends at 212, so 236 is past it.
        assertEquals(0, seen.getPixel(236, 76));
    }

    @Test
    public void undoTakesOffTheLastStrokeAndRedoPutsItBack() {
        // Two strokes: the pixels (36, 36) and (36, 116) sit inside the first stamp of each.
        drag(20);
        drag(100);
        View undo = activity.findViewById(R.id.draw_undo_btn);
        View redo = activity.findViewById(R.id.draw_redo_btn);
        // One undo removes only the later stroke.
        undo.performClick();
        Bitmap seen = BmpUtils.loadBitmapFromView(drawView);
        assertEquals(PATTERN_0, seen.getPixel(36, 36));
        assertEquals(0, seen.getPixel(36, 116));
        redo.performClick();
        assertEquals(PATTERN_0, BmpUtils.loadBitmapFromView(drawView).getPixel(36, 116));
        // After the redo, two undos remove both strokes.
        undo.performClick();
        undo.performClick();
        assertEquals(0, BmpUtils.loadBitmapFromView(drawView).getPixel(36, 36));
    }

    @Test
    public void anotherPatternLaysItsOwnStamps() {
        RecyclerView picker = activity.findViewById(R.id.show_colors_recycleview);
        // Child 3 of the picker is pattern 3.
        picker.getChildAt(3).performClick();
        drag(60);
        assertEquals(PATTERN_3, BmpUtils.loadBitmapFromView(drawView).getPixel(36, 76));
        // Idles the main looper for 100 ms so selection updates posted by the click have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(picker.getChildAt(3).isSelected());
        assertFalse(picker.getChildAt(0).isSelected());
    }

    @Test
    public void okGivesThePictureWithTheStampsAndCancelGivesNothing() {
        Bitmap opened = shown(activity);
        drag(60);
        View panel = activity.findViewById(R.id.image_draw_point_view);
        // Cancel hides the panel and keeps the very same Bitmap object shown.
        panel.findViewById(R.id.cancle_btn).performClick();
        assertSame(opened, shown(activity));
        assertEquals(View.GONE, panel.getVisibility());

        mode(activity, 6);
        drag(60);
        panel.findViewById(R.id.ok_btn).performClick();
        Bitmap result = shown(activity);
        // OK gives a new bitmap as wide as draw_view. x 56 lies in the gap after the first stamp
        // (20..52), so it keeps the picture's colour.
        assertNotSame(opened, result);
        assertEquals(drawView.getWidth(), result.getWidth());
        assertEquals(PATTERN_0, result.getPixel(36, 76));
        assertEquals(PICTURE, result.getPixel(56, 76));
        assertEquals(PICTURE, result.getPixel(5, 5));
    }
}
