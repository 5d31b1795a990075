/*
 * Shows a panel of color presets for the edited image and previews the chosen one on an ImageView
 * by scaling its red, green, blue and alpha channels, each preset value divided by 128. Showing
 * the panel with a new bitmap builds the preset list on a background executor the first time, then
 * appends it to the adapter's list on the UI thread. Tapping a preset applies its scale, marks it
 * selected and tells the seek bar listener which channel is strongest. Seek bar moves then reload
 * a working copy of that preset and shift all three color channels together. OK draws the filtered
 * view into a new bitmap and reports it, while cancel or the default preset report no change.
 */
package com.velretia.tonio.photoeditor.layout.filterlayout;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velretia.tonio.common.listener.IDoEditOver;
import com.velretia.tonio.common.listener.ISeekbarPress;
import com.velretia.tonio.common.listener.ISeekbarStatus;
import com.velretia.tonio.common.utils.AnimUtil;
import com.velretia.tonio.common.utils.ExecutorThreadSimple;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.adapters.FilterRecycleAdapter;
import com.velretia.tonio.photoeditor.beans.filter.FilterBean;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;
import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the filter panel. It lists color presets horizontally, previews the chosen one as a
 * per-channel scale on the image view, lets the seek bar adjust it, and reports the result through
 * IDoEditOver.
 */
public class FilterLayout implements View.OnClickListener, ISeekbarPress {

    public int aspectRatioX;
    public int aspectRatioY;
    public boolean fixAspectRatio;
    public int q;
    public int x;
    /**
     * Panel root holding the title, the preset list and the cancel and OK buttons. It is shown and
     * hidden as a whole.
     */
    private View mRootView;
    /**
     * Preview view. Every preset tap or seek bar move replaces its color filter, and OK draws it
     * into the result bitmap.
     */
    private ImageView mFilterImageView;
    private RecyclerView mFilterRecycle;
    /**
     * Shared with the adapter. It is filled once, on the UI thread, after the first load.
     */
    private List<FilterBean> filterEntityList;
    private FilterRecycleAdapter mFilterRecycleAdapter;
    private ColorMatrix colorMatrix;
    /**
     * Last bitmap shown. A different instance starts a new load.
     */
    private Bitmap indexShowBitmap = null;
    /**
     * Supplies the layout manager's context and the UI thread for the load step.
     */
    private ScreenshotEditorlActivity mImageEdit;
    private IDoEditOver mEditOver;
    /**
     * Working copy of the selected preset that the seek bar changes. It stays null until the first
     * preset load has run.
     */
    private FilterBean indexFilterEntity;
    /**
     * The channel the seek bar drives: 1 = R, 2 = G, 3 = B.
     */
    private int type = 1;
    /**
     * True from the start of a background load until its UI-thread step runs.
     */
    private boolean isLoadingData;
    /**
     * -1 means none selected, and 0 is the default preset.
     */
    private int indexCurrentPosition = -1;
    /**
     * Mirrors filterEntityList.size() and is updated only on the UI thread after loading.
     */
    private int listSize = 0;
    /**
     * Scratch array shared by getImageWidth and getImageHight, which overwrite it on every call.
     */
    private float[] values = new float[10];

    /**
     * When null, preset taps neither update the seek bar nor refresh the working copy.
     */
    private ISeekbarStatus mISeekBaProgress;

    /**
     * Wires the views and the adapter only. No presets exist until showFilterView is first given a
     * bitmap.
     */
    public FilterLayout(View rootView, ImageView rootImageView, ScreenshotEditorlActivity activity,IDoEditOver mEditOver,ISeekbarStatus mISeekBaProgress) {
        this.mRootView = rootView;
        this.mFilterImageView = rootImageView;
        this.mImageEdit = activity;
        this.mEditOver = mEditOver;
        this.mISeekBaProgress = mISeekBaProgress;
        // initView must run first because initData uses mFilterRecycle.
        initView();
        initData();
        emptyWork3();
        emptyWork4();
        emptyWork5();
    }

    private void initView() {
        ((TextView) mRootView.findViewById(R.id.center_text)).setText(R.string.filter);
        mFilterRecycle = mRootView.findViewById(R.id.show_frams_recycleview);
        mRootView.findViewById(R.id.cancle_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    /**
     * Creates the list, the adapter, the horizontal layout, the tap handling and the reused color
     * matrix. The list is still empty when this returns.
     */
    private void initData() {
        emptyWork4();
        emptyWork5();
        filterEntityList = new ArrayList<>();
        // The adapter holds this same list, which is filled later in place and then shown after a
        // notify.
        if (mFilterRecycleAdapter == null)
            mFilterRecycleAdapter = new FilterRecycleAdapter(filterEntityList);
        mFilterRecycle.setAdapter(mFilterRecycleAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mImageEdit);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mFilterRecycle.setLayoutManager(layoutManager);
        mFilterRecycleAdapter.setOnItemClickListener(new FilterRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // The position is stored first because setIndexSeekBarSize reads the preset back
                // from this index on every seek bar move.
                indexCurrentPosition = postion;
                FilterBean filterEntity = filterEntityList.get(postion);
                setImageFilter(filterEntity);
                checkoutListStatus(postion);
                if (mISeekBaProgress != null) {
                    // the seek bar follows the strongest color channel (1 = R, 2 = G, 3 = B)
                    int maxProgress = filterEntity.colorR;
                    int protectType = 1;
                    // The strict comparisons let R win ties and then G, so equal channels such as
                    // 128/128/128 give type 1.
                    if (filterEntity.colorG > maxProgress) {
                        protectType = 2;
                        maxProgress = filterEntity.colorG;
                    }
                    // Example: preset 90/94/107 starts at R 90, then G 94 wins, then B 107 wins,
                    // giving type 3 and progress 107.
                    if (filterEntity.colorB > maxProgress) {
                        protectType = 3;
                        maxProgress = filterEntity.colorB;
                    }
                    type = protectType;
                    // Passes the strongest channel's value and which channel it is, so the seek
                    // bar can start from that value.
                    mISeekBaProgress.progressVisibleOrGone(postion, maxProgress, type);
                    // indexFilterEntity is only synced inside this null check.
                    setIndexEntityAllData(filterEntity);
                }
            }
        });
        // Reused by every filter change. setScale overwrites the whole matrix each time.
        colorMatrix = new ColorMatrix();
    }

    private void setImageFilter(FilterBean filterEntity) {
        emptyWork4();
        emptyWork5();
        // Example: preset 132/106/69/121 gives scales of about 1.031, 0.828, 0.539 and 0.945.
        // Alpha is scaled as well, so a preset alpha below 128 makes the preview partly
        // transparent.
        colorMatrix.setScale(caculate(filterEntity.colorR), caculate(filterEntity.colorG), caculate(filterEntity.colorB), caculate(filterEntity.colorA));
        // The new filter replaces whatever filter the view had before.
        mFilterImageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Clears isSelect on every entry except position.
     */
    private void checkoutListStatus(int position) {
        // listSize is only set on the UI thread after loading, so until then this loop marks
        // nothing.
        for (int i = 0; i < listSize; i++) {
            filterEntityList.get(i).isSelect = position == i;
        }
        // The whole list is rebound so both the old and the new selected items redraw.
        mFilterRecycleAdapter.notifyDataSetChanged();
    }

    private void loadRecycleDataForBitmap() {
        emptyWork4();
        emptyWork5();
        // Returns at once while a load is still waiting for its UI-thread step, which is where the
        // flag is cleared.
        if (isLoadingData) return;
        ExecutorThreadSimple.getExecutorThread().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Hands the new bitmap to the adapter so the thumbnails are drawn from it.
                mFilterRecycleAdapter.setShowIndexBitmap(indexShowBitmap);
                // Set here inside the task, and cleared only by the UI-thread step below.
                isLoadingData = true;
                // The presets are built only once. Later bitmaps reuse them and only change the
                // thumbnails. They are built here apart from the adapter's list, which only the UI
                // thread fills.
                final List<FilterBean> presets = new ArrayList<>();
                // After the first load the list is not empty, so presets stays empty and the
                // addAll below appends nothing. Only the thumbnails change, through the bitmap
                // handed to the adapter.
                if (filterEntityList.size() == 0) {
                    Resources resources = ApplicationContextKt.getMainContext().getResources();
                    // The first entry is 128 on every channel, which scales every channel by 1.0
                    // and leaves the image unchanged. It starts selected.
                    FilterBean entity1 = new FilterBean(resources.getString(R.string.default_filter), 128, 128, 128, 128);
                    entity1.isSelect = true;
                    presets.add(entity1);
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_1), 132, 106, 69, 121));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_2), 90, 94, 107, 197));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_4), 133, 135, 128, 115));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_5), 119, 136, 135, 147));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_6), 141, 148, 141, 106));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_7), 114, 150, 127, 124));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_8), 97, 98, 113, 136));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_9), 81, 83, 151, 225));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_10), 115, 125, 105, 158));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_11), 165, 137, 108, 114));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_12), 127, 126, 110, 118));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_13), 122, 131, 124, 109));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_14), 127, 137, 141, 101));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_15), 136, 147, 174, 101));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_16), 158, 145, 156, 104));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_3), 78, 92, 91, 194));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_17), 86, 84, 64, 213));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_18), 62, 64, 63, 251));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_19), 72, 68, 48, 170));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_20), 75, 85, 85, 213));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_21), 86, 79, 82, 207));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_22), 80, 84, 84, 210));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_23), 62, 77, 85, 210));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_24), 114, 106, 96, 118));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_25), 95, 99, 96, 170));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_26), 106, 105, 146, 170));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_27), 67, 54, 38, 202));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_28), 105, 101, 89, 172));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_29), 105, 112, 114, 141));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_30), 105, 123, 120, 115));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_31), 82, 98, 112, 156));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_32), 139, 127, 138, 135));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_33), 121, 122, 115, 143));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_34), 119, 123, 124, 139));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_35), 119, 121, 102, 111));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_36), 119, 121, 125, 131));
                    presets.add(new FilterBean(resources.getString(R.string.filter_text_37), 140, 122, 127, 114));
                    // The working copy used by the seek bar is created once, together with the
                    // first preset list. Afterwards preset values are copied into it in place.
                    if (indexFilterEntity == null)
                        indexFilterEntity = new FilterBean();
                }
                // The list is filled, the adapter notified and listSize updated on the UI thread.
                mImageEdit.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterEntityList.addAll(presets);
                        mFilterRecycleAdapter.notifyDataSetChanged();
                        // Clearing the flag here lets the next new bitmap start another load.
                        isLoadingData = false;
                        listSize = filterEntityList.size();
                    }
                });
            }
        });
    }

    public void showFilterView(Bitmap currentBit) {
        mRootView.setVisibility(View.VISIBLE);
        // The panel slides in with the AnimUtil animation, and hidFilterView uses the matching
        // move out.
        mRootView.setAnimation(AnimUtil.moveToViewLocation());
        mFilterImageView.setVisibility(View.VISIBLE);
        // Compares by identity, so the same Bitmap instance does not trigger a reload.
        if (indexShowBitmap == null || indexShowBitmap != currentBit) {
            mFilterImageView.setImageBitmap(currentBit);
            indexShowBitmap = currentBit;
            // Loading runs only for a different bitmap, and on the first call it also builds the
            // presets.
            loadRecycleDataForBitmap();
        }
        // Each time the panel is shown it resets to the first preset. On the first show the list
        // may still be loading, so the identity filter is applied directly instead.
        if (filterEntityList.size() > 0) {
            setImageFilter(filterEntityList.get(0));
            indexCurrentPosition = 0;
            checkoutListStatus(0);
        } else {
            setImageFilter(new FilterBean(128, 128, 128, 128));
        }
    }

    /**
     * Hides both the panel and the preview but keeps the preview's color filter and the selection.
     * The next showFilterView resets them to the first preset.
     */
    public void hidFilterView() {
        mRootView.setVisibility(View.GONE);
        mRootView.setAnimation(AnimUtil.moveToViewBottom());
        mFilterImageView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancle_btn) {
            if (mEditOver != null) {
                // Cancel always reports no edit and no bitmap.
                mEditOver.editImageOver(false, null);
            }
        } else if (id == R.id.ok_btn) {
            if (mEditOver != null) {
                // The default preset changes nothing, so it is reported like a cancel and no
                // bitmap is built.
                if (indexCurrentPosition == 0)
                    mEditOver.editImageOver(false, null);
                else
                    mEditOver.editImageOver(true, loadBitmapFromView(mFilterImageView));
            }
        }
    }

    /**
     * This is the on-screen width: drawable width times the image matrix's x scale. Example: 1000
     * px at scale 0.5 gives 500.
     */
    private int getImageWidth() {
        // The image view must have a drawable here, which showFilterView sets.
        int width = mFilterImageView.getDrawable().getBounds().width();
        // Reuses the shared values buffer. Matrix.getValues needs at least 9 slots.
        mFilterImageView.getImageMatrix().getValues(values);
        return (int) (width * values[Matrix.MSCALE_X]);
    }

    /**
     * Works like getImageWidth but uses the height and the y scale. Example: 800 px at scale 0.5
     * gives 400.
     */
    private int getImageHight() {
        int height = mFilterImageView.getDrawable().getBounds().height();
        mFilterImageView.getImageMatrix().getValues(values);
        return (int) (height * values[Matrix.MSCALE_Y]);
    }

    /**
     * Builds an ARGB_8888 bitmap at the displayed size, not at the source bitmap's size. Example:
     * a 1000 by 800 image shown at scale 0.5 yields 500 by 400. Both sizes must be above zero for
     * createBitmap to succeed.
     */
    private Bitmap loadBitmapFromView(View v) {
        int width = getImageWidth();
        int height = getImageHight();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.TRANSPARENT);
        // Lays the view out at the displayed image size so draw() fills exactly this bitmap. The
        // color filter is applied during draw, so the result includes the filter.
        v.layout(0, 0, width, height);
        v.draw(c);
        return b;
    }

    /**
     * size is the seek bar progress on a 0 to 1000 scale, and changeType picks the channel. Any
     * value other than 1 or 2 is treated as blue.
     */
    @Override
    public void setIndexSeekBarSize(int size,int changeType) {
        // Position 0 is the default preset and -1 means nothing is selected. Neither can be
        // adjusted.
        if(indexCurrentPosition <=0) return;
        // maxOff is the channel value at full progress. Example: progress 1000 gives 230, which
        // scales that channel by about 1.8.
        int maxOff = 230;
        int progressSize = 1000;
        // map the seek bar progress onto the channel range and shift the other channels by the same amount
        float realRgeSize = (size / (float) progressSize) * maxOff;
        // Reloads the chosen preset's values on every call, so each seek bar move is measured from
        // the preset, not from the last move. Relies on indexFilterEntity having been created when
        // the presets were loaded.
        setIndexEntityAllData(filterEntityList.get(indexCurrentPosition));
        if(1 == changeType){
            // The other two channels shift by the same amount as the chosen one. Example: preset
            // 165/137/108 with R chosen and a slider at 500 gives R 115 and diff 50, so G becomes
            // 87 and B becomes 58.
            int diffff=indexFilterEntity.colorR-(int)realRgeSize;
            indexFilterEntity.colorG-=diffff;
            indexFilterEntity.colorB-=diffff;
            indexFilterEntity.colorR=(int)realRgeSize;
        }else if(2==changeType){
            // Same shift, with green as the chosen channel.
            int diffff=indexFilterEntity.colorG-(int)realRgeSize;
            indexFilterEntity.colorR-=diffff;
            indexFilterEntity.colorB-=diffff;
            indexFilterEntity.colorG=(int)realRgeSize;
        }else {
            // Same shift, with blue as the chosen channel.
            int diffff=indexFilterEntity.colorB-(int)realRgeSize;
            indexFilterEntity.colorG-=diffff;
            indexFilterEntity.colorR-=diffff;
            indexFilterEntity.colorB=(int)realRgeSize;
        }
        // Channels pushed to zero or below are set to 25 so the image never loses a color
        // entirely. There is no upper bound.
        if(indexFilterEntity.colorR<=0) indexFilterEntity.colorR=25;
        if(indexFilterEntity.colorG<=0) indexFilterEntity.colorG=25;
        if(indexFilterEntity.colorB<=0) indexFilterEntity.colorB=25;
        // Alpha is not touched by the seek bar and keeps the preset's value.
        colorMatrix.setScale(caculate(indexFilterEntity.colorR), caculate(indexFilterEntity.colorG), caculate(indexFilterEntity.colorB), caculate(indexFilterEntity.colorA));
        mFilterImageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /**
     * Copies only the four channel values into the working copy and leaves its name and selection
     * flag alone. indexFilterEntity must already exist.
     */
    private void setIndexEntityAllData(FilterBean entity){
        indexFilterEntity.colorR=entity.colorR;
        indexFilterEntity.colorG=entity.colorG;
        indexFilterEntity.colorB=entity.colorB;
        indexFilterEntity.colorA=entity.colorA;
    }

    /**
     * Press start and end need no work here. Only setIndexSeekBarSize reacts to the seek bar.
     */
    @Override
    public void onSeekbarPressStart() {

    }

    @Override
    public void onSeekbarPressEnd() {

    }

    // 128 maps to a scale of 1.0
    public float caculate(int index) {
        // The int is divided by a float, so the result is not truncated. Example: 1 gives
        // 0.0078125, not 0.
        final float centerRealRange = 128f;
        // Example: 64 gives 0.5, 192 gives 1.5, and 0 gives 0, which removes that channel.
        return index / centerRealRange;
    }

    /**
     * This object itself serves as the seek bar callback.
     */
    public ISeekbarPress getIndexProgressBarData(){
        return this;
    }

    // does no work; its result is not used
    private String emptyWork3(){
        final int index = 2;
        for (int i = 0; i < index; i++) {

        }
        return "str";
    }

    // does no work; its result is not used
    private String emptyWork4(){
        final int index = 2;
        for (int i = 0; i < index; i++) {

        }
        return "str";
    }

    // does no work; its result is not used
    private String emptyWork5(){
        final int index = 2;
        for (int i = 0; i < index; i++) {

        }
        return "str";
    }
}
