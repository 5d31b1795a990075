/*
 * Tests the colour wallpaper flow. The wallpaper screen's colour tab builds gradient swatches in
 * the background, and a tapped swatch opens a detail screen that sets a screen-sized wallpaper.
 * The fragment must also survive being left and re-entered while it is still building.
 * ColorRes.wallpaprtype is static and follows the selected tab, so the first test selects tab 0
 * again before ending. Swatch counts come from the colour arrays, where each two-colour gradient
 * uses two ints and each three-colour gradient uses three.
 */
package com.velretia.tonio.photoeditor.ui.wallpaper;

import static android.os.Looper.getMainLooper;
import static com.velretia.tonio.photoeditor.ui.EditorModeDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.velretia.tonio.common.utils.ScreensUtils;
import com.velretia.tonio.common.utils.wallpaper.ColorRes;
import com.velretia.tonio.photoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ColorWallpaperTest {

    @Test
    public void colourTabShowsSwatchesAndTappedOneBecomesTheWallpaper() throws Exception {
        ActivityController<WallpaperActivity> screen = Robolectric.buildActivity(WallpaperActivity.class).setup();
        WallpaperActivity activity = screen.get();
        // The first tab is selected at start, giving 1; selecting tab 1 gives 2 once the looper
        // has run.
        assertEquals(1, ColorRes.wallpaprtype);
        ((TabLayout) activity.findViewById(R.id.wallpaper_tabs)).getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, ColorRes.wallpaprtype);

        View page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ColorWallpaperFragment).findFirst().get().requireView();
        // default_text is hidden once the swatches are built.
        waitFor(() -> page.findViewById(R.id.default_text).getVisibility() == View.GONE);
        RecyclerView grid = page.findViewById(R.id.color_ful_recycle);
        int[] two = ColorRes.getTwoFunColor();
        int[] three = ColorRes.getThreeArrayData();
        // For arrays of 20 and 30 ints this gives 10 + 10 = 20 swatches, with the pairs first.
        assertEquals(two.length / 2 + three.length / 3, grid.getAdapter().getItemCount());
        // The grid has no size in the test, so it is measured and laid out at 480 by 800 so that
        // view holders exist.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertArrayEquals(new int[]{two[0], two[1]}, ((GradientDrawable) first.getBackground()).getColors());
        // The last swatch may lie off screen, so a holder is created and bound by hand; its
        // colours are the final three ints.
        RecyclerView.ViewHolder last = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(last, grid.getAdapter().getItemCount() - 1);
        assertArrayEquals(Arrays.copyOfRange(three, three.length - 3, three.length),
                ((GradientDrawable) last.itemView.getBackground()).getColors());

        first.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColorDetailyActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped swatch's two colours reach the detail screen as an int array extra.
        assertArrayEquals(new int[]{two[0], two[1]}, detail.getIntArrayExtra(ColorRes.COLORFULCOLORKEY));

        ActivityController<ColorDetailyActivity> colour = Robolectric.buildActivity(ColorDetailyActivity.class, detail).setup();
        assertArrayEquals(new int[]{two[0], two[1]},
                ((GradientDrawable) colour.get().findViewById(R.id.color_detail_root).getBackground()).getColors());
        colour.get().findViewById(R.id.color_detail_set).performClick();
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        // The wallpaper is set in the background; the test polls the shadow manager until a system
        // bitmap appears.
        waitFor(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap wall = shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The wallpaper bitmap has exactly the screen's width and height.
        assertEquals(ScreensUtils.getScreenWidth(activity), wall.getWidth());
        assertEquals(ScreensUtils.getScreenHeight(activity), wall.getHeight());
        waitFor(() -> activity.getString(R.string.color_wallpaper_done).equals(ShadowToast.getTextOfLatestToast()));

        colour.get().findViewById(R.id.color_detail_back).performClick();
        assertTrue(colour.get().isFinishing());
        // Driving the controllers to destroy ends both screens before the test returns.
        colour.pause().stop().destroy();
        ((TabLayout) activity.findViewById(R.id.wallpaper_tabs)).getTabAt(0).select();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ColorRes.wallpaprtype);
        screen.pause().stop().destroy();
    }

    /**
     * Leaves the colour fragment before its swatches are built and then comes back; the swatch
     * count must equal one full set, not two.
     */
    @Test
    public void leavingBeforeTheSwatchesAreBuiltAndComingBackShowsEachOnce() throws Exception {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fm = screen.get().getSupportFragmentManager();
        ColorWallpaperFragment colours = new ColorWallpaperFragment();
        fm.beginTransaction().add(android.R.id.content, colours).commitNow();
        View page = colours.requireView();
        // Replacing it with an empty Fragment on the back stack removes the colour view while the
        // build is still running.
        fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        // The old view still receives the finished build.
        waitFor(() -> page.findViewById(R.id.default_text).getVisibility() == View.GONE);
        // Coming back creates a new view for the same fragment.
        fm.popBackStackImmediate();
        // The fragment's own executor is read by field name, then shut down and awaited, so every
        // pending build has ended before counting.
        ExecutorService loads = ReflectionHelpers.getField(colours, "executorService");
        loads.shutdown();
        assertTrue(loads.awaitTermination(20, TimeUnit.SECONDS));
        // Work posted by those builds runs now, before the count is read.
        shadowOf(getMainLooper()).idle();
        int count = ColorRes.getTwoFunColor().length / 2 + ColorRes.getThreeArrayData().length / 3;
        assertEquals(count, ((RecyclerView) colours.requireView().findViewById(R.id.color_ful_recycle)).getAdapter().getItemCount());
        screen.pause().stop().destroy();
    }
}
