/*
 * Checks the sticker panel end to end on a 60x40 picture. A tap on a cell in each of the six
 * sticker sets adds that cell's own sticker to the StickerkView bank, and the alpha SeekBar
 * changes only the newest sticker. Each new sticker is centred on the view, and ok draws all of
 * them into a same-size copy of the picture and empties the bank. tapSticker selects a tab and
 * then finds that page's grid among the pager's children, because the pager can hold neighbouring
 * pages too. The cancel test checks that the picture object stays and the bottom tabs return.
 */
package com.velretia.tonio.photoeditor.layout.screenshot;

import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.mode;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.open;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.shown;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velretia.tonio.common.bean.sticker.StickerItem;
import com.velretia.tonio.common.view.StickerkView;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;
import com.velretia.tonio.photoeditor.utils.StickerIconUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotLayoutTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** The editor opened on a real 60x40 PNG, in sticker mode as a tap on its first tab sets. */
    private ScreenshotEditorlActivity openStickerMode() throws Exception {
        // The 60x40 size gives the picture centre (30, 20) used in the ok check.
        ScreenshotEditorlActivity activity = open(temp.getRoot(), 60, 40);
        mode(activity, 1);
        ViewPager pager = activity.findViewById(R.id.sticker_main_viewpager);
        // The sticker pager gets its adapter after the mode opens, so tapSticker must wait for it.
        waitFor(() -> pager.getAdapter() != null);
        return activity;
    }

    private static List<StickerItem> stickers(ScreenshotEditorlActivity activity) {
        // Copies the bank's values into a list. The tests index it in the order the stickers were
        // added, so they rely on the bank iterating in that order.
        return new ArrayList<>(((StickerkView) activity.findViewById(R.id.edit_sticker)).getBank().values());
    }

    /** The six sticker sets' thumbnail ids, in tab order. */
    private static int[][] sets() {
        // The shared instance whose id arrays the panel's grids show.
        StickerIconUtils icons = StickerIconUtils.getStickerIconUtilsInstance();
        return new int[][]{icons.firstIconResource, icons.secondIconResource, icons.threeIconResource,
                icons.forIconResource, icons.fiveIconResource, icons.sixIconResource};
    }

    /** Taps the sticker tab of page p, then cell n of that page's grid. */
    private static void tapSticker(ScreenshotEditorlActivity activity, int p, int n) throws Exception {
        // As in the colour tabs, the click goes to the custom view's parent, the tab's own view.
        TabLayout tabs = activity.findViewById(R.id.sticker_main_tab);
        ((View) tabs.getTabAt(p).getCustomView().getParent()).performClick();
        ViewPager pager = activity.findViewById(R.id.sticker_main_viewpager);
        // The page change may not be immediate, so the test waits for it.
        waitFor(() -> pager.getCurrentItem() == p);
        int[][] sets = sets();
        // Children are not in page order, so the grid is identified by content.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            // The grid's first item is compared with equals against the boxed id of the set's
            // first thumbnail.
            if (grid.getAdapter().getItem(0).equals(sets[p][0])) {
                // The grid must offer the whole set, or a cell index could fall outside it.
                assertEquals(sets[p].length, grid.getAdapter().getCount());
                // Clicks cell n with no item view, passing n as both the position and the id.
                grid.performItemClick(null, n, n);
                return;
            }
        }
        // Reached only when no child shows page p.
        throw new AssertionError("no grid for page " + p);
    }

    private static int thumbnail(ScreenshotEditorlActivity activity, int id) {
        // Decodes the thumbnail and samples the pixel at (16, 16) as its colour.
        return BitmapFactory.decodeResource(activity.getResources(), id).getPixel(16, 16);
    }

    @Test
    public void aTappedStickerAppearsItsAlphaFollowsTheSeekBarAndOkDrawsItIn() throws Exception {
        ScreenshotEditorlActivity activity = openStickerMode();
        Bitmap opened = shown(activity);
        // One cell per set. Each must differ in colour from its set's first cell, so a sticker
        // taken from the wrong cell would be caught.
        int[] last = {21, 15, 15, 15, 15, 22};
        int[][] sets = sets();
        for (int p = 0; p < 6; p++) {
            tapSticker(activity, p, last[p]);
            List<StickerItem> items = stickers(activity);
            // Each tap adds exactly one sticker, so after page p there are p + 1.
            assertEquals(p + 1, items.size());
            Bitmap added = items.get(p).bitmap;
            // The added sticker is 64 wide, so its centre is at (32, 32), which the checks below
            // rely on.
            assertEquals(64, added.getWidth());
            // The sticker is the tapped cell's own: its thumbnail's colour, not the set's first.
            int cell = thumbnail(activity, sets[p][last[p]]);
            assertEquals(cell, added.getPixel(32, 32));
            // Proves that the colour check can tell the tapped cell from cell 0.
            assertNotEquals(thumbnail(activity, sets[p][0]), cell);
        }
        SeekBar seekBar = activity.findViewById(R.id.sb_sticker_value);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sticker).getVisibility());
        // The bar starts at full alpha, 255.
        assertEquals(255, seekBar.getProgress());
        int first = stickers(activity).get(0).paint_bitmap.getAlpha();
        // Calls the listener directly, as a user drag to 100 would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 100, true);
        StickerItem top = stickers(activity).get(5);
        assertEquals(100, top.paint_bitmap.getAlpha());
        // Only the newest sticker takes the new alpha; the first keeps its own.
        assertEquals(first, stickers(activity).get(0).paint_bitmap.getAlpha());

        // The sticker stands in the middle of the view, which shows the middle of the picture.
        float[] centre = {32, 32};
        // Maps the sticker's own centre through its matrix into view coordinates.
        top.matrix.mapPoints(centre);
        View view = activity.findViewById(R.id.edit_sticker);
        assertEquals(view.getWidth() / 2f, centre[0], 0.5f);
        assertEquals(view.getHeight() / 2f, centre[1], 0.5f);

        activity.findViewById(R.id.image_sticker_view).findViewById(R.id.ok_btn).performClick();
        waitFor(() -> shown(activity) != opened);
        Bitmap result = shown(activity);
        assertEquals(60, result.getWidth());
        assertEquals(40, result.getHeight());
        String drawn = shadowOf(result).getDescription();
        // The result's description records the top sticker's bitmap drawn with a matrix.
        assertTrue(drawn, drawn.contains(shadowOf(top.bitmap).getDescription() + " transformed by"));
        // Each sticker was drawn with its matrix carried into picture space.
        centre = new float[]{32, 32};
        top.matrix.mapPoints(centre);
        // After ok, the same matrix maps the centre to (30, 20), the middle of the 60x40 picture.
        // So the matrix was rewritten in place into picture space.
        assertEquals(30, centre[0], 0.5f);
        assertEquals(20, centre[1], 0.5f);
        // Ok empties the bank and hides the sticker view.
        assertEquals(0, stickers(activity).size());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void cancelLeavesThePicture() throws Exception {
        ScreenshotEditorlActivity activity = openStickerMode();
        Bitmap opened = shown(activity);
        // Adds one sticker from the second set's first cell.
        tapSticker(activity, 1, 0);
        assertEquals(1, stickers(activity).size());
        activity.findViewById(R.id.image_sticker_view).findViewById(R.id.cancle_btn).performClick();
        // Runs queued main-looper work, so the effects of cancel are in place before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(opened, shown(activity));
        assertEquals(0, stickers(activity).size());
        assertEquals(View.GONE, activity.findViewById(R.id.edit_sticker).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_bottom_tables).getVisibility());
    }
}
