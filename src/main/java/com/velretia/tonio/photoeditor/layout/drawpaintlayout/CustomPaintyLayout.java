/*
 * Keeps an ARGB_8888 layer bitmap the size of the view and paints on it by touch. A stroke gathers
 * into one Path from finger down to up. onDraw draws it live over the layer, and on up it is
 * committed into the layer with the colour, width and mode taken at finger down. The setters
 * affect only the next stroke. reset clears the layer, and getPaintBit exposes the layer so it can
 * be saved.
 */
package com.velretia.tonio.photoeditor.layout.drawpaintlayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent layer over the picture that the user paints on with the finger. The brush has a
 * colour and a width; the eraser has its own width and clears the layer where it passes. The
 * stroke under the finger is drawn over the layer and goes into it when the finger lifts.
 */
public class CustomPaintyLayout extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * CLEAR makes the layer's pixels fully transparent wherever the stroke passes, which is how
     * the eraser removes paint.
     */
    private final PorterDuffXfermode mClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    /** Black, the colour of the first tab, which the tab layout selects at start. */
    private int mColor = Color.BLACK;
    /**
     * Separate widths let each mode keep its own size across switches. Both start at 10.
     */
    private int mBrushWidth = 10, mEraserWidth = 10;
    private boolean mEraser;
    /**
     * The layer and its canvas are replaced together in onSizeChanged.
     */
    private Bitmap mLayer;
    private Canvas mLayerCanvas;
    private final Path mPath = new Path();

    public CustomPaintyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setWidth(int width, boolean isEraser) {
        if (isEraser) {
            mEraserWidth = width;
        } else {
            mBrushWidth = width;
        }
    }

    public void setEraser(boolean eraser) {
        mEraser = eraser;
    }

    /** Clears everything painted. */
    public void reset() {
        if (null != mLayer) {
            mLayer.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    /** The painted layer, the size of this view; null before the view has a size. */
    public Bitmap getPaintBit() {
        return mLayer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // On a resize a new layer is made and the old one is copied in at the origin, so strokes
        // are kept. On a smaller size, the parts beyond the new bounds are cut off.
        Bitmap layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mLayerCanvas = new Canvas(layer);
        if (null != mLayer) {
            mLayerCanvas.drawBitmap(mLayer, 0, 0, null);
        }
        mLayer = layer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != mLayer) {
            // An own layer, so that the eraser's stroke clears only what was painted.
            int save = canvas.saveLayer(null, null);
            canvas.drawBitmap(mLayer, 0, 0, null);
            canvas.drawPath(mPath, mPaint);
            canvas.restoreToCount(save);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before the first size means this view does not take the gesture at all.
        if (null == mLayerCanvas) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Mode, colour and width are read only here, so changing them during a stroke
                // affects the next stroke. The eraser still gets the colour, but CLEAR ignores it.
                mPaint.setXfermode(mEraser ? mClear : null);
                mPaint.setColor(mColor);
                mPaint.setStrokeWidth(mEraser ? mEraserWidth : mBrushWidth);
                mPath.reset();
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                // Commits the stroke into the layer. Resetting the path afterwards keeps onDraw
                // from drawing the same stroke a second time.
                mLayerCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
            default:
                // Other actions are consumed without a redraw.
                return true;
        }
        invalidate();
        return true;
    }
}
