package com.velretia.tonio.photoeditor.layout.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velretia.tonio.common.utils.BmpyUtils;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PaintnwLayoutTest {

    /** The picture's colour and the stamp colours of patterns 0 and 3 (the placeholder art). */
    private static final int PICTURE = 0xFF2040C0, PATTERN_0 = 0xFFE53935, PATTERN_3 = 0xFF43A047;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private ScreenshotEditorlActivity activity;
    private View drawView;

    /** Opens a real PNG of the colour in the editor and switches to the given tab. */
    public static ScreenshotEditorlActivity openOnTab(TemporaryFolder temp, int colour, int tab)
            throws Exception {
        File png = temp.newFile();
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(colour));
        g.fillRect(0, 0, 300, 200);
        ImageIO.write(image, "png", png);
        ScreenshotEditorlActivity activity = Robolectric.buildActivity(ScreenshotEditorlActivity.class,
                new Intent().putExtra("index_select_file_path", png.getAbsolutePath())).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (activity.findViewById(R.id.loading_view).getVisibility() != View.GONE) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ((TabLayout) activity.findViewById(R.id.main_bottom_tables)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    @Before
    public void openDoodle() throws Exception {
        activity = openOnTab(temp, PICTURE, 5);
        drawView = activity.findViewById(R.id.draw_view);
    }

    private void touch(int action, int x, int y) {
        drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Drags along y from x 20 to 200: 32 px stamps go every 40 px, at x 20, 60, ... 180. */
    private void drag(int y) {
        touch(MotionEvent.ACTION_DOWN, 20, y);
        for (int x = 20; x <= 200; x += 10) {
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_UP, 200, y);
    }

    private Bitmap shown() {
        return ((BitmapDrawable) activity.mMyImageViewForEdit.getDrawable()).getBitmap();
    }

    @Test
    public void aDragLaysStampsAlongItsPath() {
        drag(60);
        Bitmap seen = BmpyUtils.loadBitmapFromView(drawView);
        for (int x = 20; x <= 180; x += 40) {
            assertEquals(PATTERN_0, seen.getPixel(x + 16, 76));
            assertEquals(0, seen.getPixel(x + 36, 76));
        }
        assertEquals(0, seen.getPixel(236, 76));
    }

    @Test
    public void undoTakesOffTheLastStrokeAndRedoPutsItBack() {
        drag(20);
        drag(100);
        View undo = activity.findViewById(R.id.draw_undo_btn);
        View redo = activity.findViewById(R.id.draw_redo_btn);
        undo.performClick();
        Bitmap seen = BmpyUtils.loadBitmapFromView(drawView);
        assertEquals(PATTERN_0, seen.getPixel(36, 36));
        assertEquals(0, seen.getPixel(36, 116));
        redo.performClick();
        assertEquals(PATTERN_0, BmpyUtils.loadBitmapFromView(drawView).getPixel(36, 116));
        undo.performClick();
        undo.performClick();
        assertEquals(0, BmpyUtils.loadBitmapFromView(drawView).getPixel(36, 36));
    }

    @Test
    public void anotherPatternLaysItsOwnStamps() {
        RecyclerView picker = activity.findViewById(R.id.show_colors_recycleview);
        picker.getChildAt(3).performClick();
        drag(60);
        assertEquals(PATTERN_3, BmpyUtils.loadBitmapFromView(drawView).getPixel(36, 76));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(picker.getChildAt(3).isSelected());
        assertFalse(picker.getChildAt(0).isSelected());
    }

    @Test
    public void okGivesThePictureWithTheStampsAndCancelGivesNothing() {
        Bitmap opened = shown();
        drag(60);
        View panel = activity.findViewById(R.id.image_draw_point_view);
        panel.findViewById(R.id.cancle_btn).performClick();
        assertSame(opened, shown());
        assertEquals(View.GONE, panel.getVisibility());

        ((TabLayout) activity.findViewById(R.id.main_bottom_tables)).getTabAt(5).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(60);
        panel.findViewById(R.id.ok_btn).performClick();
        Bitmap result = shown();
        assertNotSame(opened, result);
        assertEquals(drawView.getWidth(), result.getWidth());
        assertEquals(PATTERN_0, result.getPixel(36, 76));
        assertEquals(PICTURE, result.getPixel(56, 76));
        assertEquals(PICTURE, result.getPixel(5, 5));
    }
}
