/*
 * Reads a colour array and an orientation flag from the starting intent and paints them as a
 * gradient behind the whole screen. The set button renders the same gradient into a screen-sized
 * bitmap for WallpaperManager. gradient() builds a new drawable from the colors and topView fields
 * on every call, so onCreate fills both before the background or the wallpaper is made.
 */
package com.velretia.tonio.photoeditor.ui.wallpaper

import android.app.WallpaperManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import com.velretia.tonio.common.utils.ExecutorThreadSimple
import com.velretia.tonio.common.utils.ScreensUtils
import com.velretia.tonio.common.utils.ShowToasts
import com.velretia.tonio.common.utils.wallpaper.ColorRes
import com.velretia.tonio.photoeditor.R
import com.velretia.tonio.photoeditor.ui.base.BaseActivity

/**
 * Shows the colours it is given as a full-screen gradient and sets that gradient as the wallpaper.
 */
class ColorDetailyActivity : BaseActivity() {
    private lateinit var colors: IntArray
    private var topView = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_color_detail)
        // Without the extra, two opaque white colours are used, so the gradient always has at
        // least two stops.
        colors = intent.getIntArrayExtra(ColorRes.COLORFULCOLORKEY) ?: intArrayOf(0xFFFFFFFF.toInt(), 0xFFFFFFFF.toInt())
        topView = intent.getBooleanExtra(ColorRes.COLROTOPKEY, false)
        findViewById<View>(R.id.color_detail_root).background = gradient()
        findViewById<View>(R.id.color_detail_back).setOnClickListener { finish() }
        findViewById<View>(R.id.color_detail_set).setOnClickListener { setGradientWallpaper() }
    }

    /**
     * A true topView gives a top-to-bottom gradient; false, the default, gives left-to-right.
     */
    private fun gradient() = GradientDrawable(
        if (topView) GradientDrawable.Orientation.TOP_BOTTOM else GradientDrawable.Orientation.LEFT_RIGHT, colors
    )

    /** Draws the gradient at screen size off the main thread and hands it to WallpaperManager. */
    private fun setGradientWallpaper() {
        // The sizes and a separate drawable are taken on the main thread, so setBounds on that
        // drawable leaves the on-screen background untouched.
        val width = ScreensUtils.getScreenWidth(this)
        val height = ScreensUtils.getScreenHeight(this)
        val drawable = gradient()
        val manager = WallpaperManager.getInstance(applicationContext)
        ExecutorThreadSimple.getExecutorThread().executorService.execute {
            try {
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                drawable.setBounds(0, 0, width, height)
                drawable.draw(Canvas(bitmap))
                manager.setBitmap(bitmap)
                ShowToasts.showToast(R.string.color_wallpaper_done)
            } catch (e: Exception) {
                ShowToasts.showToast(R.string.color_wallpaper_fail)
            }
        }
    }
}
