/*
 * Exercises the rotate panel on a 200x100 picture: quarter turns, mirror flips, the free-angle
 * SeekBar, reset, ok and cancel. Checks read the angle from RotatedView.getDoodleRotation and the
 * output from getSaveBitmap. tap presses a button in the rotate panel and then runs 500 ms of
 * main-looper time, so the view has settled before anything is read. The second test shows the
 * SeekBar following the turns, so that a drag continues from the angle a turn reached.
 */
package com.velretia.tonio.photoeditor.layout.rotate;

import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.BLUE;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.RED;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.click;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.drag;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.idle;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.mode;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.open;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.widget.SeekBar;

import com.velretia.tonio.common.view.RotatedView;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotateEditLayoutTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static void tap(ScreenshotEditorlActivity activity, int id) {
        click(activity, R.id.image_rotate_view, id);
        // Gives the view 500 ms of looper time after each press.
        idle(500);
    }

    @Test
    public void turnsFlipsResetsAndGivesTheTurnedPicture() throws Exception {
        ScreenshotEditorlActivity activity = open(temp.getRoot(), 200, 100);
        mode(activity, 4);
        RotatedView view = activity.findViewById(R.id.do_bitmap_view);

        tap(activity, R.id.right_move);
        assertEquals(90, view.getDoodleRotation());
        // A 90° turn swaps the sides: 200x100 becomes 100 wide and 200 high.
        Bitmap turned = view.getSaveBitmap();
        assertEquals(100, turned.getWidth());
        assertEquals(200, turned.getHeight());
        // Left undoes right, back to 0.
        tap(activity, R.id.left_move);
        assertEquals(0, view.getDoodleRotation());

        // After a left-right mirror, the top-left pixel is BLUE and the top-right pixel (199, 0)
        // is RED. The unflipped picture has RED at (0, 0), as the reset check shows.
        tap(activity, R.id.left_right_move);
        Bitmap mirrored = view.getSaveBitmap();
        assertEquals(BLUE, mirrored.getPixel(0, 0));
        assertEquals(RED, mirrored.getPixel(199, 0));
        // A top-bottom flip on top of the mirror brings the BLUE to the bottom-left (0, 99): the
        // flips add up.
        tap(activity, R.id.top_move);
        assertEquals(BLUE, view.getSaveBitmap().getPixel(0, 99));

        SeekBar seek = activity.findViewById(R.id.rotate_value_seek);
        // Progress is ten times the angle, truncated. 456 gives 45°.
        drag(seek, 456);
        assertEquals(45, view.getDoodleRotation());

        // Reset clears both the angle and the flips, so (0, 0) is RED again.
        tap(activity, R.id.result_text);
        assertEquals(0, view.getDoodleRotation());
        assertEquals(RED, view.getSaveBitmap().getPixel(0, 0));

        tap(activity, R.id.right_move);
        tap(activity, R.id.ok_btn);
        assertEquals(100, shown(activity).getWidth());
        // Ok hands over the turned picture, 100x200.
        assertEquals(200, shown(activity).getHeight());

        Bitmap before = shown(activity);
        mode(activity, 4);
        tap(activity, R.id.left_move);
        tap(activity, R.id.cancle_btn);
        // Cancel keeps the same bitmap object shown, so the left turn is dropped.
        assertSame(before, shown(activity));
    }

    @Test
    public void theBarShowsTheAngleATurnReachesSoADragGoesOnFromIt() throws Exception {
        ScreenshotEditorlActivity activity = open(temp.getRoot(), 200, 100);
        mode(activity, 4);
        RotatedView view = activity.findViewById(R.id.do_bitmap_view);
        SeekBar seek = activity.findViewById(R.id.rotate_value_seek);

        tap(activity, R.id.right_move);
        // 90° shows as progress 900.
        assertEquals(900, seek.getProgress());
        tap(activity, R.id.left_move);
        tap(activity, R.id.left_move);
        assertEquals(-90, view.getDoodleRotation());
        // Two left turns from 90 reach -90, which the bar shows as 2700, that is 270°.
        assertEquals(2700, seek.getProgress());
        drag(seek, seek.getProgress() + 100);
        // Adding 100 progress gives 2800, so the view reads 280°. The drag continues from the
        // bar's 270 rather than from -90.
        assertEquals(280, view.getDoodleRotation());

        tap(activity, R.id.result_text);
        // Reset also returns the bar to 0.
        assertEquals(0, seek.getProgress());
    }
}
