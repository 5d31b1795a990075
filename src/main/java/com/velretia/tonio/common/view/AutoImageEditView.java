/*
 * Keeps three matrices: mBaseMatrix is rebuilt when the bitmap, display type or layout size
 * changes, gestures and zoomTo change only mSuppMatrix, and mDisplayMatrix is recomputed as their
 * product. Every change ends in applyMatrix, which first shifts mSuppMatrix so the picture either
 * covers the view or sits centred in it, then sets the product with setImageMatrix.
 */
package com.velretia.tonio.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that fits its picture into the view and lets the user pinch-zoom and drag it.
 * The shown matrix is the base matrix (picture fitted to the view) followed by the user's
 * matrix (zoom and pan); getScale() is the user's zoom, 1 when fitted.
 */
public class AutoImageEditView extends AppCompatImageView {

    /**
     * How the picture is placed in the view.
     */
    public enum DisplayType {
        /** Scaled to fit inside the view, centred. */
        FIT_TO_SCREEN
    }

    /**
     * Upper bound applied in onScale only; zoomTo does not clamp its target.
     */
    protected static final float MAX_SCALE = 4f;

    protected final Matrix mBaseMatrix = new Matrix();
    protected final Matrix mSuppMatrix = new Matrix();
    protected final Matrix mDisplayMatrix = new Matrix();
    protected DisplayType mDisplayType = DisplayType.FIT_TO_SCREEN;
    protected boolean mScaleEnabled = true;
    /** Whether a drag moves the zoomed picture. */
    protected boolean mScrollEnabled = true;
    protected ValueAnimator mZoomAnimator;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public AutoImageEditView(Context context) {
        this(context, null);
    }

    public AutoImageEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!mScaleEnabled) {
                    return false;
                }
                // Clamped to 1..4: at zoom 3.5 a pinch factor of 1.5 would give 5.25, so the
                // target is 4 and the posted factor is 4 / 3.5 ≈ 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                postScale(target / getScale(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging is refused at zoom 1, where the fitted picture has nothing to pan.
                if (!mScrollEnabled || getScale() <= 1f) {
                    return false;
                }
                // GestureDetector reports the previous position minus the current one, so the
                // distances are negated to make the picture follow the finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new bitmap drops the old zoom and pan before the refit.
        mSuppMatrix.reset();
        updateBaseMatrix();
    }

    public void setDisplayType(DisplayType type) {
        mDisplayType = type;
        updateBaseMatrix();
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /**
     * The user's zoom: 1 when the picture is fitted to the view.
     */
    public float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // MSCALE_X equals the zoom because only uniform scales and translations are ever posted to
        // mSuppMatrix; a rotation there would break this.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Zooms about the view's centre to the given scale over durationMs milliseconds.
     */
    public void zoomTo(final float scale, long durationMs) {
        // Cancelling the previous animation keeps two animators from posting competing factors.
        if (null != mZoomAnimator) {
            mZoomAnimator.cancel();
        }
        mZoomAnimator = ValueAnimator.ofFloat(getScale(), scale);
        mZoomAnimator.setDuration(durationMs);
        // Each frame posts the ratio of the animated value to the current zoom: going from 1 to 2,
        // a frame at 1.5 with the zoom at 1.2 posts 1.25, so the zoom lands on 1.5 whatever
        // earlier frames did.
        mZoomAnimator.addUpdateListener(animation -> postScale((float) animation.getAnimatedValue() / getScale(),
                getWidth() / 2f, getHeight() / 2f));
        mZoomAnimator.start();
    }

    /**
     * The matrix that maps the bitmap's pixels onto the view.
     */
    public Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        // A copy is returned so callers cannot change mDisplayMatrix.
        return new Matrix(mDisplayMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawable the touch is not consumed and passes to views below.
        if (null == getDrawable()) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        // While a pinch is running, drags are not fed to the gesture detector, so two fingers do
        // not also pan.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A size change refits the base matrix but keeps the user's zoom and pan.
        if (changed) {
            updateBaseMatrix();
        }
    }

    /**
     * Fits the drawable into the view (per the display type) and shows the result.
     */
    protected void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        mBaseMatrix.reset();
        float w = getWidth(), h = getHeight();
        // Before layout (size 0) or for a drawable without intrinsic size the base matrix stays
        // identity.
        if (null != drawable && w > 0 && h > 0 && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // CENTER keeps the aspect ratio: a 2000x1000 bitmap in a 1000x1000 view is scaled by
            // 0.5 and moved down 250 px.
            mBaseMatrix.setRectToRect(src, new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    protected void postScale(float factor, float px, float py) {
        mSuppMatrix.postScale(factor, factor, px, py);
        applyMatrix();
    }

    /**
     * Keeps the picture over the view (centred where it is smaller) and shows the matrix.
     */
    protected void applyMatrix() {
        Drawable drawable = getDrawable();
        if (null != drawable) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mDisplayMatrix.set(mBaseMatrix);
            mDisplayMatrix.postConcat(mSuppMatrix);
            mDisplayMatrix.mapRect(rect);
            // The correction is posted into mSuppMatrix rather than the display matrix, so it
            // persists for the next gesture.
            mSuppMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        }
        // getImageViewMatrix recomputes the product, now including the correction just posted.
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Returns the shift along one axis: a span no wider than size is centred, 200..800 in 1000
     * gives 0; a wider span with a gap at the start moves back, 100..1300 gives -100; a gap at the
     * end moves forward, -500..700 gives 300.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
