/*
 * Holds one bitmap and an angle; onDraw rebuilds the matrix from the current view size on every
 * draw, so the turned picture always fits, while getSaveBitmap makes a full-size rotated copy that
 * ignores the view's scale. After recycleAllBitmap, drawing and saving are both skipped.
 */
package com.velretia.tonio.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a bitmap turned by a whole-degree angle, fitted and centred in the view.
 */
public class RotatedView extends View {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private Bitmap mBitmap;
    /**
     * Degrees, taken as given; nothing limits them to 0..359.
     */
    private int mRotation;

    public RotatedView(Context context) {
        super(context);
    }

    public RotatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the bitmap unturned.
     */
    public void addRotateBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mRotation = 0;
        invalidate();
    }

    public void setDoodleRotation(int degrees) {
        mRotation = degrees;
        invalidate();
    }

    public int getDoodleRotation() {
        return mRotation;
    }

    /**
     * A new bitmap of the shown one turned by the current angle; null when there is none.
     */
    public Bitmap getSaveBitmap() {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(mRotation);
        // The rotation matrix makes createBitmap size the result to the turned bounds, so a
        // 400x200 bitmap at 90 degrees gives 200x400; true turns on filtering.
        return Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
    }

    public void recycleAllBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBitmap.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int w = mBitmap.getWidth(), h = mBitmap.getHeight();
        double rad = Math.toRadians(mRotation);
        double cos = Math.abs(Math.cos(rad)), sin = Math.abs(Math.sin(rad));
        // fit the turned picture's bounds into the view
        float scale = (float) Math.min(getWidth() / (w * cos + h * sin), getHeight() / (w * sin + h * cos));
        // Order matters: move the centre to the origin, rotate and scale about it, then move it to
        // the view's centre.
        mMatrix.setTranslate(-w / 2f, -h / 2f);
        mMatrix.postRotate(mRotation);
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
    }
}
