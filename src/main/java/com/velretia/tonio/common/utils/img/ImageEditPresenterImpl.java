/*
 * Presenter behind the editor screen: the three load requests all funnel into one sampled decode
 * on the shared executor, and saving writes a PNG, announces it by broadcast and reports back.
 * Because the view is called on the executor thread, the view must move to the UI thread before
 * touching widgets. Nothing is cancelled, so overlapping loads may answer in any order.
 */
package com.velretia.tonio.common.utils.img;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.velretia.tonio.common.listener.IEditViewBack;
import com.velretia.tonio.common.listener.IPresenterBack;
import com.velretia.tonio.common.utils.BmpUtils;
import com.velretia.tonio.common.utils.Commons;
import com.velretia.tonio.common.utils.ExecutorThreadSimple;
import com.velretia.tonio.common.utils.ScreensUtils;
import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The editor's presenter. On the shared pool it decodes the picture, sampled to the screen, and
 * saves the edited picture as a new PNG in the edited-pictures folder; it answers the editor
 * through IEditViewBack from that pool thread.
 */
public class ImageEditPresenterImpl implements IPresenterBack {

    private final IEditViewBack mEditView;

    public ImageEditPresenterImpl(IEditViewBack editView) {
        mEditView = editView;
    }

    @Override
    public void photoImageToBitmap(String path) {
        loadSampled(path);
    }

    @Override
    public void openCameraToBitamp(String path) {
        loadSampled(path);
    }

    @Override
    public void makeToBitmapForFilePath(String path) {
        loadSampled(path);
    }

    /**
     * The target size is the screen's, read at run time, not the view's; a null from BmpUtils
     * (missing or unreadable file) becomes loadBitmapFail.
     */
    private void loadSampled(final String path) {
        ExecutorThreadSimple.getExecutorThread().getExecutorService().execute(() -> {
            int[] size = ScreensUtils.getScreenWidthAndHeight();
            Bitmap bitmap = BmpUtils.getSampledBitmap(path, size[0], size[1]);
            if (null == bitmap) {
                mEditView.loadBitmapFail();
            } else {
                mEditView.loadImagePathCallBack(bitmap);
            }
        });
    }

    /**
     * Writes the bitmap, then tells the app's picture lists ("com.update.photo.images") of the new
     * file.
     */
    @Override
    public void saveIndexBitmap(final Bitmap bitmap) {
        ExecutorThreadSimple.getExecutorThread().getExecutorService().execute(() -> {
            // One timestamp names the file and, divided by 1000, gives the seconds string passed
            // back: now = 12345 gives Edit_12345.png and "12".
            long now = System.currentTimeMillis();
            // The folders must exist before the stream opens, or FileOutputStream throws and the
            // save is reported as failed.
            Commons.creatAllDir();
            File file = new File(Commons.getEditImageDir(), "Edit_" + now + ".png");
            boolean saved;
            // The stream is closed by try-with-resources before the broadcast, so receivers see a
            // complete file.
            try (OutputStream out = new FileOutputStream(file)) {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                saved = false;
            }
            if (saved) {
                Context context = ApplicationContextKt.getMainContext();
                Intent intent = new Intent("com.update.photo.images");
                // setPackage limits delivery to receivers inside this app.
                intent.setPackage(context.getPackageName());
                intent.putExtra("imagePath", file.getAbsolutePath());
                context.sendBroadcast(intent);
            } else {
                // A partly written file is deleted, yet its path is still passed back together
                // with saved = false.
                file.delete();
            }
            mEditView.saveBitmapBack(saved, file.getAbsolutePath(), String.valueOf(now / 1000));
        });
    }
}
