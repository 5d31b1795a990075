/*
 * Drives the editor's crop mode on a 200×100 picture through the shared editor test helpers. It
 * checks the starting frame, the cut from every ratio tab, and the OK result for 1:1. It then
 * drags the left edge in free mode and checks that the result is the right half.
 */
package com.velretia.tonio.photoeditor.layout.cropmaing;

import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.BLUE;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.click;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.idle;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.mode;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.open;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.shown;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.google.android.material.tabs.TabLayout;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;
import com.velretia.tonio.photoscreen.view.crop.CropImagefView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropMainViewTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Down time and event time are 0; dispatchTouchEvent routes the event to the view's
     * onTouchEvent as a real touch would.
     */
    private static void touch(CropImagefView view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void eachTabSetsItsRatioAndOkGivesThePartUnderTheFrame() throws Exception {
        // The picture's right half is BLUE, as the last assertion relies on.
        ScreenshotEditorlActivity activity = open(temp.getRoot(), 200, 100);
        // Mode 5 is the one that shows the crop view this test drives.
        mode(activity, 5);
        CropImagefView view = activity.findViewById(R.id.cropmageView);
        TabLayout tabs = activity.findViewById(R.id.crop_tab);
        assertEquals(9, tabs.getTabCount());
        // On opening, the frame covers the whole 200×100 picture.
        assertEquals(200, view.getCroppedImage().getWidth());
        assertEquals(100, view.getCroppedImage().getHeight());
        // free, original (the picture's own 2:1), 1:1, 2:3, 3:2, 3:4, 4:3, 9:16, 16:9
        float[] ratios = {0, 2, 1, 2 / 3f, 3 / 2f, 3 / 4f, 4 / 3f, 9 / 16f, 16 / 9f};
        for (int i = 1; i < 9; i++) {
            tabs.getTabAt(i).select();
            Bitmap part = view.getCroppedImage();
            assertEquals("tab " + i, ratios[i], part.getWidth() / (float) part.getHeight(), 0.02f);
            // On a 2:1 picture, every listed ratio's largest frame is limited by the height; 3:2
            // gives 150×100, and 16:9 gives 178×100 after rounding.
            assertEquals("tab " + i, 100, part.getHeight()); // the largest frame that fits
        }
        // Tab 2 is 1:1, so OK leaves a 100×100 picture.
        tabs.getTabAt(2).select();
        click(activity, R.id.image_crop_view, R.id.ok_btn);
        assertEquals(100, shown(activity).getWidth());
        assertEquals(100, shown(activity).getHeight());

        // Free crop: dragging the left edge to the middle keeps the right (blue) half.
        mode(activity, 5);
        tabs.getTabAt(0).select();
        // The same fit-centre scale the view uses, now for the 100×100 picture; left is the
        // frame's left edge in view pixels.
        float scale = Math.min(view.getWidth() / 100f, view.getHeight() / 100f);
        float left = (view.getWidth() - 100 * scale) / 2, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, left, y);
        // 50 × scale view pixels is 50 bitmap pixels, so the left edge moves from 0 to 50.
        touch(view, MotionEvent.ACTION_MOVE, left + 50 * scale, y);
        touch(view, MotionEvent.ACTION_UP, left + 50 * scale, y);
        click(activity, R.id.image_crop_view, R.id.ok_btn);
        Bitmap part = shown(activity);
        assertEquals(50, part.getWidth());
        assertEquals(100, part.getHeight());
        // Pixel (0, 0) of the result is bitmap column 50, the first column of the blue half.
        assertEquals(BLUE, part.getPixel(0, 0));
    }
}
