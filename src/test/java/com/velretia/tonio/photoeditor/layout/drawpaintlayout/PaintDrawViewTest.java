/*
 * Drives the editor's paint panel under Robolectric on a 300x200 picture. Each test switches to
 * paint mode, drags across the paint view with synthetic touch events, and reads back the paths
 * and paints the view asked a canvas to draw. The stroke helper is shared by all tests: it checks
 * that the drawn path spans exactly the drag and returns the shadow canvas, so a test can inspect
 * the paint used. slideTo changes the size SeekBar through real touches, so the panel reacts as it
 * would to a finger. The ok test follows the painting into the picture the activity shows.
 */
package com.velretia.tonio.photoeditor.layout.drawpaintlayout;

import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.mode;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.open;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.shown;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.material.tabs.TabLayout;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;

/**
 * Paint mode. Robolectric's default (legacy) graphics, which run on every machine, rasterize no
 * lines, so the strokes are read from what the canvas was asked to draw.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintDrawViewTest {

    /**
     * Each test gets a fresh folder for open to work in, so nothing one test leaves behind reaches
     * the next.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Set anew by openPaint before every test.
     */
    private ScreenshotEditorlActivity activity;
    /**
     * The paint panel with its buttons, colour tabs and size bar, and the view that takes the
     * drags.
     */
    private View panel, paintView;

    @Before
    public void openPaint() throws Exception {
        // The picture is 300x200, so every drag along y 100 with x up to 200 lies inside it.
        activity = open(temp.getRoot(), 300, 200);
        // Switches to paint mode before the views are looked up, so panel and paintView are the
        // ones the tests drive.
        mode(activity, 8);
        panel = activity.findViewById(R.id.image_edit_paing_views);
        paintView = activity.findViewById(R.id.paint_show_view);
    }

    private static void touch(View v, int action, float x, float y) {
        // Every event carries down and event times of 0 and no meta state, and dispatchTouchEvent
        // sends it through the view's normal touch path.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Drags from (x0, 100) to (x1, 100) and returns the stroke as it shows before the lift. */
    private ShadowCanvas stroke(float x0, float x1) {
        touch(paintView, MotionEvent.ACTION_DOWN, x0, 100);
        // The midpoint move puts a point into the path: a 40 to 200 drag adds (120, 100), which
        // the ok test finds as the LINE_TO point.
        touch(paintView, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 100);
        touch(paintView, MotionEvent.ACTION_MOVE, x1, 100);
        // Draws into a throwaway bitmap of the view's size while the finger is still down, so the
        // check sees the stroke as it shows before the lift.
        Canvas screen = new Canvas(Bitmap.createBitmap(paintView.getWidth(), paintView.getHeight(),
                Bitmap.Config.ARGB_8888));
        paintView.draw(screen);
        // The lift comes after the capture. The ok test relies on the stroke still being there
        // once the finger is up.
        touch(paintView, MotionEvent.ACTION_UP, x1, 100);
        ShadowCanvas shown = shadowOf(screen);
        RectF bounds = new RectF();
        // The first path drawn is measured exactly. Every point has y 100, so the bounds collapse
        // to a zero-height rect: stroke(40, 200) must give (40, 100, 200, 100).
        shown.getDrawnPath(0).computeBounds(bounds, true);
        assertEquals(new RectF(x0, 100, x1, 100), bounds);
        return shown;
    }

    /** Drags the size SeekBar as a finger does, to the given step of ten. */
    private void slideTo(int step) {
        // Runs 100 ms of queued main-looper work first, so the bar has a width to compute from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SeekBar bar = panel.findViewById(R.id.seekbar);
        // Finds the x at step tenths of the track between the paddings. For example, step 3 on a
        // 200 px bar with 16 px padding on each side gives 16 + 168 * 0.3 = 66.4.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * step / 10f;
        // The press starts at the bar's left edge, then slides to x and lifts there; y 10 stays
        // within the bar.
        touch(bar, MotionEvent.ACTION_DOWN, 0, 10);
        touch(bar, MotionEvent.ACTION_MOVE, x, 10);
        touch(bar, MotionEvent.ACTION_UP, x, 10);
    }

    @Test
    public void aDragDrawsALineInTheChosenColourAndWidth() {
        // Before any choice is made, the brush is black, 10 wide and has no xfermode.
        Paint first = stroke(40, 200).getDrawnPathPaint(0);
        assertEquals(Color.BLACK, first.getColor());
        assertEquals(10f, first.getStrokeWidth(), 0f);
        assertNull(first.getXfermode());

        // A click on the custom view's parent, the tab's own view, selects the tab. Index 5 is the
        // sixth tab, which should give R.color.color6.
        TabLayout tabs = panel.findViewById(R.id.color_tab);
        ((View) tabs.getTabAt(5).getCustomView().getParent()).performClick();
        // brush_text is clicked before the slide; step 3 then leads to a stroke width of 60, as
        // asserted below.
        panel.findViewById(R.id.brush_text).performClick();
        slideTo(3);
        Paint second = stroke(40, 200).getDrawnPathPaint(0);
        assertEquals(activity.getResources().getColor(R.color.color6), second.getColor());
        assertEquals(60f, second.getStrokeWidth(), 0f);
    }

    @Test
    public void theEraserClearsWhereItPasses() {
        // The brush is set to step 5 and a stroke drawn before the switch, so the brush's width
        // can be checked again afterwards.
        panel.findViewById(R.id.brush_text).performClick();
        slideTo(5);
        stroke(40, 200);
        // left_ease switches to the eraser. Step 1 then gives it a width of 20, while the brush
        // keeps the 80 that step 5 gave it.
        panel.findViewById(R.id.left_ease).performClick();
        slideTo(1);
        Paint eraser = stroke(100, 150).getDrawnPathPaint(0);
        // A non-null xfermode is what tells the eraser's paint from the brush's.
        assertNotNull(eraser.getXfermode());
        assertEquals(20f, eraser.getStrokeWidth(), 0f);
        // Back to the brush: it paints again, at its own width.
        panel.findViewById(R.id.right_pen).performClick();
        Paint brush = stroke(40, 60).getDrawnPathPaint(0);
        assertNull(brush.getXfermode());
        assertEquals(80f, brush.getStrokeWidth(), 0f);
    }

    @Test
    public void okGivesThePictureWithThePaintingDrawnIn() throws Exception {
        // Kept by reference, so the wait below can tell when ok has replaced it.
        Bitmap opened = shown(activity);
        stroke(40, 200);
        panel.findViewById(R.id.ok_btn).performClick();
        // Waits until the activity shows a different bitmap object.
        waitFor(() -> shown(activity) != opened);
        Bitmap result = shown(activity);
        assertEquals(opened.getWidth(), result.getWidth());
        assertEquals(opened.getHeight(), result.getHeight());
        // The copy of the picture had the painted layer drawn in, the stroke with it.
        String drawn = shadowOf(result).getDescription();
        // The bitmap's shadow description lists what was drawn onto it. For the 40 to 200 stroke,
        // that includes the MOVE_TO at 40 and the midpoint LINE_TO at 120.
        assertTrue(drawn, drawn.contains("Point(40.0,100.0,MOVE_TO), Point(120.0,100.0,LINE_TO)"));
        // Ok also closes the panel.
        assertEquals(View.GONE, panel.getVisibility());
    }
}
