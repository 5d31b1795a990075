/*
 * Supplies ViewPager pages for a list of pictures. Each page is a zooming ImageView: its bitmap is
 * decoded near screen size on the shared executor, then set on the main thread through post. Pages
 * that are built and not yet destroyed are kept by position in mViews, which getBitmapForImageView
 * reads. Because getItemPosition always answers POSITION_NONE, notifyDataSetChanged throws every
 * page away and rebuilds it from mList.
 */
package com.velretia.tonio.photoeditor.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.velretia.tonio.common.utils.BmpUtils;
import com.velretia.tonio.common.utils.ExecutorThreadSimple;
import com.velretia.tonio.common.utils.ScreensUtils;
import com.velretia.tonio.photoscreen.beans.screencapture.ImageCaptureEntity;

import java.util.List;

/**
 * The viewer's pages: one picture each, decoded off the main thread, pinch to zoom (a double tap resets), a tap reported with
 * the page's position.
 */
public class VPAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<ImageCaptureEntity> mList;
    /**
     * Holds the live pages by position; instantiateItem fills it and destroyItem empties it.
     */
    private final SparseArray<ImageView> mViews = new SparseArray<>();
    /**
     * This may be null, and taps are then ignored.
     */
    private OnItemClickListener mListener;

    public VPAdapter(List<ImageCaptureEntity> list) {
        mList = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * The bitmap the page at this position shows; null when it is not built or shows none.
     */
    public Bitmap getBitmapForImageView(int position) {
        ImageView view = mViews.get(position);
        Drawable drawable = view == null ? null : view.getDrawable();
        // This is also null while the decode is still running, because the page has no drawable
        // until the posted setImageBitmap runs.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so the test is identity.
        return view == object;
    }

    /**
     * Rebuilds every page after a change, so a removed picture's page goes.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ZoomImageView view = new ZoomImageView(container.getContext(), position);
        // The path is read now, on the calling thread, so the decode uses this position's picture
        // even if mList changes before the task runs.
        final String path = mList.get(position).imagePath;
        ExecutorThreadSimple.getExecutorThread().getExecutorService().execute(() -> {
            int[] size = ScreensUtils.getScreenWidthAndHeight();
            // The bitmap is sampled down toward the screen's width and height to bound memory; the
            // decode happens here because decoding on the main thread would stall paging.
            Bitmap bitmap = BmpUtils.getSampledBitmap(path, size[0], size[1]);
            // post moves the bitmap to the main thread, where view changes must happen.
            view.post(() -> view.setImageBitmap(bitmap));
        });
        container.addView(view);
        // This overwrites any earlier view stored for the same position.
        mViews.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // The entry is removed only if the map still holds this exact view, so a newer page built
        // for the same position after a data change is kept.
        if (mViews.get(position) == object) {
            mViews.remove(position);
        }
    }

    private class ZoomImageView extends ImageView {

        private final GestureDetector mTaps;
        private final ScaleGestureDetector mPinch;

        /**
         * position is fixed when the page is built; every page is rebuilt after a change, so it
         * stays in step with mList.
         */
        ZoomImageView(Context context, final int position) {
            super(context);
            setScaleType(ScaleType.FIT_CENTER);
            mTaps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (mListener != null) {
                        mListener.onItemClick(position);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    zoom(1f);
                    return true;
                }
            });
            mPinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The new scale is the current one times the pinch factor, clamped to 1..4. At
                    // 3.5, a factor of 1.5 gives 5.25, which is held at 4, and any shrink below 1
                    // stops at 1.
                    zoom(Math.max(1f, Math.min(4f, getScaleX() * detector.getScaleFactor())));
                    return true;
                }
            });
        }

        /**
         * This scales the whole view with setScaleX and setScaleY, not the image matrix, so
         * getScaleX always reads back the current zoom.
         */
        private void zoom(float scale) {
            setScaleX(scale);
            setScaleY(scale);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event, and returning true keeps the rest of the gesture
            // coming to this view.
            mPinch.onTouchEvent(event);
            mTaps.onTouchEvent(event);
            return true;
        }
    }
}
