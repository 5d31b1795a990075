/*
 * Checks the frame panel. The first frame appears with the photo inside it, and a tap on another
 * list item swaps the frame drawable and the selection. The photo's height follows the frame as it
 * is scaled on screen, and ok delivers a picture the size of the framed view. frameOf identifies
 * the shown drawable by the resource id Robolectric records it was created from, so waits can
 * target a particular frame.
 */
package com.velretia.tonio.photoeditor.layout.framlayout;

import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.click;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.item;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.mode;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.open;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.shown;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FramesLayoutTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static int frameOf(ImageView frame) {
        // Gives 0 while no drawable is set, so waitFor can poll before the frame has loaded; 0
        // matches no real resource id.
        return frame.getDrawable() == null ? 0 : shadowOf(frame.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theFirstFrameShowsATapChangesItAndOkGivesTheFramedPicture() throws Exception {
        ScreenshotEditorlActivity activity = open(temp.getRoot(), 200, 100);
        mode(activity, 7);
        ImageView frame = activity.findViewById(R.id.bg_images);
        ImageView photo = activity.findViewById(R.id.fram1photo);
        // The frame and the photo both load after the mode opens, so the test waits for both.
        waitFor(() -> frameOf(frame) == R.drawable.frame_bg_1 && photo.getDrawable() != null);

        RecyclerView list = activity.findViewById(R.id.show_fram_recycleview);
        assertTrue(item(list, 0).isSelected());
        // List positions start at 0 while the resource names start at 1, so item 4 is frame_bg_5.
        item(list, 4).performClick();
        waitFor(() -> frameOf(frame) == R.drawable.frame_bg_5);
        assertTrue(item(list, 4).isSelected());
        // The photo is sized to the frame as shown (2 px narrower).
        waitFor(() -> photo.getLayoutParams().height == photo.getHeight() && photo.getHeight() > 0);
        float[] m = new float[9];
        frame.getImageMatrix().getValues(m);
        // m[4] is the image matrix's y scale. The drawable's height times that scale is the
        // frame's on-screen height, and the photo must match it within 1.5 px.
        assertEquals(frame.getDrawable().getBounds().height() * m[4], photo.getHeight(), 1.5f);

        View top = activity.findViewById(R.id.show_fram_top_views);
        click(activity, R.id.image_edit_fram_views, R.id.ok_btn);
        Bitmap framed = shown(activity);
        assertNotNull(framed);
        // The result takes the framed top view's size, not the 200x100 source's.
        assertEquals(top.getWidth(), framed.getWidth());
        assertEquals(top.getHeight(), framed.getHeight());
    }
}
