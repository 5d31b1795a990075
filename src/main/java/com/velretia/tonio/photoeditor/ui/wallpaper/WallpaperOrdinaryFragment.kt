/*
 * Shows online wallpapers in a two-column staggered grid with pull-to-refresh and bottom-scroll
 * paging. Requests go through WallpaperDataThread, and every result returns as a WallpaperShowData
 * event to onEvent. onEvent uses isNextPage, the cache flag and the list size to decide whether to
 * replace, append, retry or show a hint. indexPage, isNextPage, isBottomResh and isMaxPage are the
 * paging state shared by the refresh listener, the bottom-scroll callback and onEvent, and each
 * request path sets them before it calls the data thread. Wallpaper clicks arrive as DataListBean
 * events and open WallpaperDetailvActivity only while the online tab is active.
 */
package com.velretia.tonio.photoeditor.ui.wallpaper

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velretia.tonio.common.bean.wallpaper.WallpaperShowData
import com.velretia.tonio.common.bean.wallpaper.WallpaperBean
import com.velretia.tonio.common.listener.wallpaper.IRecycleBottomRefresh
import com.velretia.tonio.common.utils.download.WallpaperDataThread
import com.velretia.tonio.common.utils.wallpaper.ColorRes
import com.velretia.tonio.common.utils.wallpaper.WallpaperUtils
import com.velretia.tonio.photoeditor.R
import com.velretia.tonio.photoeditor.adapters.OrdinaryAdapter
import com.velretia.tonio.photoeditor.views.BotttomjReshRV

import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 常规壁纸 fragment
 */
class WallpaperOrdinaryFragment : Fragment() {
    //布局缓存，只在第一次创建时加载
    private var mainView: View? = null
    private var recyclegViewAdapter: OrdinaryAdapter? = null
    /**
     * The adapter is built over this list. onEvent clears it or appends to it in place on the UI
     * thread.
     */
    private var adapterList: MutableList<WallpaperBean.DataBean.DataListBean>? = null

    //准备跳转
    private var detailIntent: Intent? = null

    //当前页面
    private var indexPage = 1
    /**
     * True only while a bottom-scroll page is awaited. onEvent then appends the result, or on
     * failure steps indexPage back.
     */
    private var isNextPage = false
    /**
     * Besides a success, a failed next page also clears it. A failure while the list is empty, or
     * a failed cache read, leaves it set.
     */
    var isBottomResh = true //上拉加载更多开关，在创建后不开启允许使用，当加载完成后打开开关
    var isMaxPage = false // 判断是否到了列表最大页
    private var callBackData: WallpaperDataThread? = null
    /**
     * The data thread, the list, the adapter and the detail intent are made once per instance and
     * survive view recreation; requests start from onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (callBackData == null) callBackData = WallpaperDataThread()
        adapterList = ArrayList()
        recyclegViewAdapter = OrdinaryAdapter(adapterList!!)
        detailIntent = Intent(activity, WallpaperDetailvActivity::class.java)
        // This registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated once and returned again whenever the view is recreated.
        if (mainView == null) mainView =
            LayoutInflater.from(context).inflate(R.layout.ordinary_afragemnt_layout, null)
        // The kept view is returned on recreation, so the next onViewCreated sets its listeners
        // again on the same widgets.
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipresh)
            .setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light
            )
        //给下拉刷新设置
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipresh)
            .setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                // Without a network link nothing is requested, and indexPage, isNextPage and
                // isBottomResh are left as they were.
                if (WallpaperUtils.hasNetLinks(activity!!)) {
                    // A refresh restarts at page 1, and clearing isNextPage makes its result
                    // replace the list.
                    indexPage = 1
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipresh).isRefreshing =
                        true
                    isNextPage = false
                    // A successful refresh also recomputes isMaxPage from the new count, so paging
                    // that had reached the end can open again.
                    callBackData!!.requestOnePagerWallpaperData(
                        WallpaperUtils.ORDINAYCLASSPAGEID, indexPage,
                        WallpaperUtils.ORGDATATYPE
                    )
                    return@OnRefreshListener
                }
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipresh).isRefreshing =
                    false
                Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show()
            })
        requireView().findViewById<BotttomjReshRV>(R.id.ordinay_recycle_view)
            .setBottomReshViewBack(object : IRecycleBottomRefresh {
                override fun bottomRecycleRefResh() {
                    // This flag is set before each page request and cleared only when a result
                    // arrives, so repeated bottom scrolls while a page is loading are dropped.
                    if (isBottomResh) {
                        return
                    }
                    // Once every item is loaded, the loading footer is hidden and no request is
                    // made.
                    if (isMaxPage) { //加载完毕，关闭上拉加载
                        recyclegViewAdapter!!.checkMorOrOrdinnaryData(false)
                        return
                    }
                    // isNextPage makes onEvent append this page, and the footer shows while it
                    // loads. After page 2 is shown, the next scroll asks for page 3; if that
                    // fails, onEvent sets indexPage back to 2.
                    isNextPage = true
                    isBottomResh = true
                    recyclegViewAdapter!!.checkMorOrOrdinnaryData(true)
                    // Pages are numbered from 1, and the number is advanced before the request is
                    // sent.
                    indexPage++
                    callBackData!!.requestOnePagerWallpaperData(
                        WallpaperUtils.ORDINAYCLASSPAGEID, indexPage,
                        WallpaperUtils.ORGDATATYPE
                    )
                }
            })

        // Two vertical columns whose items keep their own heights.
        requireView().findViewById<BotttomjReshRV>(R.id.ordinay_recycle_view)
            .layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<BotttomjReshRV>(R.id.ordinay_recycle_view).adapter =
            recyclegViewAdapter
        // The first display comes from the cached page 1, and its result arrives through onEvent.
        // A recreated view starts again at page 1, so that result replaces the pages loaded before.
        indexPage = 1
        isNextPage = false
        // Page 1 is read from the cache, not the network. On the first view, isBottomResh still
        // holds its initial true, so bottom scrolls are ignored until this result arrives.
        callBackData!!.requestOneCacheWallpaperData(
            WallpaperUtils.ORDINAYCLASSPAGEID, 1,
            WallpaperUtils.ORGDATATYPE
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBusOrdinItemClick(clickItem: WallpaperBean.DataBean.DataListBean) { //传递点击
        // Every registered subscriber receives each click of this bean type. Only type 1 opens the
        // detail screen.
        if (ColorRes.wallpaprtype == 1) {
            // The single Intent is reused, and putExtra replaces the previous values under the
            // same keys.
            detailIntent!!.putExtra(
                WallpaperUtils.WALLPAPERDETAILKEY,
                clickItem as Serializable
            )
            detailIntent!!.putExtra(WallpaperUtils.ISDAYWALLPAPER, false)
            startActivity(detailIntent)
        }
    }

    @Subscribe
    fun onEvent(busResultShowData: WallpaperShowData?) { //线程切换
        // A null event throws here.
        val rountData: List<WallpaperBean.DataBean.DataListBean>? = busResultShowData!!.rountData
        // totalSize is compared later with the loaded count to set isMaxPage.
        val totalSize = busResultShowData.totalSize
        val cacheData = busResultShowData.isCacheData
        // The loading footer is hidden for every result, success or failure, before the thread
        // switch below.
        if (recyclegViewAdapter != null) recyclegViewAdapter!!.checkMorOrOrdinnaryData(false)
        if (busResultShowData.loadDataForSuccess) {
            // This subscriber uses the default posting thread, so view work is moved onto the UI
            // thread here.
            activity!!.runOnUiThread {
                // A result that arrives while the view is destroyed is dropped; the view's return
                // loads page 1 again.
                if (view == null) return@runOnUiThread
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipresh).isRefreshing = false
                // A successful reply whose list is null counts the same as one with no items.
                if (rountData == null || rountData.isEmpty()) { //服务器请求没数据,
                    // An empty reply with an empty list shows the refresh hint. If items are
                    // already shown and the reply is not from cache, those items are kept.
                    if (adapterList!!.size == 0) {
                        // This code already runs on the UI thread, so runOnUiThread executes the
                        // block at once.
                        activity!!.runOnUiThread {
                            requireView().findViewById<TextView>(R.id.oridnay_defaulttext).visibility =
                                View.VISIBLE
                            recyclegViewAdapter!!.checkMorOrOrdinnaryData(false)
                            requireView().findViewById<TextView>(R.id.oridnay_defaulttext)
                                .setText(R.string.click_refresh_data)
                        }
                    } else if (!cacheData) {
                        activity!!.runOnUiThread {
                            recyclegViewAdapter!!.checkMorOrOrdinnaryData(false)
                            requireView().findViewById<TextView>(R.id.oridnay_defaulttext).visibility =
                                View.GONE
                        }
                    }
                    // Paging is reopened even after an empty page, so a later bottom scroll can
                    // try again.
                    isBottomResh = false
                    return@runOnUiThread
                }
                // A refresh or first load replaces the list. Only a bottom-scroll page, flagged by
                // isNextPage, is appended.
                if (!isNextPage) adapterList!!.clear()
                requireView().findViewById<TextView>(R.id.oridnay_defaulttext).visibility =
                    View.GONE
                adapterList!!.addAll(rountData)
                // notifyDataSetChanged redraws the whole grid, for replaced and appended pages
                // alike.
                recyclegViewAdapter!!.notifyDataSetChanged()
                // The last page has been reached once the loaded count is at least totalSize. With
                // totalSize 45, 40 loaded leaves paging open and 45 loaded closes it.
                isMaxPage = !(adapterList!!.size < totalSize)
                // Paging reopens only after the list and isMaxPage are updated, so the next scroll
                // sees the new count.
                isBottomResh = false
            }
            return
        }
        // When the cached first page cannot be shown, the same page is fetched from the network.
        if (cacheData) {
            activity!!.runOnUiThread {
                if (view == null) return@runOnUiThread
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipresh).isRefreshing = false
                recyclegViewAdapter!!.checkMorOrOrdinnaryData(false)
                // After the cache load from onViewCreated, isNextPage is false, so the network
                // page replaces the list when it arrives.
                callBackData!!.requestOnePagerWallpaperData(
                    WallpaperUtils.ORDINAYCLASSPAGEID, indexPage,
                    WallpaperUtils.ORGDATATYPE
                )
            }
            return
        }
        // A failure with nothing shown leaves a tap-to-retry text that requests the current
        // indexPage again.
        if (adapterList!!.size == 0) {
            activity!!.runOnUiThread {
                if (view == null) return@runOnUiThread
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipresh).isRefreshing = false
                recyclegViewAdapter!!.checkMorOrOrdinnaryData(false)
                requireView().findViewById<TextView>(R.id.oridnay_defaulttext).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.oridnay_defaulttext)
                    .setText(R.string.click_refresh_data)
                // The listener stays attached after later loads. Each tap requests indexPage again
                // without showing the spinner or setting isNextPage, so a success replaces the
                // list.
                requireView().findViewById<TextView>(R.id.oridnay_defaulttext)
                    .setOnClickListener(View.OnClickListener {
                        callBackData!!.requestOnePagerWallpaperData(
                            WallpaperUtils.ORDINAYCLASSPAGEID, indexPage,
                            WallpaperUtils.ORGDATATYPE
                        )
                    })
            }
        } else {
            // A failed refresh or next page keeps the items shown: the spinner stops, and a failed
            // next page gives back its page number and reopens paging.
            activity!!.runOnUiThread {
                if (view == null) return@runOnUiThread
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipresh).isRefreshing = false
                // Paging reopens after any failure that left items on screen, whether it came from
                // a refresh or from a next page.
                if (isNextPage) indexPage--
                isBottomResh = false
            }
        }
    }

    override fun onDestroy() {
        // After this, no more results or clicks reach this instance.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun StringBuffer.and(x: Int, y: Int): Int {
        return x + y
    }
}
