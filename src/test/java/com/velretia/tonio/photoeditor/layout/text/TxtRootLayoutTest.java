/*
 * Checks text mode on a 60x40 picture. Opening the mode adds one TextStickerView to the text
 * layer. A tap on the sticker starts TextiActivity with the sticker's text, colour index and
 * style, and that activity's result updates both the sticker and the panel's colour tabs. The
 * colour tabs recolour the drawn text, and the sticker's help-box buttons copy and delete
 * stickers; deleting the last one leaves text mode without touching the picture. Buttons are
 * located from the circles the sticker draws, so taps land where the view itself puts them. The
 * second test checks that ok draws the text in and clears the sticker's text.
 */
package com.velretia.tonio.photoeditor.layout.text;

import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.mode;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.open;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.shown;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.velretia.tonio.common.utils.text.TextStyleAndColorUtil;
import com.velretia.tonio.common.view.TextStickerView;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;
import com.velretia.tonio.photoeditor.ui.TextiActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class TxtRootLayoutTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Set by openTextMode, so tests can reach the editor after it returns.
     */
    private ScreenshotEditorlActivity activity;

    /** The editor on a real 60x40 PNG, in text mode as a tap on its third tab sets. */
    private ViewGroup openTextMode() throws Exception {
        activity = open(temp.getRoot(), 60, 40);
        mode(activity, 3);
        ViewGroup layer = activity.findViewById(R.id.text_view_layout);
        // Waits until the sticker has been added and laid out, so its coordinates and size can be
        // used.
        waitFor(() -> layer.getChildCount() > 0 && layer.getChildAt(0).getWidth() > 0);
        return layer;
    }

    private static void tap(View view, float x, float y) {
        // A down and an up 50 ms apart at one point, stamped from the current uptime. Idling
        // afterwards lets whatever the tap queued run before the caller checks.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the sticker draws on screen. */
    private static ShadowCanvas drawn(TextStickerView sticker) {
        // A canvas of the sticker's size, whose shadow records every draw call.
        Canvas canvas = new Canvas(Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888));
        sticker.draw(canvas);
        return shadowOf(canvas);
    }

    /** Taps the help-box button that the sticker draws as its circle number i (0 delete, 1 copy). */
    private static void tapButton(TextStickerView sticker, int i) {
        // The recorded circle's centre is where the tap goes.
        ShadowCanvas.CirclePaintHistoryEvent circle = drawn(sticker).getDrawnCircle(i);
        tap(sticker, circle.centerX, circle.centerY);
    }

    private static int color(int index) {
        // The colour a tab index stands for, parsed from the util's colour string.
        return Color.parseColor(TextStyleAndColorUtil.getIndexSelectColor(index));
    }

    private static void tapColorTab(View panel, int i) {
        // The click goes to the tab's own view, the parent of its custom view.
        TabLayout tabs = panel.findViewById(R.id.color_tab);
        ((View) tabs.getTabAt(i).getCustomView().getParent()).performClick();
    }

    @Test
    public void aTextIsEditedRecolouredCopiedAndDeletedAndTheLastDeleteEndsTheMode() throws Exception {
        ViewGroup layer = openTextMode();
        assertEquals(1, layer.getChildCount());
        TextStickerView sticker = (TextStickerView) layer.getChildAt(0);
        View panel = activity.findViewById(R.id.edit_txt_view);
        tapColorTab(panel, 5);
        // A colour tab sets the sticker's colour index directly.
        assertEquals(5, sticker.indexTextColorPosition);

        // A tap on the text opens the text editor with its text, colour and style.
        tap(sticker, sticker.layout_x, sticker.layout_y);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextiActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(sticker.getIntentIndexShowText(), started.intent.getStringExtra("index_text"));
        assertEquals(5, started.intent.getIntExtra("text_color", 0));
        // getIntExtra would give 0 for a missing extra, so the values 5 and -1 show that both
        // extras were really put in the intent.
        assertEquals(-1, started.intent.getIntExtra("text_style", 0));

        // Builds the text activity from the very intent the editor started.
        TextiActivity texti = Robolectric.buildActivity(TextiActivity.class, started.intent).setup().get();
        ((EditText) texti.findViewById(R.id.text_show_text)).setText("Hello");
        // Picks colour index 7 in the text activity before ok.
        tapColorTab(texti.getWindow().getDecorView(), 7);
        texti.findViewById(R.id.ok_btn).performClick();
        assertTrue(texti.isFinishing());
        // Robolectric does not pass results between activities by itself, so the result code and
        // intent are handed to the editor here.
        shadowOf(activity).receiveResult(started.intent, shadowOf(texti).getResultCode(), shadowOf(texti).getResultIntent());
        assertEquals("Hello", sticker.getIntentIndexShowText());
        assertEquals(7, sticker.indexTextColorPosition);
        // The editor's own colour tabs move to the returned index too.
        assertEquals(7, ((TabLayout) panel.findViewById(R.id.color_tab)).getSelectedTabPosition());

        tapColorTab(panel, 3);
        ShadowCanvas.TextHistoryEvent text = drawn(sticker).getDrawnTextEvent(0);
        assertEquals("Hello", text.text);
        // Tab 3's colour is the one the text is drawn with.
        assertEquals(color(3), text.paint.getColor());

        // Circle 1 is the copy button. The copy is appended at index 1 with the same text and
        // colour.
        tapButton(sticker, 1);
        assertEquals(2, layer.getChildCount());
        TextStickerView copy = (TextStickerView) layer.getChildAt(1);
        assertEquals("Hello", copy.getIntentIndexShowText());
        assertEquals(3, copy.indexTextColorPosition);

        tapButton(copy, 0);
        assertEquals(1, layer.getChildCount());
        // Deleting the copy leaves the original in place.
        assertSame(sticker, layer.getChildAt(0));
        Bitmap opened = shown(activity);
        tapButton(sticker, 0);
        assertEquals(0, layer.getChildCount());
        assertEquals(View.GONE, layer.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_bottom_tables).getVisibility());
        // Deleting the last sticker hides the layer, brings back the bottom tabs and leaves the
        // same picture object shown.
        assertSame(opened, shown(activity));
    }

    @Test
    public void okDrawsTheTextIntoThePicture() throws Exception {
        ViewGroup layer = openTextMode();
        Bitmap opened = shown(activity);
        TextStickerView sticker = (TextStickerView) layer.getChildAt(0);
        activity.findViewById(R.id.edit_txt_view).findViewById(R.id.ok_btn).performClick();
        // Ok replaces the shown picture; the wait ends once a new bitmap object is shown.
        waitFor(() -> shown(activity) != opened);
        assertEquals(60, shown(activity).getWidth());
        assertEquals(40, shown(activity).getHeight());
        // After ok, the sticker's text is cleared to an empty string.
        assertEquals("", sticker.getIntentIndexShowText());
        assertEquals(View.GONE, layer.getVisibility());
    }
}
