/*
 * Fills a four-column grid with gradient swatches built from two colour lists in ColorRes, and
 * opens ColorDetailyActivity when a swatch click event arrives through EventBus. onCreate creates
 * the list, the adapter, the reusable intent, a five-thread pool and the EventBus registration.
 * onViewCreated submits the swatch build to the pool and attaches the adapter and layout manager,
 * and the finished items are copied into the adapter's list on the UI thread. onDestroy
 * unregisters and shuts the pool down, which is why both are set up in onCreate rather than for
 * each view.
 */
package com.velretia.tonio.photoeditor.ui.wallpaper

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velretia.tonio.common.utils.wallpaper.ColorRes
import com.velretia.tonio.photoeditor.R
import com.velretia.tonio.photoeditor.adapters.ColorMorAdapter
import com.velretia.tonio.photoeditor.beans.wallpaper.ColorMorBean
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shows a four-column grid of two- and three-color swatches. A tapped swatch arrives as a
 * ColorMorBean event and opens ColorDetailyActivity with its colors.
 */
class ColorWallpaperFragment : Fragment() {
    private var mLayoutView: View? = null
    /**
     * The adapter is built over this list object, so it is cleared and refilled in place rather
     * than reassigned; in this class that happens only on the UI thread.
     */
    lateinit var adapterList: MutableList<ColorMorBean>
    lateinit var adapterMor: ColorMorAdapter
    private var morColorDetailIntent: Intent? = null

    private lateinit var executorService: ExecutorService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapterList = ArrayList()
        adapterMor = ColorMorAdapter(adapterList)
        // One Intent is reused for every click. Each click overwrites the same two extras before
        // the activity starts.
        morColorDetailIntent = Intent(requireActivity(), ColorDetailyActivity::class.java)

        // Each view creation submits one build task. shutdown in onDestroy lets a running build
        // finish but rejects new ones.
        executorService = Executors.newFixedThreadPool(5)
        // Registered here and unregistered in onDestroy, so clicks are handled for the fragment's
        // whole lifetime, not just while its view exists.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The inflated layout is kept and returned again when the view is recreated, instead of
        // inflating a new one.
        if (mLayoutView == null) {
            mLayoutView = LayoutInflater.from(context).inflate(R.layout.color_moer_layout, null)
        }
        return mLayoutView ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * MAIN delivery keeps startActivity on the main thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBusMorItemClick(itemEntityMor: ColorMorBean) {
        Log.e("ColorWallpaper","colorclick")
        // colorArray holds the two or three colours built in onViewCreated, and the detail screen
        // draws them as its gradient, vertical when isTopView is true.
        morColorDetailIntent!!.putExtra(ColorRes.COLORFULCOLORKEY, itemEntityMor.colorArray)
        morColorDetailIntent!!.putExtra(ColorRes.COLROTOPKEY, itemEntityMor.isTopView)
        startActivity(morColorDetailIntent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The swatch lists are built off the main thread into a list of their own. Filling the
        // adapter's list and the view update below go back to the UI thread.
        executorService.execute(object : Runnable {
            override fun run() {
                val items = ArrayList<ColorMorBean>()
                val mColorData = ColorRes.getTwoFunColor()
                val mTripleColorData = ColorRes.getThreeArrayData()
                // left, half and end are shared by both loops. Each triple sets all three before
                // its item is made, so values left over from the pair loop never reach a
                // three-colour item.
                var left = 0
                var half = 0
                var end = 0
                // Consecutive pairs of colors make up the two-color items
                for (i in mColorData.indices) {
                    val colorEnd = mColorData[i]
                    // Even indices open a pair and odd ones close it, so [a,b,c,d] gives [a,b] and
                    // [c,d]. An odd last color is dropped.
                    if (i % 2 == 0) {
                        left = colorEnd
                    } else {
                        end = colorEnd
                        val color = intArrayOf(left, end)
                        val itemEntityMor = ColorMorBean()
                        itemEntityMor.setColorArray(color)
                        itemEntityMor.isThreeArray = false
                        items.add(itemEntityMor)
                    }
                }
                // Consecutive triples of colors make up the three-color items
                for (i in mTripleColorData.indices) {
                    val colorDot = mTripleColorData[i]
                    // Remainders 0, 1 and 2 fill left, half and end. A trailing group of one or
                    // two colors makes no item.
                    when (i % 3) {
                        0 -> {
                            left = colorDot
                        }

                        1 -> {
                            half = colorDot
                        }

                        else -> {
                            end = colorDot
                            val threecolor = intArrayOf(left, half, end)
                            val threeEntityMor = ColorMorBean()
                            threeEntityMor.setColorArray(threecolor)
                            threeEntityMor.isThreeArray = true
                            items.add(threeEntityMor)
                        }
                    }
                }
                // The placeholder text is hidden and the adapter refreshed only after both lists
                // are complete. A recreated view builds them again, so they replace the old ones;
                // the kept layout is updated even when the user has left the screen meanwhile.
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        // Clearing first means a build after the view is recreated replaces the
                        // swatches instead of doubling them. Pairs come before triples in the
                        // grid.
                        adapterList.clear()
                        adapterList.addAll(items)
                        val textView = mLayoutView!!.findViewById<TextView>(R.id.default_text)
                        textView.visibility = View.GONE
                        adapterMor.notifyDataSetChanged()
                    }
                })
            }
        })
        // The adapter is attached while the build may still be running, so the grid starts empty
        // and fills when notifyDataSetChanged runs.
        val adapterRecycler = requireView().findViewById<RecyclerView>(R.id.color_ful_recycle)
        adapterRecycler.adapter = adapterMor
        // Four swatches per row; for example, 10 items fill rows of 4, 4 and 2.
        val layoutManagerMor = GridLayoutManager(context, 4)
        val layoutRecycler = requireView().findViewById<RecyclerView>(R.id.color_ful_recycle)
        layoutRecycler.layoutManager = layoutManagerMor

        val list = listOf("hio", "tonio", "photoeditor")
        val s = StringBuffer()
        list.forEach {
            s.append(it)
        }
        Log.i("tag", s.toString())
    }

    override fun onDestroy() {
        // Unregistering first stops click events from reaching the fragment while it is being
        // destroyed.
        EventBus.getDefault().unregister(this)
        executorService.shutdown()
        super.onDestroy()
    }
}
