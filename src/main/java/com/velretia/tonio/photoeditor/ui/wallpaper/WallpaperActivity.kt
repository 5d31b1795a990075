/*
 * Hosts a tabbed ViewPager with the online wallpaper page and the colour swatch page. Every page
 * change writes a 1-based page number into the shared ColorRes.wallpaprtype.
 * WallpaperOrdinaryFragment checks that number before it opens its detail screen, so it has to be
 * right before any click is handled.
 */
package com.velretia.tonio.photoeditor.ui.wallpaper

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velretia.tonio.common.utils.wallpaper.ColorRes
import com.velretia.tonio.photoeditor.R
import com.velretia.tonio.photoeditor.ui.base.BaseActivity

/**
 * "My wallpaper": tabs over the online wallpapers and the colour wallpapers. The page shown is kept
 * in ColorRes.wallpaprtype (1 online, 2 colours).
 */
class WallpaperActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper)
        // Both fragments are created once here. Their order must match titles, so position 0 is
        // online and position 1 is colours.
        val pages = listOf<Fragment>(WallpaperOrdinaryFragment(), ColorWallpaperFragment())
        val titles = intArrayOf(R.string.wallpaper_tab_online, R.string.wallpaper_tab_color)
        val pager = findViewById<ViewPager>(R.id.wallpaper_pager)
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size
            override fun getItem(position: Int) = pages[position]
            override fun getPageTitle(position: Int): CharSequence = getString(titles[position])
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                ColorRes.wallpaprtype = position + 1
            }
        })
        // Set here as well because onPageSelected fires only on a change, not for the page shown
        // first; with page 0 showing, this gives 1.
        ColorRes.wallpaprtype = pager.currentItem + 1
        findViewById<TabLayout>(R.id.wallpaper_tabs).setupWithViewPager(pager)
    }
}
