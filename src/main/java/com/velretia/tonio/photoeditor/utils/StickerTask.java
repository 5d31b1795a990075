/*
 * Runs in the three steps that AsyncTask orders. First, onPreExecute fills mViewToBitmap from the
 * activity's image view on the main thread. Then doInBackground draws on a copy of the input
 * through the subclass's handleImage. Last, onPostExecute hands that copy to onPostResult. The
 * matrix is the only state shared between the threads, and the input bitmap itself is never drawn
 * on.
 */
package com.velretia.tonio.photoeditor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;

import java.lang.ref.WeakReference;

/**
 * Draws an edit layer into the editor's picture off the main thread: execute(bitmap) copies the
 * picture, hands handleImage a canvas on the copy with the matrix that takes the editor's view
 * coordinates onto the picture's, and gives the copy to onPostResult on the main thread.
 */
public abstract class StickerTask extends AsyncTask<Bitmap, Void, Bitmap> {

    /**
     * Held weakly so a running task does not keep a finished activity in memory; if the activity
     * is already gone in onPreExecute, the matrix stays the identity it was created as.
     */
    private final WeakReference<ScreenshotEditorlActivity> mContext;
    private final Matrix mViewToBitmap = new Matrix();

    public StickerTask(ScreenshotEditorlActivity activity) {
        mContext = new WeakReference<>(activity);
    }

    /** Draws the layer; m maps view coordinates onto the picture. */
    public abstract void handleImage(Canvas canvas, Matrix m);

    /** Receives the drawn copy (null when there was no picture) on the main thread. */
    public abstract void onPostResult(Bitmap result);

    @Override
    protected void onPreExecute() {
        ScreenshotEditorlActivity activity = mContext.get();
        // When the view matrix cannot be inverted, invert leaves its argument untouched, so
        // handleImage then gets the identity matrix.
        if (null != activity) {
            // Read on the main thread: the inverse of the matrix that shows the picture.
            activity.mMyImageViewForEdit.getImageViewMatrix().invert(mViewToBitmap);
        }
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        // With no argument or a null picture nothing is drawn, and onPostResult receives null.
        if (bitmaps.length == 0 || null == bitmaps[0]) {
            return null;
        }
        // copy(..., true) gives a mutable bitmap, which a Canvas needs; the caller's bitmap keeps
        // its pixels.
        Bitmap result = bitmaps[0].copy(Bitmap.Config.ARGB_8888, true);
        handleImage(new Canvas(result), mViewToBitmap);
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onPostResult(result);
    }
}
