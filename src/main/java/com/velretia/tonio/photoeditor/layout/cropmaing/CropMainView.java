/*
 * Runs the crop panel: a tab row of nine ratio choices, cancel and confirm buttons, and a
 * CropImagefView that shows the bitmap being cropped. The constructor finds the views and builds
 * the ratio list once. Each checkCropBitmap call shows the panel, loads the bitmap and applies the
 * ratio of the selected tab, and later tab events apply their own ratios. Confirm hands the
 * cropped bitmap to IDoEditOver and cancel hands it false and null; setCropGoneView hides
 * everything, and destoryView recycles the bitmaps this class kept.
 */
package com.velretia.tonio.photoeditor.layout.cropmaing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.velretia.tonio.common.listener.IDoEditOver;
import com.velretia.tonio.common.utils.AnimUtil;
import com.velretia.tonio.common.utils.AppGlobals;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoscreen.beans.crop.CropEntity;
import com.velretia.tonio.photoscreen.view.crop.CropImagefView;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the crop panel. It shows the crop view for a bitmap, applies the aspect ratio of the
 * selected tab, and reports either the cropped bitmap or a cancel through IDoEditOver.
 */
public class CropMainView implements View.OnClickListener {
    private View mRootView;
    private CropImagefView mCropImageView;
    private IDoEditOver mIDoEditOver;
    private TabLayout mTabLayout;
    /**
     * initTableData builds this once with nine entries, and each checkCropBitmap call rewrites the
     * width and height of entry 1.
     */
    private List<CropEntity> mTableEntityList;

    /**
     * The corner handle bitmap is owned here: it is decoded when needed and recycled in
     * destoryView.
     */
    private Bitmap cropImageTopView = null;
    /**
     * This is set only when checkCropBitmap used the 9:16 fallback, so that destoryView can
     * recycle that bitmap.
     */
    private Bitmap indexShowBitmaps = null;


    public int quality;
    //设置CropImageView是否固定一个纵横比，或允许用户改变它。
    public boolean fixAspectRatio;

    //设置X方向的长宽比。的，需要fixedAspectRatio为真。
    public int aspectRatioX;
    //设置Y方向的长宽比。的，需要fixedAspectRatio为真。
    public int aspectRatioY;

    /**
     * These are written at the end of each checkCropBitmap call, and only initTableData's choice
     * for entry 1 reads them.
     */
    private int bitmapH;
    private int bitmapW;

    public int offsetX;

    /**
     * initTableData runs here, before any checkCropBitmap call has set bitmapH and bitmapW, so
     * both are still 0 while the ratio list is built.
     */
    public CropMainView(View root_layout, CropImagefView corp_view, IDoEditOver iDoEditOver) {
        mRootView = root_layout;
        mCropImageView = corp_view;
        mIDoEditOver = iDoEditOver;
        // initView has to run first, because it assigns mTabLayout, which initTableData attaches
        // its listener to.
        this.initView();
        this.initTableData();
    }

    private void initView() {
        TextView textView = mRootView.findViewById(R.id.center_text);
        textView.setText(R.string.crop);

        mTabLayout = mRootView.findViewById(R.id.crop_tab);
        // Both buttons go to onClick, which tells them apart by view id.
        mRootView.findViewById(R.id.cancle_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.ok_btn).setOnClickListener(this);
        traceStepThree();
    }


    /**
     * Hides the panel and the crop view. Cached bitmaps are kept until destoryView.
     */
    public void setCropGoneView() {
        mRootView.setVisibility(View.GONE);
        mRootView.setAnimation(AnimUtil.moveToViewBottom());
        mCropImageView.setVisibility(View.GONE);
        traceStepThree();
    }

    public void checkCropBitmap(Bitmap showBitmap) {
        traceStepThree();
        mRootView.setVisibility(View.VISIBLE);
        mRootView.setAnimation(AnimUtil.moveToViewLocation());
        // The corner bitmap is decoded once and reused. It is decoded again only after destoryView
        // has recycled it.
        if (cropImageTopView == null || cropImageTopView.isRecycled()) {
            cropImageTopView = BitmapFactory.decodeResource(AppGlobals.getApplication().getResources(), R.mipmap.icon_cqimage_btn);
        }
        // Every call passes the same corner bitmap, so the view keeps using it until destoryView
        // recycles it.
        mCropImageView.setCropOverlayCornerBitmap(cropImageTopView);
        mCropImageView.setImageBitmap(showBitmap);
        mCropImageView.setGuidelines(2);
        mCropImageView.setVisibility(View.VISIBLE);
        // Without ratio entries, this falls back to a fixed 9:16 frame and keeps showBitmap so
        // that destoryView recycles it.
        if (mTableEntityList == null || mTableEntityList.size() == 0) {
            mCropImageView.setFixedAspectRatio(true);
            mCropImageView.setAspectRatio(90, 160);
            indexShowBitmaps = showBitmap;
        } else {
            // The original-ratio entry takes this bitmap's own width and height.
            mTableEntityList.get(1).aspectRatioX = showBitmap.getWidth();
            mTableEntityList.get(1).aspectRatioY = showBitmap.getHeight();
            //设置默认裁剪框比例
            int selectIndex = mTabLayout.getSelectedTabPosition();//防止内部切换到其余位置,需要设置默认
            // Tab positions index mTableEntityList directly, so the tab position must be a valid
            // index into that list.
            setTableForCheckStatus(selectIndex);
        }
        // These are recorded after the ratio list is built; the list's second entry takes the
        // bitmap's size above.
        bitmapH = showBitmap.getHeight();
        bitmapW = showBitmap.getWidth();
    }

    private void initTableData() {
        // Tab events apply a ratio at once, so switching tabs reshapes the crop frame of the
        // bitmap being shown.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTableForCheckStatus(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                traceStepThree();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab reapplies its ratio as well.
                setTableForCheckStatus(tab.getPosition());
            }
        });
        // The list is assigned only here and the constructor calls this method once, so the list
        // starts empty and ends with exactly nine entries.
        if (mTableEntityList == null) {
            mTableEntityList = new ArrayList<>();
        }
        // Entries are added in tab order, because a tab's position is used as the list index. Keep
        // both orders the same.
        for (int i = 0; i < 9; i++) {
            switch (i) {
                case 0://自由裁剪
                    traceStepThree();
                    CropEntity cropEntity = new CropEntity();
                    // In a free-crop entry X and Y stay 0 and never reach the view, because
                    // setTableForCheckStatus sets a ratio only for fixed entries.
                    cropEntity.fixAspectRatio = false;
                    mTableEntityList.add(cropEntity);
                    break;
                case 1://原始裁剪
                    traceStepThree();
                    // bitmapH and bitmapW are 0 at this point, so the else branch always runs and
                    // this entry is 30x40 until checkCropBitmap sets it to the bitmap's own size.
                    if (bitmapH > bitmapW) {
                        CropEntity entityV = new CropEntity();
                        entityV.fixAspectRatio = true;
                        entityV.aspectRatioX = 160;
                        entityV.aspectRatioY = 90;
                        mTableEntityList.add(entityV);
                    } else {
                        CropEntity entityH = new CropEntity();
                        entityH.fixAspectRatio = true;
                        entityH.aspectRatioX = 30;
                        entityH.aspectRatioY = 40;
                        mTableEntityList.add(entityH);
                    }
                    break;
                // Each pair reduces to its label, e.g. 100x100 = 1:1 and 20x30 = 2:3.
                case 2://1：1
                    traceStepThree();
                    CropEntity entity11 = new CropEntity();
                    entity11.fixAspectRatio = true;
                    entity11.aspectRatioX = 100;
                    entity11.aspectRatioY = 100;
                    mTableEntityList.add(entity11);
                    break;
                case 3://2:3
                    traceStepThree();
                    CropEntity entity23 = new CropEntity();
                    entity23.fixAspectRatio = true;
                    entity23.aspectRatioX = 20;
                    entity23.aspectRatioY = 30;
                    mTableEntityList.add(entity23);
                    break;
                case 4://3:2
                    traceStepThree();
                    CropEntity entity32 = new CropEntity();
                    entity32.fixAspectRatio = true;
                    entity32.aspectRatioX = 30;
                    entity32.aspectRatioY = 20;
                    mTableEntityList.add(entity32);
                    break;
                case 5://3:4
                    traceStepThree();
                    CropEntity entity34 = new CropEntity();
                    entity34.fixAspectRatio = true;
                    entity34.aspectRatioX = 30;
                    entity34.aspectRatioY = 40;
                    mTableEntityList.add(entity34);
                    break;
                case 6://4:3
                    traceStepThree();
                    CropEntity entity43 = new CropEntity();
                    entity43.fixAspectRatio = true;
                    entity43.aspectRatioX = 40;
                    entity43.aspectRatioY = 30;
                    mTableEntityList.add(entity43);
                    break;
                case 7://9:16
                    traceStepThree();
                    CropEntity entity916 = new CropEntity();
                    entity916.fixAspectRatio = true;
                    entity916.aspectRatioX = 90;
                    // These are the same numbers as the fallback in checkCropBitmap, so tab 7 and
                    // the fallback give the same 9:16 frame.
                    entity916.aspectRatioY = 160;
                    mTableEntityList.add(entity916);
                    break;
                case 8://16:9
                    traceStepThree();
                    CropEntity entity169 = new CropEntity();
                    entity169.fixAspectRatio = true;
                    entity169.aspectRatioX = 160;
                    entity169.aspectRatioY = 90;
                    mTableEntityList.add(entity169);
                    break;
            }
        }
    }

    private String traceStepThree(){
        for (int i = 0; i < 2 ; i++) {}
        return "str";
    }
    
    /**
     * position must be 0 to 8 to match the nine entries. A free-crop entry only unfixes the ratio
     * and leaves the previous X/Y values in the view.
     */
    private void setTableForCheckStatus(int position) {
        traceStepThree();
        // A position outside 0..8, such as -1, throws IndexOutOfBoundsException here.
        CropEntity tableEntity = mTableEntityList.get(position);
        if (!tableEntity.fixAspectRatio) {
            mCropImageView.setFixedAspectRatio(false);
        } else {
            mCropImageView.setFixedAspectRatio(true);
            // For entry 1 the pair is the last bitmap's own size; a 1080x1920 picture gives 1080
            // and 1920, so the frame takes that picture's shape.
            mCropImageView.setAspectRatio(tableEntity.aspectRatioX, tableEntity.aspectRatioY);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn://ok
                if (mIDoEditOver != null) {
                    // The crop result goes straight to the listener; this class keeps no reference
                    // to the cropped bitmap.
                    traceStepFive();
                    // The crop is read only when a listener exists. Cancel passes false with a
                    // null bitmap.
                    mIDoEditOver.editImageOver(true, mCropImageView.getCroppedImage());
                }
                break;
            case R.id.cancle_btn://取消
                if (mIDoEditOver != null) {
                    traceStepFour();
                    mIDoEditOver.editImageOver(false, null);
                }
                break;
        }
    }

    private String traceStepFour(){
        for (int i = 0; i < 2 ; i++) {}
        return "str";
    }

    private String traceStepFive(){
        for (int i = 0; i < 2 ; i++) {}
        return "str";
    }

    /**
     * Recycles only the bitmaps kept here. indexShowBitmaps is the caller's showBitmap whenever
     * the fallback branch ran, so the caller must not draw it after this.
     */
    public void destoryView() {
        // Each bitmap is recycled at most once, because its field is cleared right after
        // recycling.
        if (cropImageTopView != null && !cropImageTopView.isRecycled()) {
            cropImageTopView.recycle();
            // Clearing it makes the next checkCropBitmap call decode a new corner bitmap instead
            // of reusing a recycled one.
            cropImageTopView = null;
        }
        if (indexShowBitmaps != null && !indexShowBitmaps.isRecycled()) {
            indexShowBitmaps.recycle();
            // Clearing it means a later checkCropBitmap call that takes the ratio-list branch
            // leaves nothing here to recycle.
            indexShowBitmaps = null;
        }
        traceStepThree();
    }
}
