/*
 * Smoke tests for the cleaner screens under Robolectric. Each activity must come up without
 * finishing itself, the tab row of CleanMainActivity must track its ViewPager both when a tab is
 * clicked and when the page changes, and the memory scan must not walk past the app's own package.
 */
package com.xa.phone.mobleclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velretia.tonio.photoeditor.R;
import com.xa.ph.WCleanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CleanScreensTest {

    @Test
    public void everyCleanerScreenOpens() {
        // Six screens; each is built, taken through setup and checked on its own, with its simple
        // name as the failure message.
        Class<?>[] screens = {WCleanActivity.class, AppListActivity.class, CleanMainActivity.class,
                FileManagerActivity.class, StorageScannerActivity.class, MemoryCleanActivity.class};
        for (Class<?> screen : screens) {
            // asSubclass fails fast with ClassCastException if an entry is not an Activity.
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            assertFalse(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void tabRowFollowsThePage() {
        CleanMainActivity activity = Robolectric.buildActivity(CleanMainActivity.class).setup().get();
        int[] ids = {R.id.clean_tab_one, R.id.clean_tab_two, R.id.clean_tab_three, R.id.clean_tab_four};
        for (int id : ids) {
            TextView tab = activity.findViewById(id);
            assertEquals(View.VISIBLE, tab.getVisibility());
            assertTrue(tab.getText().length() > 0);
        }
        ViewPager pager = activity.findViewById(R.id.clean_view_pager);
        // A four-page adapter of blank views gives the pager pages to move between, so the tab
        // behaviour is tested apart from the real page content.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 4;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself, so identity is the match.
                return view == object;
            }
        });
        // Clicking the fourth tab moves the pager to index 3 and disables that tab, marking it as
        // current.
        activity.findViewById(R.id.clean_tab_four).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertFalse(activity.findViewById(R.id.clean_tab_four).isEnabled());
        activity.findViewById(R.id.clean_tab_three).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Moving the pager directly must update the tabs too: only tab two, at index 1, is
        // disabled.
        pager.setCurrentItem(1);
        assertFalse(activity.findViewById(R.id.clean_tab_two).isEnabled());
        assertTrue(activity.findViewById(R.id.clean_tab_one).isEnabled());
        assertTrue(activity.findViewById(R.id.clean_tab_three).isEnabled());
        assertTrue(activity.findViewById(R.id.clean_tab_four).isEnabled());
    }

    @Test
    public void memoryScanStopsAtItsOwnPackage() {
        MemoryCleanActivity activity = Robolectric.buildActivity(MemoryCleanActivity.class).setup().get();
        // A later entry without application info would throw if the walk went past this app.
        PackageInfo after = new PackageInfo();
        after.packageName = "zz.after.own.package";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(after);
        after.applicationInfo = null;
        // There is no assertion: the test passes when getRunningApp returns without throwing.
        activity.getRunningApp(activity, false);
    }
}
