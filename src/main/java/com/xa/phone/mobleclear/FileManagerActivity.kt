/*
 * Inflates the scanner layout, sets a loaded flag from a one-shot thread pool, and maps a numeric
 * file category to a MediaStore content URI. Categories 0 to 2 pick the image, video and audio
 * tables, 3 to 6 share the general files table, and any other value yields null.
 */
package com.xa.phone.mobleclear

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.recyclerview.widget.LinearLayoutManager
import com.velretia.tonio.photoeditor.R
import java.util.concurrent.Executors

class FileManagerActivity : Activity() {
    private var fileListIntent: Intent? = null
    /**
     * Set to true on a pool thread shortly after onCreate.
     */
    private var isLoadData = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_storscanner)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        val pool = Executors.newFixedThreadPool(5)
        pool.execute {
            isLoadData = true
        }
        // shutdown lets the queued task finish, and then the pool's threads exit.
        pool.shutdown()
    }

    private fun getContentUriByCategory(cat: Int): Uri? {
        var uri: Uri? = null
        // Example: cat 4 returns the external Files URI and cat 7 returns null. VOLUME_EXTERNAL
        // needs API level 29 or later.
        when (cat) {
            0 -> uri =
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            1 -> uri =
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            2 -> uri =
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            3, 4, 5, 6 -> {
                uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
            }
        }
        return uri
    }
}
