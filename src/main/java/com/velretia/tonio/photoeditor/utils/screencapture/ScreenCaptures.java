/*
 * Captures the screen through MediaProjection into an ImageReader, or loads an existing image
 * file, then saves the picture as a PNG, shows it in a preview window and reports the result. The
 * image reader is created in the constructor; startVirtual must be called before frames arrive,
 * and startCapture only arms a shared flag that the next frame handler consumes. Frames are
 * handled on the constructing thread's looper, file-based saves run on a shared executor, and UI
 * work and callbacks are posted to the main looper. Both save paths share the bitmap and nameImage
 * fields with the preview window and the callback.
 */
package com.velretia.tonio.photoeditor.utils.screencapture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.velretia.tonio.common.utils.BmpUtils;
import com.velretia.tonio.common.utils.Commons;
import com.velretia.tonio.common.utils.ExecutorThreadSimple;
import com.velretia.tonio.common.utils.ImageUpdateSysDb;
import com.velretia.tonio.common.utils.MediaProjectionSingleton;
import com.velretia.tonio.common.utils.ScreensUtils;
import com.velretia.tonio.common.utils.ShowToasts;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.service.ForScreenCapturetService;
import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;
import com.velretia.tonio.photoeditor.utils.CaptureScreenWindow;
import com.velretia.tonio.photoscreen.utils.CoCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

/**
 * 用途：截图服务工具类<br/>
 */

public class ScreenCaptures {
    private Context mContext;
    private ExecutorService oneExecutorService;
    private Handler handler;

    private MediaProjection mMediaProjection = null;
    private MediaProjectionManager mediaProjectionManager = null;
    private int mScreenDensity = 1;
    private ImageReader mImageReader = null;
    private int windowWidth = 0;
    private int windowHeight = 0;
    private String pathImage;
    private String nameImage;
    private ImageSaveSuccessCallBack imageSaveSuccess = null;
    /**
     * Runs for every frame the virtual display produces, and always closes the image so the
     * two-image buffer keeps draining; the frame is only converted when a capture has been armed.
     */
    private ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            try {
                backImages = reader.acquireNextImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (CoCrop.isNeedBitamp) {
                doScreenScreen();
            }
            backImages.close();
        }
    };
    private CaptureScreenWindow mCaptureScreenWindow;//显示和隐藏截屏的动画页面
    /**
     * Latest frame from the reader; it stays open only while doScreenScreen runs inside the
     * listener.
     */
    private Image backImages;
    private Image indexImage;
    /**
     * Written by either save path and read later by the preview window on the main thread.
     */
    private Bitmap bitmap = null;
    /**
     * Set when a file-based save task starts running and cleared in its finally block, so repeat
     * calls during that save return at once.
     */
    private boolean isDoSystemScreenThread = false;
    private boolean isDoScreen = false;

    public ScreenCaptures(Context context) {
        this.mContext = context;
        // Looper.myLooper() is null on a thread without a looper, so the object must be built on a
        // looper thread; the frame listener then runs on that thread.
        Looper looper = Looper.myLooper();
        Objects.requireNonNull(looper);
        Looper mainLooper = looper;
        this.handler = new Handler(mainLooper);
        this.oneExecutorService = ExecutorThreadSimple.getExecutorThread().getExecutorService();
        initData();
        this.mCaptureScreenWindow = new CaptureScreenWindow(this.mContext);
    }

    /*
     * 设置监听
     * */
    public void setOnImageSaveBack(ImageSaveSuccessCallBack imageSaveSuccessCallBack) {
        this.imageSaveSuccess = imageSaveSuccessCallBack;
    }

    /*
     * 初始化所有的数据
     * */
    private void initData() {
        pathImage = Commons.getCaptureImagePngSavePath();//获取文件存放的地址
        mediaProjectionManager = (MediaProjectionManager) ApplicationContextKt.getMainContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);//MediaProjectionManager管理对象
        WindowManager window = (WindowManager) ApplicationContextKt.getMainContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();//构造DisplayMetrics类
        if (window != null) {
            window.getDefaultDisplay().getRealMetrics(metrics); //获取显示相关数据
        }
        // Real metrics include the system bars, so the reader and virtual display cover the whole
        // physical screen.
        windowWidth = metrics.widthPixels;//屏幕
        windowHeight = metrics.heightPixels;

        mScreenDensity = metrics.densityDpi; //屏幕密度
        mImageReader = ImageReader.newInstance(windowWidth, windowHeight, PixelFormat.RGBA_8888, 2); //最多同时持有2张图片，缓冲区满了之后就获取不了新的图片
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, handler); //这个将监听器和handler进行绑定 然后 onImageAvableable就是在当中调用  然后我们只需要 acquireNextImage  就可以拿到image对象了
    }

    /***
     * 开始虚拟显示，图像通过ImageReader回调
     */
    public void startVirtual() {
        Log.e("zal", "startVirtual== ");
        // The projection is built once and reused by later calls until destroyAllView clears it.
        if (mMediaProjection == null) {
            setUpMediaProjection();
        }
        // If setup failed, mMediaProjection is still null and the call below fails inside
        // virtualDisplay's catch, which stops the service again.
        virtualDisplay();
    }

    /**
     * 这个主要是获取mediaprojection 对象
     */
    private void setUpMediaProjection() {
        try {
            // Reuses the result code and intent from an earlier capture-consent request held by
            // the singleton, replacing the manager obtained in initData.
            Intent intent = MediaProjectionSingleton.getIntent();
            int result = MediaProjectionSingleton.getResult();
            mediaProjectionManager = MediaProjectionSingleton.getMediaProjectionManager();
            mMediaProjection = mediaProjectionManager.getMediaProjection(result, intent);
            // Android 14 needs a callback registered before the virtual display is created.
            mMediaProjection.registerCallback(new MediaProjection.Callback() {}, handler);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(ApplicationContextKt.getMainContext(), ForScreenCapturetService.class);
            ApplicationContextKt.getMainContext().stopService(intent);
        }
    }

    /**
     * 创建虚拟显示
     */
    @SuppressLint("WrongConstant")
    private void virtualDisplay() {
        try {
            // The display uses the reader's own size and density, so each frame matches the reader
            // buffer. The returned display is not stored, so stopping the projection is what ends
            // it.
            mMediaProjection.createVirtualDisplay("Capture_Screens", windowWidth, windowHeight, mScreenDensity, 16, mImageReader.getSurface(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(ApplicationContextKt.getMainContext(), ForScreenCapturetService.class);
            ApplicationContextKt.getMainContext().stopService(intent);
        }
    }

    /*
     * 隐藏显示进去动画，并且显示出来动画
     * */
    private void beginAnimalAndShowWindow() {
        if (this.mCaptureScreenWindow == null) {
            this.mCaptureScreenWindow = new CaptureScreenWindow(this.mContext);
        }
        // The window gets the file name the save step will write together with the bitmap it
        // previews.
        this.mCaptureScreenWindow.setIndesFilePath(nameImage);
        this.mCaptureScreenWindow.beginAnimalAndShowWindow(this.bitmap);
    }

    /**
     * 在后台线程加载图片并保存
     */
    public void callBAckForMainThread(final String path) {
        if (this.isDoSystemScreenThread) {
            return;
        }
        this.oneExecutorService.execute(new Runnable() {
            public void run() {
                ScreenCaptures.this.isDoSystemScreenThread = true;
                try {
                    int[] screenWidthAndHeight = ScreensUtils.getScreenWidthAndHeight();
                    // The file is decoded at a sample size fitted to the screen, so the saved PNG
                    // may be smaller than the source.
                    ScreenCaptures.this.bitmap = BmpUtils.getSampledBitmap(path, screenWidthAndHeight[0], screenWidthAndHeight[1]);//加载bitmap，并且优化压缩图片
                    long createTime = System.currentTimeMillis();
                    // The suffix is appended directly to the save-path string, as in
                    // "<pathImage>_<millis>.png"; whether the file lands inside that directory
                    // depends on the path ending in a separator.
                    nameImage = pathImage + "_" + createTime + ".png";
                    Log.e("zal", "nameImage== " + nameImage);
                    // The preview is posted before the file is written, so it can appear while
                    // saving is still in progress.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            ScreenCaptures.this.beginAnimalAndShowWindow();//显示起效了
                        }
                    });
                    File makeDir = new File(pathImage);
                    if (!makeDir.exists()) {//创建文件夹
                        makeDir.mkdirs();
                    }
                    Log.e("zal", "makeDir== " + makeDir.getAbsolutePath());
                    File fil = new File(nameImage);
                    boolean isCreateSuccess = true;
                    // An existing file with the same name is overwritten, since the success flag
                    // stays true.
                    if (!fil.exists()) {//创建文件
                        isCreateSuccess = fil.createNewFile();
                    }
                    Log.e("zal", "isSuccess== " + isCreateSuccess);
                    if (isCreateSuccess) {
                        try (FileOutputStream fileOutputStream = new FileOutputStream(fil)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            fileOutputStream.flush();
                            ImageUpdateSysDb.updateSystemImageDb(nameImage, "_" + createTime + ".png");//更新手机图库
                        }
                        ApplicationContextKt.getMainContext().sendBroadcast(new Intent("com.update.sdcard.data"));//发送广播
                        //回调成功
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                if (imageSaveSuccess != null) {
                                    imageSaveSuccess.imageSaveBack(true, nameImage);
                                }
                            }
                        });
                    } else {
                        //回调到主线程
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                ShowToasts.showToast("Create File Fail");
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception is reported as failure through the boolean overload.
                    callBAckForMainThread(false);
                } finally {
                    ScreenCaptures.this.isDoSystemScreenThread = false;
                }
            }
        });
    }

    /*
     * 回调到主线程
     * */
    private void callBAckForMainThread(final boolean isSuccess) {
        // nameImage is read when the posted task runs, so the callback reports whatever name was
        // set last.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (imageSaveSuccess != null) {
                    imageSaveSuccess.imageSaveBack(isSuccess, nameImage);
                }
            }
        });
    }

    /**
     * 把当前图像转成bitmap并保存
     */
    private synchronized void doScreenScreen() {
        // Runs on the listener's thread while the frame is still open; the listener closes it
        // right after this returns, so all pixel copying must finish here.
        try {
            isDoScreen = true;
            indexImage = backImages;
            // A null image is reported as failure at once, without building a bitmap.
            if (indexImage == null) {
                ShowToasts.showToast(R.string.image_save_error);
                callBAckForMainThread(false);
                return;
            }
            int width = indexImage.getWidth();
            int height = indexImage.getHeight();
            Image.Plane[] planes = indexImage.getPlanes();//获取平面
            ByteBuffer buffer = planes[0].getBuffer();//获取buffer
            int pixelStride = planes[0].getPixelStride();//获取步距
            int rowStride = planes[0].getRowStride();
            // Rows can be wider than the image. For example, width 1080 with pixelStride 4 and
            // rowStride 4352 gives rowPadding 4352 - 4320 = 32 bytes, which is 8 extra pixels.
            int rowPadding = rowStride - pixelStride * width;
            // The bitmap is widened by the padding in pixels (1080 + 8 = 1088 in that example), so
            // copyPixelsFromBuffer consumes the rows exactly as laid out.
            bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            // Cropping back to the true width drops the padding columns.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            if (bitmap != null) {
                long createTime = System.currentTimeMillis();
                nameImage = pathImage + "_" + createTime + ".png";
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        ScreenCaptures.this.beginAnimalAndShowWindow();//显示起效了
                    }
                });
                File makeDir = new File(pathImage);
                if (!makeDir.exists()) {//创建文件夹
                    makeDir.mkdirs();
                }
                boolean isSuccess = true;
                File fil = new File(nameImage);
                if (!fil.exists()) {//创建文件
                    isSuccess = fil.createNewFile();
                }
                if (isSuccess) {
                    try (FileOutputStream fileOutputStream = new FileOutputStream(fil)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        // The broadcast is sent before the gallery update here, the reverse of the
                        // file-based path.
                        ApplicationContextKt.getMainContext().sendBroadcast(new Intent("com.update.sdcard.data"));//发送广播
                        ImageUpdateSysDb.updateSystemImageDb(nameImage, "_" + createTime + ".png");//更新手机图库
                    }
                    // Success is reported once the PNG data is written and the file closed.
                    callBAckForMainThread(true);
                } else {
                    //回调到主线程
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            ShowToasts.showToast("Create File Fial");
                        }
                    });
                    // Unlike the file-based path, a failed file creation here also reports failure
                    // to the callback.
                    callBAckForMainThread(false);
                }
            } else {
                callBAckForMainThread(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callBAckForMainThread(false);
        } finally {
            // Clearing the flag in finally means each startCapture yields at most one saved frame,
            // whether or not the save succeeded.
            CoCrop.isNeedBitamp = false;
            isDoScreen = false;
        }
    }

    /**
     * 对外提供的。可以开启截屏操作的方法
     */
    public void startCapture() {
        // Nothing is captured until the next frame reaches the listener, which requires
        // startVirtual to have run.
        CoCrop.isNeedBitamp = true;
    }

    /**
     * 销毁所有的view
     */
    public void destroyAllView() {
        if (mMediaProjection != null) {
            // Stopping the projection also ends the virtual display created from it, so no more
            // frames are delivered.
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        // The preview window keeps a receiver until it is torn down.
        if (mCaptureScreenWindow != null) {
            mCaptureScreenWindow.onDestroyAllView();
        }
        if (mediaProjectionManager != null) {
            mediaProjectionManager = null;
        }
        if (mImageReader != null) {
            // Closing the reader frees its image buffers; the object is not set up again
            // afterwards.
            mImageReader.close();
            mImageReader = null;
        }
        bitmap = null;
    }

    /**
     * 监听图片保存回调
     */
    public interface ImageSaveSuccessCallBack {
        /**
         * The string is the current nameImage, which is still null if a failure happens before any
         * name has been built.
         */
        void imageSaveBack(boolean success, String str);
    }
}
