/*
 * Runs a four-tab pager screen in which the tab labels and the pager stay in step in both
 * directions. A tab click goes to onClick, which sets the pager's current item. A page change then
 * reaches setBottomBtnStatus through PagerCheck, which disables the label of the selected page and
 * enables the other three. Every handler dereferences the view fields with !!, so initView must
 * finish before any click, page change or back key arrives. The fragment list is filled
 * separately, on a worker thread.
 */
package com.xa.phone.mobleclear

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.velretia.tonio.photoeditor.R
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

class CleanMainActivity : FragmentActivity(), View.OnClickListener {
    private var mOnePageText: TextView? = null
    private var mTwoPageText: TextView? = null
    private var mThreePageText: TextView? = null
    private var mFourPageText: TextView? = null
    private var mMainViewPagerView: ViewPager? = null
    private var mWeakReference: WeakReference<Activity>? = null
    /**
     * This list is written from a pool thread in initData, not from the main thread.
     */
    private var adapterForList: MutableList<Fragment>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_guard_against_theft2)
        // The views are looked up first so that the listeners registered in initView find non-null
        // fields.
        initView()
        mWeakReference = WeakReference(this)
        initData()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Looks up the four tab views and the pager; each tab sends its clicks to onClick, and the
     * pager's page changes reach setBottomBtnStatus through PagerCheck.
     */
    private fun initView() {
        mOnePageText = findViewById(R.id.clean_tab_one)
        mTwoPageText = findViewById(R.id.clean_tab_two)
        mThreePageText = findViewById(R.id.clean_tab_three)
        mFourPageText = findViewById(R.id.clean_tab_four)
        mMainViewPagerView = findViewById(R.id.clean_view_pager)
        mMainViewPagerView!!.addOnPageChangeListener(PagerCheck(this))
        mOnePageText!!.setOnClickListener(this)
        mTwoPageText!!.setOnClickListener(this)
        mThreePageText!!.setOnClickListener(this)
        mFourPageText!!.setOnClickListener(this)
    }

    /**
     * The list is built on a pool thread, so it can still be null right after onCreate returns.
     * Each call creates a new five-thread pool, shut down once its task has run.
     */
    private fun initData() {
        val pool = Executors.newFixedThreadPool(5)
        pool.execute {
            adapterForList = mutableListOf<Fragment>()
        }
        pool.shutdown()
    }

    /**
     * This listener holds a strong reference to the activity for as long as the pager keeps it
     * registered.
     */
    private class PagerCheck constructor(mainData: CleanMainActivity) : ViewPager.OnPageChangeListener {
        private var mActivityData: CleanMainActivity? = mainData

        override fun onPageSelected(position: Int) {
            mActivityData!!.setBottomBtnStatus(position)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * The disabled label marks the current page. For example, position 2 disables the third label
     * and enables the rest; a position outside 0 to 3 leaves all four labels as they were.
     */
    private fun setBottomBtnStatus(position: Int) {
        when (position) {
            0 -> {
                mOnePageText!!.isEnabled = false
                mTwoPageText!!.isEnabled = true
                mThreePageText!!.isEnabled = true
                mFourPageText!!.isEnabled = true
            }
            1 -> {
                mOnePageText!!.isEnabled = true
                mTwoPageText!!.isEnabled = false
                mThreePageText!!.isEnabled = true
                mFourPageText!!.isEnabled = true
            }
            2 -> {
                mOnePageText!!.isEnabled = true
                mTwoPageText!!.isEnabled = true
                mThreePageText!!.isEnabled = false
                mFourPageText!!.isEnabled = true
            }
            3 -> {
                mOnePageText!!.isEnabled = true
                mTwoPageText!!.isEnabled = true
                mThreePageText!!.isEnabled = true
                mFourPageText!!.isEnabled = false
            }

        }
    }

    override fun onClick(v: View?) {
        // The view is matched by equality against the four label fields; any other view falls into
        // the empty else branch.
        when (v) {
            mOnePageText -> {
                // Setting currentItem fires onPageSelected when the page actually changes, and
                // that call updates the labels, so onClick does not set them itself.
                mMainViewPagerView!!.currentItem = 0
            }
            mTwoPageText -> {
                mMainViewPagerView!!.currentItem = 1
            }
            mThreePageText -> {
                mMainViewPagerView!!.currentItem = 2
            }
            mFourPageText -> {
                mMainViewPagerView!!.currentItem = 3
            }
            else -> {
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The current page is read here, but the method still ends in the default back
            // handling for every page.
            val currentPosition = mMainViewPagerView!!.currentItem
        }
        return super.onKeyDown(keyCode, event)
    }
}
