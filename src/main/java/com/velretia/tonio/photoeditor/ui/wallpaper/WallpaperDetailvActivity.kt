/*
 * Shows one wallpaper, passed in the intent, in full screen: a still preview, plus a looping video
 * on a SurfaceView when the item has a video path. Buttons for download, set-as-wallpaper, share
 * and edit are routed through onClick. Each of set, share and edit first needs a finished local
 * file; without one it starts a download through the shared DownLoadBack task instead. This
 * activity listens to that task, keeps only events whose id matches mIntentData, and updates the
 * progress bar, status and isDownLoadEd from them. A background database lookup in onCreate can
 * mark the item as already downloaded and start playback or reload the preview from the local
 * file.
 */
package com.velretia.tonio.photoeditor.ui.wallpaper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.core.graphics.drawable.toBitmap

import com.bumptech.glide.Glide
import com.velretia.tonio.common.bean.wallpaper.WallpaperBean
import com.velretia.tonio.common.listener.wallpaper.IDownLoadCallBack
import com.velretia.tonio.common.listener.wallpaper.IMyWallpaperPlayBack
import com.velretia.tonio.common.utils.ExecutorThreadSimple
import com.velretia.tonio.common.utils.ShowToasts
import com.velretia.tonio.common.utils.db.DatabaseDo
import com.velretia.tonio.common.utils.download.DownLoadBack
import com.velretia.tonio.common.utils.wallpaper.WallpaperUtils
import com.velretia.tonio.photoeditor.R
import com.velretia.tonio.photoeditor.beans.wallpaper.DyWallPlayer
import com.velretia.tonio.photoeditor.service.DyneWallyService
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity
import com.velretia.tonio.photoeditor.utils.WallpaperData

import kotlinx.android.synthetic.main.wallpaper_detail.*

import java.io.FileInputStream

/**
 * Acts as its own click listener, download listener and video play callback, so every callback
 * below shares the same mIntentData and flags.
 */
class WallpaperDetailvActivity : Activity(), View.OnClickListener,
        IDownLoadCallBack<WallpaperBean.DataBean.DataListBean>,
        IMyWallpaperPlayBack {
    /**
     * Created only when the item has a video path; later reused by beginPlayerWallpaper and
     * released in onDestroy.
     */
    private var playDyWall: DyWallPlayer? = null
    /**
     * True once a finished local file is known; gates the set, share and edit buttons and hides
     * the download button.
     */
    var isDownLoadEd = false
    /**
     * Starts from the intent flag, then onCreate replaces it with whether video_path is non-empty.
     */
    private var isDyWallpaper: Boolean = false
    /**
     * Set when edit was tapped before the file existed, so the editor opens once the download
     * finishes.
     */
    private var isStartEdit: Boolean = false
    /**
     * Volatile because the executor task clears it while the UI thread reads it to refuse a second
     * set-wallpaper tap.
     */
    @Volatile
    private var isSetOrdWallpaper = false
    var mIntentData: WallpaperBean.DataBean.DataListBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.wallpaper_detail)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // A missing or wrong-typed extra gives null here, and the activity closes before any view
        // or listener is touched.
        mIntentData = intent.getSerializableExtra(WallpaperUtils.WALLPAPERDETAILKEY) as WallpaperBean.DataBean.DataListBean?
        if (mIntentData == null) {
            finish()
            return
        }
        titletxt!!.text =""
        titletxt!!.setTextColor(getColor(R.color.white))
        exitbtn!!.setOnClickListener(this)
        setwallpaper!!.setOnClickListener(this)
        download!!.setOnClickListener(this)
        sheareimage!!.setOnClickListener(this)
        edits!!.setOnClickListener(this)
        isDyWallpaper = intent.getBooleanExtra(WallpaperUtils.ISDAYWALLPAPER, false)

        // Preview source order: image_small if present, otherwise video_path for a dynamic item,
        // otherwise image_big.
        if (mIntentData!!.image_small.isNullOrEmpty()) {
            if (isDyWallpaper) {
                Glide.with(this)
                        .load(mIntentData!!.video_path)
                        .placeholder(R.drawable.loadingimages)
                        .into(wallpaper_image!!)
            } else {
                Glide.with(this)
                        .load(mIntentData!!.image_big)
                        .placeholder(R.drawable.loadingimages)
                        .into(wallpaper_image!!)
            }
        } else {
            Glide.with(this)
                    .load(mIntentData!!.image_small)
                    .placeholder(R.drawable.loadingimages)
                    .into(wallpaper_image!!)
        }
        // Edit visibility follows the intent flag; the video-path check below can still change
        // isDyWallpaper after this.
        if (isDyWallpaper) {
            edits!!.visibility = View.GONE
        } else {
            edits!!.visibility = View.VISIBLE
        }
        // The task is shared, so the listener added here must be removed in onDestroy.
        mMyDownLoadBack = DownLoadBack.getDownLoadBackTask()
        mMyDownLoadBack!!.addDownLoadListener(this)
        // The database lookup runs off the UI thread; its view updates are posted back with
        // runOnUiThread.
        ExecutorThreadSimple.getExecutorThread().executorService.execute {
            val downloadTable = DatabaseDo().getTableForDownLoad()
            val oneDownLoadEntityData = downloadTable!!.getOneDownLoadEntityData(mIntentData!!.id)
            if (oneDownLoadEntityData != null) {
                // A stored record is copied over the intent data, so status, local path and
                // category come from the database rather than the caller.
                mIntentData!!.isDownLoaded = true
                mIntentData!!.fileDownLoadStauts = oneDownLoadEntityData.fileDownLoadStauts
                mIntentData!!.filelocalsavepath = oneDownLoadEntityData.filelocalsavepath
                mIntentData!!.classNames = oneDownLoadEntityData.classNames
                mIntentData!!.category_id = oneDownLoadEntityData.category_id
                // Only a finished status counts as downloaded; a partial record keeps the download
                // button visible.
                if (WallpaperUtils.DOWN_FINISH == mIntentData!!.fileDownLoadStauts) {
                    isDownLoadEd = true
                    runOnUiThread {
                        download!!.visibility = View.GONE
                        if (!mIntentData!!.video_path.isNullOrEmpty()) {
                            //如果是动态壁纸且已下载完成
                            if (!mIntentData!!.filelocalsavepath.isNullOrEmpty() && mIntentData!!.fileDownLoadStauts == WallpaperUtils.DOWN_FINISH) {
                                runOnUiThread {
                                    beginPlayerWallpaper(mIntentData!!.filelocalsavepath)
                                }
                            }
                        }
                        // Reloads the preview from the local file instead of the network URL once
                        // it is complete.
                        if (!mIntentData!!.filelocalsavepath.isNullOrEmpty() && mIntentData!!.fileDownLoadStauts == WallpaperUtils.DOWN_FINISH) {
                            Glide.with(this)
                                    .load(mIntentData!!.filelocalsavepath)
                                    .placeholder(R.drawable.loadingimages)
                                    .into(wallpaper_image!!)
                        }
                    }
                }
            }
        }
        // Runs right away on the UI thread with whatever status the intent carried, before the
        // background lookup has finished.
        if (mIntentData!!.isDownLoaded) {
            if (WallpaperUtils.DOWN_FINISH == mIntentData!!.fileDownLoadStauts) {
                isDownLoadEd = true
            }
        }
        // A non-empty video_path decides the dynamic mode from here on, whatever the intent flag
        // said.
        if (!mIntentData!!.video_path.isNullOrEmpty()) {
            isDyWallpaper = true
            dywallpaper_surface.visibility = View.VISIBLE
            startService(Intent(this, DyneWallyService::class.java))
            playDyWall = DyWallPlayer(dywallpaper_surface as SurfaceView)
        } else {
            isDyWallpaper = false
            dywallpaper_surface.visibility = View.GONE
        }
        if (isDownLoadEd) {
            download!!.visibility = View.GONE
            if (isDyWallpaper) {
                // Plays the local video at once when the intent already reported a finished
                // download.
                beginPlayerWallpaper(mIntentData!!.filelocalsavepath)
            }
        } else {
            download!!.visibility = View.VISIBLE
        }
    }

    //设置动态壁纸
    fun setToWallpaper(url: String?) {
        try {
            WallpaperData.startLiveWallpaperPrevivew(this@WallpaperDetailvActivity, packageName, url)
        } catch (e: Exception) {
        }
    }

    private var mMyDownLoadBack: DownLoadBack? = null
    private var mEditPhoto: Intent? = null
    /**
     * An empty path is never treated as done; otherwise DownLoadBack judges the status together
     * with the file path.
     */
    private fun fileDownLoadEd(localImage: String): Boolean =
            if (localImage.isNullOrEmpty())
                false
            else
                mMyDownLoadBack!!.fileDownLoadDone(mIntentData!!.fileDownLoadStauts, localImage)

    /**
     * 开始下载文件
     */
    private fun beginDownloadFile() {
        //如果文件已下载完成
        if (!mIntentData!!.filelocalsavepath.isNullOrEmpty() && fileDownLoadEd(mIntentData!!.filelocalsavepath)) {
            ShowToasts.showToast(R.string.dow_over)
            return
        }
        // Dynamic items download the video, still items the large image.
        val downLoadPath = if (isDyWallpaper)
            mIntentData!!.video_path
        else
            mIntentData!!.image_big
        if (!downLoadPath.isNullOrEmpty()) {
            //如果正在下载
            if (mMyDownLoadBack!!.isDowning(downLoadPath)) {
                ShowToasts.showToast(R.string.downloading)
            } else {
                if (WallpaperUtils.hasNetLinks(this)) {
                    // A fresh bean carries only the fields the download needs, plus
                    // needDownLoadPath and the target file.
                    val bean = WallpaperBean.DataBean.DataListBean()
                    bean.id = mIntentData!!.id
                    bean.filesize = mIntentData!!.filesize
                    bean.category_id = mIntentData!!.category_id
                    bean.image_big = mIntentData!!.image_big
                    bean.image_small = mIntentData!!.image_small
                    bean.needDownLoadPath = downLoadPath
                    if (isDyWallpaper) {
                        // Target is the dynamic wallpaper folder plus the id with an .mp4 ending,
                        // with every space removed; an id "12 3" gives ".../123.mp4".
                        bean.filelocalsavepath = "${WallpaperUtils.createDynWallpaperDir(true)}/${mIntentData!!.id}.mp4".replace(" ", "")
                    } else {
                        bean.filelocalsavepath = "${WallpaperUtils.createWallaperDir(true)}/${mIntentData!!.id}.jpg".replace(" ", "")
                    }
                    mMyDownLoadBack!!.beginDownLoadFile(bean, "")
                } else {
                    ShowToasts.showToast(R.string.no_network)
                }
            }
        } else {
            ShowToasts.showToast(R.string.address_error)
        }
    }

    /**
     * 分享图片
     */
    private fun sheareImage(mainBitmap: Bitmap?) {
        try {
            if (mainBitmap != null) {
                // Inserting into MediaStore gives a content URI that the receiving app can open
                // from the share chooser.
                val uri = Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, mainBitmap, "image" + System.currentTimeMillis(), null))
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.type = "image/*"
                startActivity(Intent.createChooser(shareIntent, "Choose an app to Share"))
            } else
                ShowToasts.showText("分享失败")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An empty path does nothing; otherwise it shows the surface and creates the player if
     * onCreate did not.
     */
    fun beginPlayerWallpaper(localImage: String) {
        if (!localImage.isNullOrEmpty()) {
            dywallpaper_surface.visibility = View.VISIBLE
            if (playDyWall == null) {
                playDyWall = DyWallPlayer(dywallpaper_surface as SurfaceView)
            }
            dywallpaper_surface.postInvalidate()
            // Posting waits until the view is attached; it plays once at once, and the callback
            // plays again each time the surface is created.
            dywallpaper_surface.post {
                playVideos(localImage)
                dywallpaper_surface.holder.addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
                        playVideos(localImage)
                    }

                    override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, i1: Int, i2: Int) {
                    }

                    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {}
                })
            }
        }
    }

    /**
     * Updates the path every call but starts playback only when the player is not already playing,
     * so repeated calls do not restart the video.
     */
    fun playVideos(localImage: String) {
        playDyWall!!.setPlayPath(localImage)
        if (!playDyWall!!.isPlaying) {
            // The activity is handed to the player as its IMyWallpaperPlayBack.
            playDyWall!!.play(this)
        }
    }

    /**
     * Hides the still preview so the playing video surface is seen in its place.
     */
    override fun dyWallpaperPlay() {
        wallpaper_image!!.visibility = View.GONE
    }

    override fun onClick(view: View) {
        // Views are compared by equality against each button, so only the tapped one's branch
        // runs.
        when (view) {
            //如果是退出
            exitbtn!! -> {
                finish()
            }
            //如果是编辑
            edits!! -> {
                // Without a local file the tap only starts a download, and isStartEdit reopens the
                // editor when onDownLoadFilish arrives.
                if (!isDownLoadEd) {
                    isStartEdit = true
                    beginDownloadFile()
                } else
                    startEditActivity()
            }
            //设置为壁纸
            setwallpaper!! -> {
                if (!isDownLoadEd) {
                    beginDownloadFile()
                } else {
                    if (isDyWallpaper) {
                        setToWallpaper(mIntentData!!.filelocalsavepath)
                    } else {
                        // Only one set-wallpaper task at a time; a second tap while decoding just
                        // shows a toast.
                        if (isSetOrdWallpaper) {
                            ShowToasts.showText("Set Wallpaper Please Waiting")
                        } else {
                            isSetOrdWallpaper = true
                            ExecutorThreadSimple.getExecutorThread().executorService.execute {
                                try {
                                    val ss = mIntentData!!.filelocalsavepath
                                    // The file is decoded on the executor thread; use closes the
                                    // stream even when decoding throws.
                                    val bitmap = FileInputStream(ss).use { BitmapFactory.decodeStream(it) }
                                    val shareIntent = Intent(Intent.ACTION_ATTACH_DATA)
                                    // Lets the chosen app read the inserted image.
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    shareIntent.putExtra("mimeType", "image/*")
                                    // The bitmap is stored in MediaStore again under a
                                    // time-stamped title, and the resulting URI is what
                                    // ACTION_ATTACH_DATA passes on.
                                    shareIntent.data = Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, bitmap, "wallpaperedits" + System.currentTimeMillis(), null))
                                    startActivity(Intent.createChooser(shareIntent, getString(R.string.pictowallpaper)))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                } finally {
                                    // Cleared in finally so a failed decode or insert still lets
                                    // the user try again.
                                    isSetOrdWallpaper = false
                                }

                            }
                        }
                    }
                }
            }
            //图片下载
            download!! -> {
                beginDownloadFile()
            }
            //分享图片
            sheareimage!! -> {
                if (!isDownLoadEd) {
                    beginDownloadFile()
                } else {
                    // Shares the bitmap currently shown in the preview view, not the downloaded
                    // file.
                    sheareImage((wallpaper_image!!.drawable).toBitmap())
                }
            }
        }
    }

    //开始编辑
    private fun startEditActivity() {
        // Dynamic items never open the editor, even when isStartEdit was set.
        if (isDyWallpaper)
            return
        // The same Intent is reused, and the extra is overwritten with the current local path on
        // each call.
        if (mEditPhoto == null)
            mEditPhoto = Intent(this, ScreenshotEditorlActivity::class.java)
        mEditPhoto!!.putExtra("index_select_file_path", mIntentData!!.filelocalsavepath)
        startActivity(mEditPhoto)
    }

    override fun onDestroy() {
        // Removing the listener keeps later download events from reaching this finished activity's
        // views.
        mMyDownLoadBack?.removeDownLoadListener(this)
        if (playDyWall != null) {
            playDyWall!!.destroy()
        }
        super.onDestroy()
    }

    override fun onDownStop(downLoadFile: WallpaperBean.DataBean.DataListBean) {
        // Events for every download arrive here; only the one whose id matches this item is
        // handled.
        if (mIntentData!!.id == downLoadFile.id) {
            runOnUiThread {
                downprogressbar!!.visibility = View.GONE
                ShowToasts.showText("Stop Download")
                mIntentData!!.fileDownLoadStauts = downLoadFile.fileDownLoadStauts
            }
        }
    }

    override fun onStartDown(downLoadFile: WallpaperBean.DataBean.DataListBean) {
        if (mIntentData!!.id == downLoadFile.id) {
            runOnUiThread {
                downprogressbar!!.visibility = View.VISIBLE
                // Status is copied on the UI thread, where the click handlers read it.
                mIntentData!!.fileDownLoadStauts = downLoadFile.fileDownLoadStauts
            }
        }
    }

    override fun onDownLoadFilish(downLoadFile: WallpaperBean.DataBean.DataListBean) {
        if (mIntentData!!.id == downLoadFile.id) {
            if (mIntentData!!.id == downLoadFile.id) {
                // The flag is set on the UI thread together with the path, so no tap sees
                // downloaded while filelocalsavepath still holds the old value.
                runOnUiThread {
                    mIntentData!!.filelocalsavepath = downLoadFile.filelocalsavepath
                    isDownLoadEd = true
                    downprogressbar!!.visibility = View.GONE
                    ShowToasts.showText("DownLoadEd")
                    download!!.visibility = View.GONE
                    // A finished video starts playing at once; a finished image opens the editor
                    // only if edit was the tap that asked for it.
                    if (isDyWallpaper) {
                        beginPlayerWallpaper(mIntentData!!.filelocalsavepath)
                    } else {
                        if (isStartEdit) {
                            startEditActivity()
                            // Cleared after use so a later download does not open the editor
                            // again.
                            isStartEdit = false
                        }
                    }
                }
            }
        }
    }

    override fun onUpdataDownPro(downLoadFile: WallpaperBean.DataBean.DataListBean) {
        if (mIntentData!!.id == downLoadFile.id) {
            runOnUiThread {
                downprogressbar!!.visibility = View.VISIBLE
                // Progress is in thousandths: 250 of 1000 bytes gives 0.25 × 1000 = 250, and the
                // bar is assumed to run to 1000.
                var pro = ((downLoadFile.fileLoadSize.toFloat() / downLoadFile.filesize).toDouble() * 1000).toInt()
                // A small nonzero share would round to 0, so it is shown as 1 to mark the download
                // as started.
                if (pro == 0) {
                    pro = 1
                }
                // Values above 1000, as from a load size over the expected filesize, are capped at
                // a full bar.
                if (pro <= 1000) {
                    downprogressbar!!.progress = pro
                } else {
                    downprogressbar!!.progress = 1000
                }
                mIntentData!!.fileDownLoadStauts = downLoadFile.fileDownLoadStauts
            }
        }
    }
}
