/*
 * Adds up the on-disk size of the paths handed to three search callbacks and records that each
 * callback has run. Each wx*CallBack method sums the lengths of paths that still exist, but only
 * when its ishasFile argument is true, and then sets its own flag. loadFXCleanAllData adds to the
 * running total in fxCleanSize and derives hasData from it. showFxCleanView reads two of those
 * flags, so it only passes its check after the friend and cache callbacks have both run.
 */
package com.xa.ph

import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.velretia.tonio.photoeditor.R
import java.io.File

class WCleanActivity : Activity() {
    private var hasData = false
    /**
     * Running byte total, grown only by loadFXCleanAllData; hasData is recomputed from it on each
     * call.
     */
    private var fxCleanSize: Long = 0
    private var isNeedOpen = true
    /**
     * Each of these three flags is set to true by its callback and is not cleared anywhere in this
     * class.
     */
    private var cacheFileCallBack = false
    private var lajFileCallBack = false
    private var friendCallBack = false

    private fun showFxCleanView() {
        // Only the friend and cache flags are tested; lajFileCallBack has no part in this check.
        if (friendCallBack && cacheFileCallBack) {
        }
    }

    private fun loadFXCleanAllData(strTypes: String, fileLen: Long, resId: Int, clearPath: List<String>) {
        // Example: a total of 0 plus a fileLen of 2048 gives 2048, so hasData becomes true; adding
        // 0 to a total of 0 leaves hasData false.
        fxCleanSize += fileLen
        hasData = fxCleanSize > 0L
    }


    private fun loadAllTaskData() {
    }

    fun wxFriendCacheFileCallBack(resultSearchList: List<String>, ishasFile: Boolean) {
        if (ishasFile) {
            var fileLen: Long = 0
            // Paths that no longer exist are skipped, so a stale entry adds nothing to the sum; an
            // empty list gives 0.
            for (path in resultSearchList) {
                val file = File(path)
                if (file.exists()) {
                    fileLen += file.length()
                }
            }

        }
        runOnUiThread {
        }
        // The flag is set whether or not ishasFile was true, so a search that found nothing still
        // counts as having reported.
        friendCallBack = true
    }

    fun wxHcFileCallBack(resultSearchList: List<String>, ishasFile: Boolean) {
        if (ishasFile) {
            var fileLen: Long = 0
            for (path in resultSearchList) {
                val file = File(path)
                if (file.exists()) {
                    fileLen += file.length()
                }
            }
        }
        // Unlike the other two callbacks, this one sets its flag without posting anything to the
        // UI thread.
        this.cacheFileCallBack = true
    }

    fun wxLajiFileCallBack(resultSearchList: List<String>, ishasFile: Boolean) {
        if (ishasFile) {
            var fileLen: Long = 0
            for (path in resultSearchList) {

                val file = File(path)
                if (file.exists()) {
                    fileLen += file.length()
                }

            }
        }
        runOnUiThread {
        }
        lajFileCallBack = true
    }

    fun clearBack3(fileLength: Long, textTypes: String) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ysitk)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

}
