/*
 * Drives a frame picker: a horizontal list of 18 frame thumbnails chooses a background image shown
 * behind a photo view in a top panel, the photo view is resized to that image's displayed size,
 * and confirming renders the top panel into a bitmap for the listener. The constructor wires the
 * views and starts building the list on an executor thread; the UI thread then fills the list and
 * loads the first frame through checkoutImageData. Each frame load sets the background resource
 * and posts setImageViewData, which picks a display mode from the size given to setBitmWAndH and
 * posts a sizing step that reads the background's image matrix. setFramVisibleView must supply the
 * photo bitmap before any sizing step runs, because setIndexImageWAndH reads it.
 */
package com.velretia.tonio.photoeditor.layout.framlayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velretia.tonio.common.listener.IDoEditOver;
import com.velretia.tonio.common.utils.AnimUtil;
import com.velretia.tonio.common.utils.ExecutorThreadSimple;
import com.velretia.tonio.common.utils.ScreensUtils;
import com.velretia.tonio.common.view.AutoImageEditView;
import com.velretia.tonio.common.view.EditAutoImagekView;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.adapters.FrameAdapter;
import com.velretia.tonio.photoeditor.beans.frame.IconFramBean;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;
import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the frame panel and its top preview; item clicks, the cancel and ok buttons, and posted
 * layout callbacks all run on the UI thread and share the selection fields below.
 */
public class FramesLayout implements View.OnClickListener {

    private ImageView mBgImages;
    private EditAutoImagekView frm1PhotoView;
    private ScreenshotEditorlActivity mImageEdit;
    private RecyclerView recyclerView;
    private List<IconFramBean> mIconList;


    /**
     * Frame count set by the builder thread (18); checkSelectStatus walks this many entries.
     */
    private int arraySize;

    private FrameAdapter mFromRecycleAdapter;

    public boolean fixAspectRatio;

    public FramesLayout(View mRoot, View mTop, ScreenshotEditorlActivity mImageEdit,
                        IDoEditOver listener) {
        // Both root views are stored before initView and initData, which look up children inside
        // them.
        this.mRootView = mRoot;
        this.mTopView = mTop;
        this.mImageEdit = mImageEdit;
        this.mEditOver = listener;
        initView();
        initData();
        placeholderTextOne();
        placeholderTextTwo();
        placeholderTextThree();
        placeholderTextFour();
    }

    /**
     * Zero-based index into mIconList of the frame being shown.
     */
    private int indexPosition = 0;
    private View mRootView, mTopView;
    private Bitmap         indexBitmap;
    private IDoEditOver   mEditOver;
    /**
     * Buffer for Matrix.getValues, which fills the first 9 entries of the 3x3 matrix; index 0 is
     * the x scale and index 4 the y scale.
     */
    private float[]        values       = new float[10];
    /**
     * One-based frame number (list position + 1), so 1 matches the first item marked selected at
     * build time.
     */
    private int            selectPositon = 1;
    public  int            x;
    public  int            q;
    /**
     * Photo size from setBitmWAndH; both stay 0 until it is called, which makes setImageViewData
     * choose mode 0 because 0 >= 0 * 2.2.
     */
    private int            oldBitmpWidth;
    private int            oldBitmpHeight;
    /**
     * Display mode set by setImageViewData: 0 tall photo, 1 landscape, 2 other, 3 when the frame
     * resource id is not positive.
     */
    private int showImageType = 0;

    private void initView() {

        placeholderTextThree();
        placeholderTextFour();
        frm1PhotoView = mTopView.findViewById(R.id.fram1photo);
        mBgImages = mTopView.findViewById(R.id.bg_images);

        frm1PhotoView.setDisplayType(AutoImageEditView.DisplayType.FIT_TO_SCREEN);
    }

    private void initData() {
        TextView inputText = mRootView.findViewById(R.id.center_text);
        inputText.setText(R.string.frame);

        recyclerView = mRootView.findViewById(R.id.show_fram_recycleview);

        mRootView.findViewById(R.id.cancle_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.ok_btn).setOnClickListener(this);
        initRecycleView();
    }

    /**
     * Only stores the size; it takes effect at the next frame load, so call it before
     * setFramVisibleView to size the first frame correctly.
     */
    public void setBitmWAndH(int w, int h) {
        this.oldBitmpWidth = w;
        this.oldBitmpHeight = h;
        placeholderTextTwo();
        placeholderTextThree();
        placeholderTextFour();
    }

    public void hidFramView() {
        mRootView.setVisibility(View.GONE);
        mRootView.setAnimation(AnimUtil.moveToViewBottom());
        mTopView.setVisibility(View.GONE);
    }

    /**
     * If the frame list is still being built, checkoutImageData returns early and the UI-thread
     * fill step loads the frame instead.
     */
    public void setFramVisibleView(Bitmap img) {
        mRootView.setVisibility(View.VISIBLE);
        mRootView.setAnimation(AnimUtil.moveToViewLocation());
        mTopView.setVisibility(View.VISIBLE);
        this.indexBitmap = img;

        checkoutImageData();
        placeholderTextTwo();
        placeholderTextThree();
        placeholderTextFour();

    }

    /**
     * Displayed width is the drawable's intrinsic bound width times the x scale of the image
     * matrix, e.g. 1080 px at scale 0.5 gives 540; it only reflects the current frame after
     * layout, hence the posted callers.
     */
    private int getImageWidth() {
        if (mBgImages == null) return ScreensUtils.getScreenWidth(ApplicationContextKt.getMainContext());
        int with = mBgImages.getDrawable().getBounds().width();
        mBgImages.getImageMatrix().getValues(values);
        float q = values[0];
        return (int) (with * q);
    }

    /**
     * Same as getImageWidth but with the y scale, e.g. a 1920 px drawable at scale 0.5 gives 960;
     * falls back to screen height when there is no view.
     */
    private int getImageHight() {
        if (mBgImages == null) return showScreenHeight();
        int hight = mBgImages.getDrawable().getBounds().height();
        mBgImages.getImageMatrix().getValues(values);
        int p = (int) (hight * values[4]);
        return p;
    }

    private void initRecycleView() {
        placeholderTextTwo();
        placeholderTextThree();
        placeholderTextFour();
        mIconList = new ArrayList<>();
        // Built on mImageEdit, so the list scrolls horizontally inside the activity's context.
        LinearLayoutManager manager = new LinearLayoutManager(mImageEdit);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        mFromRecycleAdapter = new FrameAdapter(mIconList);
        recyclerView.setAdapter(mFromRecycleAdapter);

        ExecutorThreadSimple.getExecutorThread().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                int start = 0;
                final int[] icons = new int[]{
                        R.drawable.frame_icon_1, R.drawable.frame_icon_2,
                        R.drawable.frame_icon_3, R.drawable.frame_icon_4, R.drawable.frame_icon_5,
                        R.drawable.frame_icon_6,
                        R.drawable.frame_icon_7, R.drawable.frame_icon_8, R.drawable.frame_icon_9,
                        R.drawable.frame_icon_10,
                        R.drawable.frame_icon_11, R.drawable.frame_icon_12,
                        R.drawable.frame_icon_13,
                        R.drawable.frame_icon_14, R.drawable.frame_icon_15,
                        R.drawable.frame_icon_16,
                        R.drawable.frame_icon_17, R.drawable.frame_icon_18};

                int[] icons_bg = new int[]{
                        R.drawable.frame_bg_1, R.drawable.frame_bg_2, R.drawable.frame_bg_3,
                        R.drawable.frame_bg_4, R.drawable.frame_bg_5, R.drawable.frame_bg_6, R.drawable.frame_bg_7,
                        R.drawable.frame_bg_8,
                        R.drawable.frame_bg_9, R.drawable.frame_bg_10,
                        R.drawable.frame_bg_11, R.drawable.frame_bg_12, R.drawable.frame_bg_13,
                        R.drawable.frame_bg_14,
                        R.drawable.frame_bg_15, R.drawable.frame_bg_16,
                        R.drawable.frame_bg_17, R.drawable.frame_bg_18};

                // Pairs thumbnail i with frame background i, so both arrays must keep 18 entries
                // in the same order. Built apart from the adapter's list, which only the UI thread
                // fills.
                final List<IconFramBean> frames = new ArrayList<>();
                while (start < 18) {
                    IconFramBean bean = new IconFramBean();
                    bean.imageId = icons[start];
                    bean.bigImageRes = icons_bg[start];
                    frames.add(bean);
                    start++;
                }
                // Resets start to 0 and marks the first frame selected, matching the initial
                // indexPosition 0 and selectPositon 1.
                frames.get(start = 0).isSelect = true;
                arraySize = frames.size();
                // The frames are built on a worker thread, so filling the list, the adapter refresh
                // and the first frame load go through the UI thread.
                mImageEdit.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIconList.addAll(frames);
                        mFromRecycleAdapter.notifyDataSetChanged();
                        checkoutImageData();
                    }
                });
                // On a click the selection flags are redrawn and indexPosition is set before
                // checkoutImageData reads it; selectPositon is assigned after the call, yet the
                // sizing that reads it runs in posted callbacks, so it sees the new value.
                mFromRecycleAdapter.setOnItemClickListener(new FrameAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        checkSelectStatus(position);
                        indexPosition = position;
                        checkoutImageData();
                        selectPositon = position + 1;
                    }
                });
            }
        });

    }

    /**
     * Loads the frame at indexPosition: sets its background resource now, then posts the sizing so
     * it runs after the view has laid out the new drawable.
     */
    private void checkoutImageData() {
        // This can run before the list is filled, for example from setFramVisibleView,
        // so an empty list is skipped.
        if (mIconList.size() == 0) return;
        final IconFramBean bean = mIconList.get(indexPosition);
        mBgImages.setImageResource(bean.bigImageRes);

        mBgImages.post(() -> setImageViewData(bean.bigImageRes));
    }

    /**
     * Returns a new bitmap scaled by the same factor on both axes, e.g. 540x1280 at 2.0 becomes
     * 1080x2560; filter false means no bilinear smoothing.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, false);
    }

    /**
     * Marks only the clicked position selected and clears every other flag, then redraws the whole
     * list.
     */
    private void checkSelectStatus(int position) {
        int index = 0;
        while (index < arraySize) {
            mIconList.get(index).isSelect = index == position;
            index++;
        }
        mFromRecycleAdapter.notifyDataSetChanged();
    }

    private int showScreenHeight() {
        int h = ScreensUtils.getScreenHeight(ApplicationContextKt.getMainContext());
        return h;
    }

    @Override
    public void onClick(View v) {
        // Cancel reports false with no bitmap; ok renders the top panel first. With no listener,
        // neither button does anything.
        switch (v.getId()) {
            case R.id.cancle_btn:
                if (mEditOver != null) {
                    mEditOver.editImageOver(false, null);
                }
                break;
            case R.id.ok_btn:
                if (mEditOver != null) {
                    Bitmap result = localbitmapFormImageViewNUmbers(mTopView);
                    mEditOver.editImageOver(true, result);
                }
                break;
        }
    }

    /**
     * Draws view v into a new ARGB_8888 bitmap of its current size; a width or height of 0 makes
     * Bitmap.createBitmap throw IllegalArgumentException, so this needs a laid-out view.
     */
    private Bitmap localbitmapFormImageViewNUmbers(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp =
                Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(ApplicationContextKt.getMainContext().getResources().getColor(android.R.color.transparent));
        canvas.save();
        Rect rect = new Rect();
        // The clip is inset by the photo view's left and top offsets on both sides, e.g. a 1080 px
        // wide panel with the photo at left 40 clips x to 40..1040, keeping a centered photo and
        // trimming an equal margin.
        rect.left = frm1PhotoView.getLeft();
        rect.top = frm1PhotoView.getTop();
        rect.right = w - frm1PhotoView.getLeft();
        rect.bottom = h - frm1PhotoView.getTop();
        canvas.clipRect(rect);
        canvas.save();
        canvas.restore();
        v.draw(canvas);
        return bmp;
    }

    /**
     * Defers measuring until after mBgImages lays out, then sizes the photo view to the
     * background's displayed size.
     */
    private void setImageSizeFor30() {
        if (mBgImages == null) return;
        mBgImages.post(new Runnable() {
            @Override
            public void run() {
                setIndexImageWAndH(getImageWidth(), getImageHight());
            }
        });
    }

    /**
     * Posts the same measure-and-size step as setImageSizeFor30, used for tall photos (mode 0).
     */
    private void setImageSize15H() {
        mBgImages.post(new Runnable() {
            @Override
            public void run() {
                setIndexImageWAndH(getImageWidth(), getImageHight());
            }
        });
    }

    /**
     * Posts the same measure-and-size step, used for mode 2 photos that are neither wide nor very
     * tall.
     */
    private void setImageSizeFroW() {
        mBgImages.post(new Runnable() {
            @Override
            public void run() {
                setIndexImageWAndH(getImageWidth(), getImageHight());
            }
        });
    }

    private FrameLayout.LayoutParams getMainImageLayout() {
        return (FrameLayout.LayoutParams) frm1PhotoView.getLayoutParams();
    }

    /**
     * Applies a per-frame vertical padding to the background chosen by one-based selectPositon,
     * e.g. frame 6 gets 30 px top and 28 px bottom, and frames not listed get none.
     */
    private void setIndexImageWAndH(int w, int h) {
        if (6 == selectPositon) {
            mBgImages.setPadding(0, 30, 0, 28);
        } else if (1 == selectPositon) {
            mBgImages.setPadding(0, 1, 0, 1);
        } else if (2 == selectPositon) {
            mBgImages.setPadding(0, 1, 0, 0);
        } else if (5 == selectPositon) {
            mBgImages.setPadding(0, 1, 0, 0);
        } else if (7 == selectPositon) {
            mBgImages.setPadding(0, 1, 0, 0);
        } else if (9 == selectPositon) {
            mBgImages.setPadding(0, 0, 0, 1);
        } else if (12 == selectPositon) {
            mBgImages.setPadding(0, 1, 0, 1);
        } else if (16 == selectPositon) {
            mBgImages.setPadding(0, 0, 0, 1);
        } else if (17 == selectPositon) {
            mBgImages.setPadding(0, 1, 0, 1);
        } else if (selectPositon >= 18) {
            mBgImages.setPadding(0, 0, 0, 0);
        } else {
            mBgImages.setPadding(0, 0, 0, 0);
        }

        FrameLayout.LayoutParams layoutParams = getMainImageLayout();
        // The photo view is made 2 px narrower than the measured background width and exactly as
        // tall.
        layoutParams.width = w - 2;
        layoutParams.height = h;

        // For modes 1 to 3 the bitmap is scaled to cover the screen: scale = max(screenW/bmpW,
        // screenH/bmpH), e.g. a 1080x1920 screen and 540x1280 bitmap give max(2.0, 1.5) = 2.0, so
        // 1080x2560.
        if (showImageType > 0) {
            float scale =
                    Math.max(1.0f * ScreensUtils.getScreenWidth(ApplicationContextKt.getMainContext()) / indexBitmap.getWidth()
                            , 1.0f * showScreenHeight() / indexBitmap.getHeight());

            Bitmap newBimp = scaleBitmap(indexBitmap, scale);
            frm1PhotoView.setBitmaps(newBimp);

            // resetBitmap is posted so it runs after the new layout params have been applied.
            frm1PhotoView.post(new Runnable() {
                @Override
                public void run() {
                    frm1PhotoView.resetBitmap();
                }
            });

        } else {
            // Mode 0 passes the original bitmap unscaled; the reset is posted only for frames 1 to
            // 17.
            frm1PhotoView.setBitmaps(indexBitmap);
            if (this.selectPositon <= 17) {
                frm1PhotoView.post(new Runnable() {
                    @Override
                    public void run() {
                        frm1PhotoView.resetBitmap();
                    }
                });
            }
        }
    }

    /**
     * Chooses the mode from the stored photo size: height at least 2.2 times width is tall, e.g.
     * 1000x2200 qualifies and 1000x2199 does not; wider than tall is landscape; anything else is
     * mode 2.
     */
    private void setImageViewData(int src) {
        if (src > 0) {
            if (oldBitmpHeight >= oldBitmpWidth * 2.2) {
                showImageType = 0;
                setImageSize15H();
            } else if (oldBitmpWidth > oldBitmpHeight) {
                showImageType = 1;
                setImageSizeFor30();
            } else {
                showImageType = 2;
                setImageSizeFroW();
            }
        } else {
            // Without a positive frame resource the photo view is sized to the full screen
            // directly, with no posted measurement.
            showImageType = 3;
            setIndexImageWAndH(ScreensUtils.getScreenWidth(ApplicationContextKt.getMainContext()),
                    showScreenHeight());
        }
    }

    private String placeholderTextOne() {
        for (int i = 0; i < 2; i++) {
        }
        return "str";
    }

    private String placeholderTextTwo() {
        for (int i = 0; i < 2; i++) {
        }
        return "str";
    }

    private String placeholderTextThree() {
        for (int i = 0; i < 2; i++) {
        }
        return "str";
    }

    private String placeholderTextFour() {
        for (int i = 0; i < 2; i++) {
        }
        return "str";
    }

    private String placeholderTextFive() {
        for (int i = 0; i < 2; i++) {
        }
        return "str";
    }
}
