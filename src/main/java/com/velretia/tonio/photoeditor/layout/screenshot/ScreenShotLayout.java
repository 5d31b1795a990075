/*
 * Runs the sticker picker panel in the screenshot editor: tapping a grid cell loads the matching
 * asset bitmap into a StickerkView, and the seek bar callbacks pass through to IStickerSeekbar.
 * initData collects icon resource ids on a background executor and then builds the grids, pager
 * adapter and tabs on the UI thread, so the pages show up only after that hand-off has run.
 * checkStickerVisible has to store the main bitmap before OK is pressed, because saving copies
 * that bitmap and draws each placed sticker onto it on a worker thread, mapping every sticker
 * through the inverse of the editor image view's matrix. The worker then posts back to the UI
 * thread, which closes the dialog, clears the stickers and reports the result to IDoEditOver.
 */
package com.velretia.tonio.photoeditor.layout.screenshot;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velretia.tonio.common.bean.sticker.StickerItem;
import com.velretia.tonio.common.listener.IDoEditOver;
import com.velretia.tonio.common.listener.IStickerBack;
import com.velretia.tonio.common.listener.IStickerSeekbar;
import com.velretia.tonio.common.utils.AnimUtil;
import com.velretia.tonio.common.utils.ExecutorThreadSimple;
import com.velretia.tonio.common.utils.sticker.StickerMatrixThree;
import com.velretia.tonio.common.view.StickerkView;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.adapters.EditPagerAdapter;
import com.velretia.tonio.photoeditor.adapters.StickerAdapter;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;
import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;
import com.velretia.tonio.photoeditor.utils.StickerIconUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Bottom panel for picking stickers in the screenshot editor; it fills six pages of sticker grids
 * and, on OK, draws the placed stickers onto the main bitmap.
 */
public class ScreenShotLayout implements View.OnClickListener, IStickerBack {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Holds the placed stickers: its bank is read while saving, and the view is cleared on both OK
     * and Cancel.
     */
    private StickerkView mStickerView;
    private View mRootView;
    private List<View> viewPagerList;
    private int totalPage = 6;
    private ScreenshotEditorlActivity activity;
    private IDoEditOver mIDoEditOver;
    private IStickerSeekbar mIStickerSeekbar;
    private Bitmap indexBitmap;
    private static final int TRANS_ALPHA = 255;//透明度
    private StickerIconUtils mIconUtils;
    /**
     * Each initData run replaces these with new lists on the executor thread, and they are read
     * afterwards in the posted UI runnable.
     */
    private List<Integer> firstList, secondList, threedList, forList, fiveList, sixList;//6个图层显示
    /**
     * Written by the save worker and read by the UI runnable that the worker posts once drawing is
     * done.
     */
    private Bitmap resultBit;
    private Matrix touchMatrix;
    private Dialog dialog;
    private  SeekBar mSeekbar;
    /**
     * Set only by checkStickerVisible; saving draws on a copy of it, so this bitmap itself is
     * never drawn on.
     */
    private Bitmap indexMainBitmap;
    private Bitmap indexShowBitmaps;
    /**
     * Tab icons in page order; getTabView indexes into this array, and its length sets how many
     * tabs are created.
     */
    private int[] titleicon = {R.drawable.draw_3_one, R.drawable.draw_3_two, R.drawable.draw_3_three, R.drawable.draw_3_four,
            R.drawable.draw_3_five, R.drawable.draw_3_six};
    private int indexPosition = 0;
    /**
     * Obtained lazily by either initData or applyStickers, whichever runs first; both post their
     * work to its executor service.
     */
    private ExecutorThreadSimple mExecutor;
    public int x;
    public int q;
    private float[] values = new float[10];
    private int arraySize;
    public boolean fixAspectRatio;
    private int selectPositon = 1;

    /**
     * The grids are built asynchronously, so the pager stays empty until the UI runnable posted by
     * initData has run.
     */
    public ScreenShotLayout(View rootView, StickerkView stickerkView, ScreenshotEditorlActivity activity
            , IDoEditOver iDoEditOver, IStickerSeekbar iStickerSeekbar) {
        this.mRootView = rootView;
        this.mStickerView = stickerkView;
        this.activity = activity;
        this.mIDoEditOver = iDoEditOver;
        this.mIStickerSeekbar = iStickerSeekbar;
        // initView must run first, because initData reads mTabLayout and mViewPager.
        initView();
        initData();
    }
    public void setStickerGoneView() {
        mRootView.setVisibility(View.GONE);
        // The panel slides down out of view and the sticker layer is hidden along with it.
        mRootView.setAnimation(AnimUtil.moveToViewBottom());
        mStickerView.setVisibility(View.GONE);
    }
    //设置状态
    public void checkStickerVisible(Bitmap bitmapShow) {
        mRootView.setVisibility(View.VISIBLE);
        mRootView.setAnimation(AnimUtil.moveToViewLocation());
        mStickerView.setVisibility(View.VISIBLE);
        // applyStickers draws onto this bitmap, so this method has to run before OK is pressed.
        indexMainBitmap = bitmapShow;
        // Registers this object as the sticker view's IStickerBack, so selection and visibility
        // changes come back through stickerViewCallBack and stickerViewGoneOrVisible.
        mStickerView.setSelectStickStatus(this);
    }

    /**
     * Looks up the tab layout and pager that initData fills, and sends both buttons to onClick.
     */
    private void initView() {
        mTabLayout = mRootView.findViewById(R.id.sticker_main_tab);
        mViewPager = mRootView.findViewById(R.id.sticker_main_viewpager);
        TextView mCenterTitle = mRootView.findViewById(R.id.center_text);
        mCenterTitle.setText(R.string.stickers);
        mRootView.findViewById(R.id.cancle_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    /**
     * On a repeat call the page list is emptied before new grids are added, so the pager never
     * gets more than totalPage pages.
     */
    private void initData() {
        if (null == viewPagerList) {
            viewPagerList = new ArrayList<>();
        } else {
            viewPagerList.clear();
        }
        if (null == mExecutor) {
            mExecutor = ExecutorThreadSimple.getExecutorThread();
        }
        // The icon lists are filled on the executor thread, and the views are built afterwards on
        // the UI thread, where they have to be created.
        mExecutor.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // New lists on every run, filled in page order from the six resource arrays of
                // StickerIconUtils.
                firstList = new ArrayList<>();
                secondList = new ArrayList<>();
                threedList = new ArrayList<>();
                forList = new ArrayList<>();
                fiveList = new ArrayList<>();
                sixList = new ArrayList<>();
                if (null == mIconUtils) {
                    mIconUtils = StickerIconUtils.getStickerIconUtilsInstance();
                }
                int[] iconRes1 = mIconUtils.firstIconResource;
                for (int i : iconRes1) {
                    firstList.add(i);
                }
                int[] iconRes2 = mIconUtils.secondIconResource;
                for (int i : iconRes2) {
                    secondList.add(i);
                }
                int[] iconRes3 = mIconUtils.threeIconResource;
                for (int i : iconRes3) {
                    threedList.add(i);
                }
                int[] iconRes4 = mIconUtils.forIconResource;
                for (int i : iconRes4) {
                    forList.add(i);
                }
                int[] iconRes5 = mIconUtils.fiveIconResource;
                for (int i : iconRes5) {
                    fiveList.add(i);
                }
                int[] iconRes6 = mIconUtils.sixIconResource;
                for (int i : iconRes6) {
                    sixList.add(i);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // totalPage, titleicon and the six lists have to stay the same length; a
                        // page index with no matching branch would get a grid with no adapter.
                        for (int i = 0; i < totalPage; i++) {
                            // Each page is a new GridView inflated from item_edit_cvsticker, with
                            // its own StickerAdapter over one icon list.
                            GridView mGridView = (GridView) View.inflate(activity, R.layout.item_edit_cvsticker, null);
                            if (0 == i) {
                                mGridView.setAdapter(new StickerAdapter(activity, firstList));
                            } else if (1 == i) {
                                mGridView.setAdapter(new StickerAdapter(activity, secondList));
                            } else if (2 == i) {
                                mGridView.setAdapter(new StickerAdapter(activity, threedList));
                            } else if (3 == i) {
                                mGridView.setAdapter(new StickerAdapter(activity, forList));
                            } else if (4 == i) {
                                mGridView.setAdapter(new StickerAdapter(activity, fiveList));
                            } else if (5 == i) {
                                mGridView.setAdapter(new StickerAdapter(activity, sixList));
                            }
                            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    int currPagerPosition = mViewPager.getCurrentItem();
                                    // The cell position is read together with the pager's current
                                    // page to find the asset folder.
                                    addSelectedStickerItem(currPagerPosition, position);
                                }
                            });
                            viewPagerList.add(mGridView);
                        }
                        // The tabs are added only once, so running initData again does not add
                        // duplicate tabs.
                        if (mTabLayout.getTabCount() == 0) {
                            for (int i = 0; i < titleicon.length; i++) {
                                TabLayout.Tab tab = mTabLayout.newTab();
                                tab.setCustomView(getTabView(i));
                                // The listener goes on the tab's parent view, so a tap changes the
                                // pager page, and onPageSelected then selects the tab.
                                View view = ((View) tab.getCustomView().getParent());
                                // Stores the tab index as the tag so that one click handler can
                                // tell which tab was tapped.
                                view.setTag(i);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int i1 = (int) v.getTag();
                                        // Tabs and pages are created in the same order, so the
                                        // tab's position is also its page index.
                                        int position = mTabLayout.getTabAt(i1).getPosition();
                                        // Nothing happens when the tapped tab already shows the
                                        // current page.
                                        if (position != mViewPager.getCurrentItem()) {
                                            mViewPager.setCurrentItem(position);
                                        }
                                    }
                                });
                                mTabLayout.addTab(tab);
                            }
                        }


                        //viewPagerList的每个条目都是一个GridView
                        mViewPager.setAdapter(new EditPagerAdapter(viewPagerList));
                        mViewPager.addOnPageChangeListener(onViePager);
                        // ViewPager treats any limit below 1 as 1, so neighbouring pages are still
                        // kept.
                        mViewPager.setOffscreenPageLimit(0);//缓存个数一般情况是1个
                        // The panel opens on the second page, not the first.
                        mViewPager.setCurrentItem(1);
                    }
                });
            }
        });
    }
    /**
     * Only onPageSelected does anything; the scroll callbacks are left empty.
     */
    private ViewPager.OnPageChangeListener onViePager = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }


        @Override
        public void onPageSelected(int position) {
            // Keeps the tab highlight in step when the user swipes between pages.
            TabLayout.Tab tabAt = mTabLayout.getTabAt(position);
            if (null != tabAt) {
                tabAt.select();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = ApplicationContextKt.getMainContext().getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Inflates one tab's custom view showing titleicon[i], so i has to be below titleicon's
     * length.
     */
    private View getTabView(int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_bottomtablede_view, null);
        ImageView imageView = view.findViewById(R.id.tv_title);
        imageView.setImageResource(titleicon[i]);
        return view;
    }

    //设置seekbar的条目状态
    public void setIndexSeekbarSize(int indexSeekbar) {
        mStickerView.setIndexSeekBarStatus(indexSeekbar);
    }

    private void addSelectedStickerItem(int value1, int position) {
        // Page and cell are zero-based but the asset names start at 1; page 0, cell 2 gives
        // "imgs/img1/big_img_3.png".
        String imgUrl = "imgs/img" + (value1 + 1) + "/big_img_" + (position + 1) + ".png";
        // If the asset is missing or cannot be decoded, getImageFromAssetsFile returns null and
        // that null is passed on.
        mStickerView.addBitImage(getImageFromAssetsFile(imgUrl));
        if (null != mIStickerSeekbar) {
            mIStickerSeekbar.stickerVisibleOrGone(true);
        }
        if (null != mIStickerSeekbar) {
            // Each newly added sticker starts the seekbar at 255, full opacity.
            mIStickerSeekbar.indexStickerAlps(TRANS_ALPHA);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.cancle_btn:
                if (null != mStickerView) {
                    // Cancel drops every placed sticker and reports no result bitmap.
                    mStickerView.clear();
                }
                if (null != mIDoEditOver) {
                    mIDoEditOver.editImageOver(false, null);
                }
                break;
            case R.id.ok_btn:
                // Saving runs asynchronously, so editImageOver fires only after the worker thread
                // has drawn every sticker.
                applyStickers();
                break;
        }
    }

    //保存图片
    private void applyStickers() {
        // Shows a progress dialog that cannot be cancelled, draws on a worker thread, then
        // dismisses the dialog and reports back on the UI thread.
        if (null == mExecutor) {
            mExecutor = ExecutorThreadSimple.getExecutorThread();
        }
        // A single loading dialog is created and reused on every save; it cannot be cancelled by
        // the user.
        if (null == dialog) {
            dialog = getLoadingDialog(activity, R.string.saving_image, false);
        }
        dialog.show();
        // The matrix is read here on the UI thread, before the worker runs, so the background
        // drawing uses the view's current state.
        touchMatrix = activity.mMyImageViewForEdit.getImageViewMatrix();

        mExecutor.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                //保存贴图到原图
                resultBit = Bitmap.createBitmap(indexMainBitmap).copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(resultBit);
                // Matrix.getValues needs an array of exactly 9 entries, one per cell of the 3x3
                // matrix.
                float[] values = new float[9];
                touchMatrix.getValues(values);
                // The image view matrix maps bitmap pixels to screen positions, so its inverse
                // maps the stickers' screen placement back into bitmap pixels.
                StickerMatrixThree matrixThree = new StickerMatrixThree(values).inverseMatrix();

                Matrix transMatrix = new Matrix();
                // Matrix.setValues takes the nine values in the same row order that getValues
                // produced.
                transMatrix.setValues(matrixThree.getValues());
                LinkedHashMap<Integer, StickerItem> bank = mStickerView.getBank();
                Set<Integer> integers = bank.keySet();
                // The bank is a LinkedHashMap, so stickers are drawn in insertion order and later
                // ones end up on top.
                for (Integer type : integers) {
                    StickerItem integerItem = bank.get(type);
                    if (null == integerItem) {
                        continue;
                    }
                    // backup is the same Matrix object as integerItem.matrix, so postConcat
                    // changes the item's own matrix; the stickers are cleared on the UI thread
                    // afterwards.
                    Matrix backup = integerItem.matrix;
                    backup.postConcat(transMatrix);
                    // Each sticker is drawn with its own paint_bitmap, so any per-sticker paint
                    // settings carry over into the saved image.
                    canvas.drawBitmap(integerItem.bitmap, integerItem.matrix, integerItem.paint_bitmap);
                }

                try {
                    // The view is cleared only in this runnable, after the worker has finished
                    // using every sticker's matrix and bitmap.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //保存图片回调
                            dialog.dismiss();
                            mStickerView.clear();
                            if (null != mIDoEditOver) {
                                mIDoEditOver.editImageOver(true, resultBit);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resolves the string resource, then builds the dialog through the String overload.
     */
    private Dialog getLoadingDialog(Context context, int hintStr, boolean cancelable) {
        String msg = context.getString(hintStr);
        return getLoadingDialog(context, msg, cancelable);
    }

    private Dialog getLoadingDialog(Context context, String hintStr, boolean cancelable) {
        ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setMessage(hintStr);
        return loadingDialog;
    }

    /**
     * Called through IStickerBack once checkStickerVisible has registered this object; it does
     * nothing if no IStickerSeekbar was passed in.
     */
    @Override
    public void stickerViewCallBack() {
        if (null != mIStickerSeekbar) {
            // Sends the selected sticker's current value back to the seekbar so it matches the
            // selection.
            mIStickerSeekbar.indexStickerAlps(mStickerView.getIndexItemForSeekBarSize());
        }
    }

    /**
     * Relays the sticker view's visibility change to the IStickerSeekbar owner, and skips it when
     * none was given.
     */
    @Override
    public void stickerViewGoneOrVisible(boolean visible) {
        if (null != mIStickerSeekbar) {
            mIStickerSeekbar.stickerVisibleOrGone(visible);
        }
    }
}
