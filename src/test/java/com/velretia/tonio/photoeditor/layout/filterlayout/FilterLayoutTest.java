/*
 * Checks the filter panel. Tapping a preset shows the strength SeekBar, puts a
 * ColorMatrixColorFilter on the preview and sets the bar. Dragging the bar rescales the matrix,
 * and ok replaces the shown picture with a filtered copy, except for the first preset, which
 * leaves it as it was. scales reads the diagonal of the preview's matrix, so expected values can
 * be written as a channel over 128. A second test holds the UI thread to show that presets loaded
 * on a worker reach the list only once the main looper runs.
 */
package com.velretia.tonio.photoeditor.layout.filterlayout;

import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.click;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.drag;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.item;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.mode;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.open;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.shown;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterLayoutTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** The R, G, B, A scales of the preview's colour filter. */
    private static float[] scales(ImageView preview) {
        // Copies the preview's matrix out. The cast fails if the preview has any other kind of
        // filter, or none.
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) preview.getColorFilter()).getColorMatrix(matrix);
        float[] m = matrix.getArray();
        // The 4x5 matrix is stored row by row, so indices 0, 6, 12 and 18 are the R, G, B and A
        // scales on its diagonal.
        return new float[]{m[0], m[6], m[12], m[18]};
    }

    @Test
    public void aTappedFilterRecoloursTheSeekBarSetsItsStrengthAndOkGivesIt() throws Exception {
        // Opens on a 200x100 picture, so the filtered output should keep the 2:1 ratio checked
        // later.
        ScreenshotEditorlActivity activity = open(temp.getRoot(), 200, 100);
        Bitmap opened = shown(activity);
        mode(activity, 2);
        ImageView preview = activity.findViewById(R.id.filter_image_view);
        RecyclerView list = activity.findViewById(R.id.show_frams_recycleview);
        View seekRow = activity.findViewById(R.id.ll_filter);
        SeekBar seek = activity.findViewById(R.id.sb_smooth_value);

        // Sepia is 133/135/128 with alpha 115: green is the strongest, so the SeekBar drives it.
        item(list, 3).performClick();
        assertEquals(View.VISIBLE, seekRow.getVisibility());
        // The bar runs 0 to 1000 against green's maximum of 230. Green's 135 gives 135 * 1000 /
        // 230 = 586, with integer division.
        assertEquals(135 * 1000 / 230, seek.getProgress());
        // A value of 128 is a scale of 1, so sepia leaves blue unchanged.
        float[] sepia = {133 / 128f, 135 / 128f, 128 / 128f, 115 / 128f};
        for (int i = 0; i < 4; i++) {
            assertEquals(sepia[i], scales(preview)[i], 1e-4f);
        }
        // The tapped list item is also marked selected.
        assertTrue(item(list, 3).isSelected());

        // Full strength sets green to 230 and moves red and blue up by the same 95.
        drag(seek, 1000);
        assertEquals(230 / 128f, scales(preview)[1], 1e-4f);
        assertEquals(228 / 128f, scales(preview)[0], 1e-4f);
        assertEquals(223 / 128f, scales(preview)[2], 1e-4f);

        // Presses ok inside the filter panel.
        click(activity, R.id.image_edit_filter_views, R.id.ok_btn);
        Bitmap filtered = shown(activity);
        assertNotSame(opened, filtered);
        // The filtered picture keeps the source's 2:1 shape.
        assertEquals(2 * filtered.getHeight(), filtered.getWidth());
        // The new bitmap's description shows it was drawn with a colour matrix filter.
        assertTrue(shadowOf(filtered).getDescription().contains("ColorMatrixColorFilter"));

        // The first filter (Original) changes nothing.
        mode(activity, 2);
        item(list, 0).performClick();
        assertEquals(View.GONE, seekRow.getVisibility());
        click(activity, R.id.image_edit_filter_views, R.id.ok_btn);
        // With Original chosen, ok leaves the very same bitmap object shown: no copy is made.
        assertSame(filtered, shown(activity));
    }

    @Test
    public void thePresetsReachTheShownListOnlyOnTheUiThread() throws Exception {
        ScreenshotEditorlActivity activity = open(temp.getRoot(), 200, 100);
        TabLayout tabs = activity.findViewById(R.id.main_bottom_tables);
        // Selecting the second bottom tab starts the presets loading.
        tabs.getTabAt(1).select();
        RecyclerView list = activity.findViewById(R.id.show_frams_recycleview);
        // The presets load on a worker while the UI thread is held.
        Thread.sleep(1500);
        assertEquals(0, list.getAdapter().getItemCount());
        // Only as waitFor polls do the posted presets arrive: all 38 at once.
        waitFor(() -> list.getAdapter().getItemCount() == 38);
    }
}
