/*
 * The crop view keeps the frame in bitmap pixels. Each draw and each touch maps that frame to view
 * pixels through a fit-centre scale and a centring offset. ACTION_DOWN picks a handle (edge flags
 * or MOVE). Each move converts the finger delta to bitmap pixels and lets moveCrop clamp the frame
 * to the bitmap. With a fixed ratio, moveCrop also restores the ratio. setImageBitmap and the
 * ratio setters reset the frame through initCrop. getCroppedImage cuts the bitmap at the current
 * frame.
 */
package com.velretia.tonio.photoscreen.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted in the view under a crop frame that the user drags by its edges, its
 * corners (drawn with the corner bitmap) or its middle. The frame is kept in bitmap pixels; with
 * a fixed aspect ratio it keeps that ratio.
 */
public class CropImagefView extends View {

    /**
     * These are bit flags: a corner grab is two of them OR'd together (LEFT | TOP = 3), while MOVE
     * always stands alone.
     */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    /**
     * The frame in bitmap pixels, not view pixels.
     */
    private final RectF mCrop = new RectF();
    /**
     * Where the bitmap lands in the view; onDraw refills it each time.
     */
    private final RectF mImageRect = new RectF();
    /**
     * The grab reach around each edge in view pixels; twice this value is also the frame's
     * smallest side.
     */
    private final float mTouchSlop;
    private Bitmap mBitmap;
    private Bitmap mCornerBitmap;
    private int mGuidelines;
    private boolean mFixedAspectRatio;
    private int mAspectRatioX = 1, mAspectRatioY = 1;
    /**
     * The current grab flags; 0 means no drag is going on, which also hides the thirds in
     * guideline mode 1.
     */
    private int mHandle;
    private float mLastX, mLastY;

    public CropImagefView(Context context) {
        this(context, null);
    }

    public CropImagefView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 24 dp; at density 2 that is 48 px.
        mTouchSlop = 24 * density;
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(density);
        // Alpha 0x99 is 153/255, so the area outside the frame is dimmed with 60% black.
        mShadePaint.setColor(0x99000000);
    }

    public void setCropOverlayCornerBitmap(Bitmap bitmap) {
        mCornerBitmap = bitmap;
        invalidate();
    }

    /**
     * Shows the bitmap with the frame over all of it (or the largest centred one of the ratio).
     */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // Every new bitmap resets the frame.
        initCrop();
    }

    /**
     * 0 never shows the thirds, 1 shows them while dragging, 2 always.
     */
    public void setGuidelines(int guidelines) {
        mGuidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        mFixedAspectRatio = fixed;
        // Turning the ratio off keeps the current frame; turning it on recentres the frame at the
        // ratio.
        if (fixed) {
            initCrop();
        }
    }

    /**
     * The x:y ratio the frame keeps while the ratio is fixed.
     */
    public void setAspectRatio(int x, int y) {
        // The frame keeps a height of y/x times its width; x must not be 0 while the ratio is
        // fixed, since ratioH divides by it.
        mAspectRatioX = x;
        mAspectRatioY = y;
        if (mFixedAspectRatio) {
            initCrop();
        }
    }

    /**
     * The part of the bitmap under the frame, in bitmap pixels; null without a bitmap.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
        // The width is rounded and clamped to 1..bitmap width. With a fixed ratio, the height is
        // derived from that rounded width, so the output keeps the ratio. Example: a 177.8 × 100
        // frame at 16:9 gives w 178 and h round(100.1) = 100.
        int w = Math.max(1, Math.min(bw, Math.round(mCrop.width())));
        int h = Math.max(1, Math.min(bh, Math.round(mFixedAspectRatio ? w * ratioH() : mCrop.height())));
        // Left and top are clamped so that x + w and y + h stay within the bitmap, which
        // createBitmap requires.
        int x = Math.max(0, Math.min(bw - w, Math.round(mCrop.left)));
        int y = Math.max(0, Math.min(bh - h, Math.round(mCrop.top)));
        return Bitmap.createBitmap(mBitmap, x, y, w, h);
    }

    /** Height over width of the fixed ratio. */
    private float ratioH() {
        return (float) mAspectRatioY / mAspectRatioX;
    }

    /**
     * Example: a 200×100 bitmap at 1:1 gives h = 200 > 100, so h = 100 and w = 100, and the frame
     * is (50, 0, 150, 100). Without a fixed ratio the frame is the whole bitmap.
     */
    private void initCrop() {
        if (mBitmap == null) {
            return;
        }
        float bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
        float w = bw, h = bh;
        if (mFixedAspectRatio) {
            h = w * ratioH();
            if (h > bh) {
                h = bh;
                w = h / ratioH();
            }
        }
        // The frame is centred on the bitmap.
        mCrop.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        invalidate();
    }

    /** Bitmap pixels per view pixel is 1 / this scale. */
    private float scale() {
        // Takes the smaller axis ratio so the whole bitmap shows; a 400×400 view and a 200×100
        // bitmap give min(2, 4) = 2.
        return Math.min(getWidth() / (float) mBitmap.getWidth(), getHeight() / (float) mBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null || mBitmap.isRecycled() || getWidth() == 0) {
            return;
        }
        float s = scale();
        // Centring offsets: in that example dx = 0 and dy = (400 − 200) / 2 = 100.
        float dx = (getWidth() - mBitmap.getWidth() * s) / 2, dy = (getHeight() - mBitmap.getHeight() * s) / 2;
        mImageRect.set(dx, dy, getWidth() - dx, getHeight() - dy);
        canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
        // The frame mapped into view pixels by the same scale and offsets.
        float l = dx + mCrop.left * s, t = dy + mCrop.top * s, r = dx + mCrop.right * s, b = dy + mCrop.bottom * s;
        // Full-width bands go above and below the frame, then two side pieces fill the space
        // between t and b, so no area is darkened twice.
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, t, mShadePaint);
        canvas.drawRect(mImageRect.left, b, mImageRect.right, mImageRect.bottom, mShadePaint);
        canvas.drawRect(mImageRect.left, t, l, b, mShadePaint);
        canvas.drawRect(r, t, mImageRect.right, b, mShadePaint);
        canvas.drawRect(l, t, r, b, mLinePaint);
        // The lines split the frame into thirds; in mode 1 they show only while a handle is held.
        if (mGuidelines == 2 || (mGuidelines == 1 && mHandle != 0)) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(l + (r - l) * i / 3, t, l + (r - l) * i / 3, b, mLinePaint);
                canvas.drawLine(l, t + (b - t) * i / 3, r, t + (b - t) * i / 3, mLinePaint);
            }
        }
        if (mCornerBitmap != null && !mCornerBitmap.isRecycled()) {
            // Each corner bitmap is centred on its corner point.
            float cw = mCornerBitmap.getWidth() / 2f, ch = mCornerBitmap.getHeight() / 2f;
            canvas.drawBitmap(mCornerBitmap, l - cw, t - ch, null);
            canvas.drawBitmap(mCornerBitmap, r - cw, t - ch, null);
            canvas.drawBitmap(mCornerBitmap, l - cw, b - ch, null);
            canvas.drawBitmap(mCornerBitmap, r - cw, b - ch, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // findHandle returns 0 for a touch away from the frame. Returning false then means
                // this view gets no further events of that gesture.
                mHandle = findHandle(event.getX(), event.getY());
                mLastX = event.getX();
                mLastY = event.getY();
                return mHandle != 0;
            case MotionEvent.ACTION_MOVE:
                if (mHandle != 0) {
                    float s = scale();
                    // Deltas are divided by the scale to get bitmap pixels; a 10 px finger move at
                    // scale 2 moves the frame 5 px.
                    moveCrop((event.getX() - mLastX) / s, (event.getY() - mLastY) / s);
                    // The last point is updated even when clamping absorbed part of the move, so
                    // at an edge the frame lags the finger instead of jumping later.
                    mLastX = event.getX();
                    mLastY = event.getY();
                    invalidate();
                }
                return true;
            default:
                // UP, CANCEL and any other action end the drag; invalidate redraws so mode-1
                // guidelines disappear.
                mHandle = 0;
                invalidate();
                return true;
        }
    }

    /** Which edges (or the middle) a touch at view point x, y grabs; 0 for none. */
    private int findHandle(float x, float y) {
        float s = scale();
        float dx = (getWidth() - mBitmap.getWidth() * s) / 2, dy = (getHeight() - mBitmap.getHeight() * s) / 2;
        float l = dx + mCrop.left * s, t = dy + mCrop.top * s, r = dx + mCrop.right * s, b = dy + mCrop.bottom * s;
        // A touch outside the frame, grown by the slop on every side, grabs nothing.
        if (x < l - mTouchSlop || x > r + mTouchSlop || y < t - mTouchSlop || y > b + mTouchSlop) {
            return 0;
        }
        int handle = 0;
        // LEFT is tested before RIGHT, and TOP before BOTTOM, so on a frame smaller than twice the
        // slop the left or top edge wins.
        if (Math.abs(x - l) < mTouchSlop) handle |= LEFT;
        else if (Math.abs(x - r) < mTouchSlop) handle |= RIGHT;
        if (Math.abs(y - t) < mTouchSlop) handle |= TOP;
        else if (Math.abs(y - b) < mTouchSlop) handle |= BOTTOM;
        // A touch inside the grown frame but near no edge moves the whole frame.
        return handle == 0 ? MOVE : handle;
    }

    /** Moves the grabbed edges by dx, dy bitmap pixels, within the bitmap. */
    private void moveCrop(float dx, float dy) {
        float bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
        if (mHandle == MOVE) {
            // Each offset is clamped so the frame stays within 0..bw and 0..bh at its current
            // size.
            mCrop.offset(Math.max(-mCrop.left, Math.min(bw - mCrop.right, dx)),
                    Math.max(-mCrop.top, Math.min(bh - mCrop.bottom, dy)));
            return;
        }
        // The smallest side in bitmap pixels: with a 48 px slop at scale 2, it is 2 × 48 / 2 = 48.
        float min = 2 * mTouchSlop / scale();
        // Works on a copy, so a ratio fix that would leave the bitmap can be dropped whole.
        RectF r = new RectF(mCrop);
        // Each edge stays between the bitmap border and at least min away from the opposite edge.
        if ((mHandle & LEFT) != 0) r.left = Math.max(0, Math.min(r.right - min, r.left + dx));
        if ((mHandle & RIGHT) != 0) r.right = Math.min(bw, Math.max(r.left + min, r.right + dx));
        if ((mHandle & TOP) != 0) r.top = Math.max(0, Math.min(r.bottom - min, r.top + dy));
        if ((mHandle & BOTTOM) != 0) r.bottom = Math.min(bh, Math.max(r.top + min, r.bottom + dy));
        if (mFixedAspectRatio) {
            // A vertical edge was grabbed, so the height follows the width. For a corner, the
            // grabbed horizontal edge moves and the opposite one stays put. For a side alone, the
            // height changes equally above and below. At 3:2, a width of 150 gives a height of
            // 100.
            if ((mHandle & (LEFT | RIGHT)) != 0) {
                float h = r.width() * ratioH();
                if ((mHandle & TOP) != 0) r.top = r.bottom - h;
                else if ((mHandle & BOTTOM) != 0) r.bottom = r.top + h;
                else r.inset(0, (r.height() - h) / 2);
            } else {
                // Only a top or bottom edge was grabbed, so the width follows the height, split
                // evenly on both sides.
                float w = r.height() / ratioH();
                r.inset((r.width() - w) / 2, 0);
            }
            // If the ratio fix pushed the frame more than half a pixel outside the bitmap, the
            // whole move is dropped and mCrop stays as it was.
            if (r.left < -0.5f || r.top < -0.5f || r.right > bw + 0.5f || r.bottom > bh + 0.5f) {
                return;
            }
        }
        mCrop.set(r);
    }
}
