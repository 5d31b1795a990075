/*
 * Drives a paint panel built around a CustomPaintyLayout. The user picks brush or eraser, a width
 * step on a seekbar and one of 35 colour tabs, and each choice is forwarded to the painting view.
 * The brush and eraser widths are stored apart and read back onto the seekbar when the mode or the
 * panel changes. checkPaintBitmap shows the panel and keeps the picture. OK starts a
 * SaveCustomPaintTask that draws the painted layer over the picture, then clears the layer and
 * reports the result to IDoEditOver. Cancel clears and reports false, and onDestroy cancels any
 * save and recycles the picture.
 */
package com.velretia.tonio.photoeditor.layout.drawpaintlayout;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.velretia.tonio.common.listener.IDoEditOver;
import com.velretia.tonio.common.utils.AnimUtil;
import com.velretia.tonio.common.utils.ScreensUtils;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.ScreenshotEditorlActivity;

import java.lang.ref.WeakReference;

/**
 * Controls the drawing panel: switches between brush and eraser, maps a 0–10 seekbar to stroke
 * widths and offers 35 color tabs. On confirm it renders the strokes over the image in a
 * background task. Each mode keeps its own width.
 */
public class PaintDrawView implements View.OnClickListener {

    /**
     * initView must run before initData, because initData attaches the seekbar listener and fills
     * the tab layout that initView looks up.
     */
    public PaintDrawView(View includeView, CustomPaintyLayout eaves, ScreenshotEditorlActivity context
            , IDoEditOver editover) {
        // includeView must contain every id that initView looks up, or a lookup returns null and
        // the following setOnClickListener throws.
        mRootView = includeView;
        mCustomPaintLayout = eaves;
        mEditOver = editover;
        activity = context;
        initView();
        initData();
    }

    /**
     * Supplies resources, tab images, screen width and the save task's activity. initData stops
     * early when it is null.
     */
    private ScreenshotEditorlActivity activity;
    private TextView mLeftText, mRightText,mSeekbarText;
    /**
     * Null-checked before every report, both on cancel and in the save task.
     */
    private IDoEditOver mEditOver;
    /**
     * The eraser and brush icons. Their selected state follows isEasType through
     * setHubiAndEaseStauts.
     */
    private ImageView mLeftEase,mRightHuabi;
    /**
     * mSeekbarRightView is shown and hidden together with the size panel.
     */
    private View mRootView,mSeekbarRightView;
    /**
     * Stroke widths chosen per mode. -1 means none chosen yet, and initData then falls back to
     * minBushSize.
     */
    private int showPaintBarSize=-1,showEraserBarSize=-1;
    /**
     * 初始化界面
     */
    private void initView(){
        // All lookups come before the state call at the end, which needs mLeftEase and mRightHuabi
        // already found.
        mSeekbarRightView=mRootView.findViewById(R.id.do_right_action);
        mRightHuabi=mRootView.findViewById(R.id.right_pen);
        mLeftEase=mRootView.findViewById(R.id.left_ease);
        mSeekbarText=mRootView.findViewById(R.id.tvPop);
        mSeekBarView=mRootView.findViewById(R.id.seekbar_views);
        mLeftEase.setOnClickListener(this);
        mRightHuabi.setOnClickListener(this);
        mSeekbar = mRootView.findViewById(R.id.seekbar);
        mTabLayout = mRootView.findViewById(R.id.color_tab);
        mRootView.findViewById(R.id.cancle_btn).setOnClickListener(this);
        mRootView.findViewById(R.id.ok_btn).setOnClickListener(this);
        mLeftDefaultColor=mRootView.findViewById(R.id.color_none);
        mLeftDefaultColor.setOnClickListener(this);
        // mLeftText is bound to right_text, which opens the color panel, and mRightText to
        // brush_text, which opens the size panel. The field names do not match the views.
        mLeftText = mRootView.findViewById(R.id.right_text);
        mLeftText.setOnClickListener(this);
        mRightText = mRootView.findViewById(R.id.brush_text);
        mRightText.setOnClickListener(this);
        //初始化状态
        setHubiAndEaseStauts();
    }

	//隐藏画笔
    public void setPaintGoneView(){
        // Hides both the controls and the drawing layer.
        mRootView.setVisibility(View.GONE);
        mRootView.setAnimation(AnimUtil.moveToViewBottom());
        mCustomPaintLayout.setVisibility(View.GONE);
    }

    //显示画笔
    public void checkPaintBitmap(Bitmap bitmap){
        // The bitmap kept here is what savePaintImage renders onto and what onDestroy recycles.
        // The caller hands it over and must not use it after onDestroy.
        mRootView.setVisibility(View.VISIBLE);
        mRootView.setAnimation(AnimUtil.moveToViewLocation());
        mCustomPaintLayout.setVisibility(View.VISIBLE);
        indexShowBitmaps = bitmap;
    }

    private Bitmap indexShowBitmaps;
    /**
     * The latest save task, kept so a new save or onDestroy can cancel it. It is not cleared when
     * it finishes.
     */
    private SaveCustomPaintTask mSavePaintImageTask;
    /**
     * 保存画笔的图片
     */
    public void savePaintImage() {
        // An unfinished earlier save is cancelled so that only the latest task reports a result.
        // The bitmap passed on is null if checkPaintBitmap was never called.
        if (null!=mSavePaintImageTask&&!mSavePaintImageTask.isCancelled()){
            mSavePaintImageTask.cancel(true);
        }
        mSavePaintImageTask = new SaveCustomPaintTask(activity,this);
        // Passes the picture to the task. The Canvas and Matrix that handleImage later receives
        // come from StickerTask.
        mSavePaintImageTask.execute(indexShowBitmaps);
    }

    /**
     * Holds the view weakly so a save still running after the panel is gone does not keep it
     * alive. Every callback returns early once the reference is cleared or collected.
     */
    private static final class SaveCustomPaintTask  extends com.velretia.tonio.photoeditor.utils.StickerTask{
        /**
         * Cleared and nulled in onPostResult, which is why both callbacks check it for null before
         * calling get.
         */
        WeakReference<PaintDrawView> indexContext;
        SaveCustomPaintTask(ScreenshotEditorlActivity activity,PaintDrawView paintDrawView) {
               super(activity);
               indexContext = new WeakReference<>(paintDrawView);
        }
        @Override
        public void handleImage(Canvas canvas, Matrix m) {
            // Only translation and scale are read from the matrix, so rotation and skew are
            // ignored. Translation is cut to whole pixels; for example MTRANS_X 12.7 gives dx 12.
            float[] f = new float[9];
            m.getValues(f);
            int dx = (int) f[Matrix.MTRANS_X];
            int dy = (int) f[Matrix.MTRANS_Y];
            float scale_x = f[Matrix.MSCALE_X];
            float scale_y = f[Matrix.MSCALE_Y];
            canvas.save();
            canvas.translate(dx, dy);
            // Translate, then scale, maps a layer pixel p to dx plus scale times p. Example: dx 12
            // and scale 0.5 put layer pixel (100, 40) at canvas (62, dy + 20).
            canvas.scale(scale_x, scale_y);
            if (null == indexContext) {
                return;
            }
            PaintDrawView context = indexContext.get();
            if (null == context) {
                return;
            }

           // Strokes are drawn at the origin of the translated and scaled canvas, so the stroke
           // bitmap lines up with the image as it is displayed.
           if (null != context.mCustomPaintLayout.getPaintBit()){
               canvas.drawBitmap(context.mCustomPaintLayout.getPaintBit(),0,0,null);
           }
            canvas.restore();
        }

        @Override
        public void onPostResult(Bitmap result) {
            if (null == indexContext) {
                return;
            }
            PaintDrawView context = indexContext.get();
            if (null == context) {
                return;
            }
            // The drawing layer is cleared before the result is reported. Then the reference is
            // dropped so a repeated call does nothing.
            context.mCustomPaintLayout.reset();
            if (null!=context.mEditOver){
                context.mEditOver.editImageOver(true,result);
            }
            if (null != indexContext) {
                indexContext.clear();
                indexContext = null;
            }
        }
    }

    /**
     * Width bounds: progress 0 gives 10 and progress 10 gives 200.
     */
    private int minBushSize=10,maxBushSize=200;
    /**
     * Inverse of the progress-to-width table in onStopTrackingTouch, so the two must change
     * together. Example: a stored width of 130 gives progress 7. Any width not in the table falls
     * through to 0, including minBushSize and the -1 sentinel. Progress 0 also stands for width
     * 10.
     */
    private int getSeekbarSize(){
        if (isEasType){
            // Width 20 is tested apart from the chain and maps to 1 in the else branch. The chain
            // handles steps 2 to 10.
            if (20!=showEraserBarSize){
                if (40==showEraserBarSize){
                    return 2;
                }else if (60 == showEraserBarSize){
                    return 3;
                }else if(70 == showEraserBarSize){
                    return 4;
                }else if(80 == showEraserBarSize){
                    return 5;
                }else if(90 == showEraserBarSize){
                    return 6;
                }else if(130 == showEraserBarSize){
                    return 7;
                }else if(150 == showEraserBarSize){
                    return 8;
                }else if(180 == showEraserBarSize){
                    return 9;
                }else if(maxBushSize == showEraserBarSize){
                    return 10;
                }
            }else{
                return 1;
            }
        }else{
            // The brush branch applies the same table to showPaintBarSize.
            if (20!=showPaintBarSize) {
                if (40 == showPaintBarSize) {
                    return 2;
                } else if (60 == showPaintBarSize) {
                    return 3;
                } else if (70 == showPaintBarSize) {
                    return 4;
                } else if (80 == showPaintBarSize) {
                    return 5;
                } else if (90 == showPaintBarSize) {
                    return 6;
                } else if (130 == showPaintBarSize) {
                    return 7;
                } else if (150 == showPaintBarSize) {
                    return 8;
                } else if (180 == showPaintBarSize) {
                    return 9;
                } else if (maxBushSize == showPaintBarSize) {
                    return 10;
                }
            }else{
                return 1;
            }
        }
        return 0;
    }

    /**
     * false means brush, true means eraser. Every size lookup and every seekbar sync reads it.
     */
    private boolean isEasType=false;
    /**
     * Runs once, from the constructor. It sets both widths, measures the thumb inset, caches
     * resources, attaches the seekbar listener and builds the colour tabs. On a fresh object both
     * stored widths are -1, so each mode starts at minBushSize, 10.
     */
    private void initData(){
        // Both modes get a width up front so the first stroke in either mode has one.
        if (-1!=showEraserBarSize){
            // setWidth keeps a width per mode, so setting both here does not change which mode is
            // active.
            mCustomPaintLayout.setWidth(showEraserBarSize,true);
        }else{
            mCustomPaintLayout.setWidth(minBushSize,true);
        }
        if (-1!=showPaintBarSize){
            mCustomPaintLayout.setWidth(showPaintBarSize,false);
        }else{
            mCustomPaintLayout.setWidth(minBushSize,false);
        }
        // Thumb inset in pixels, applied at both ends of the track when placing the value label.
        thumb = ScreensUtils.dp2px(15.0F);
        // If the activity is null the method returns here, so neither the seekbar listener nor the
        // color tabs get set up.
        if (null == resource) {
            if (null == activity) {
                return;
            }
            // Cached for updateTextColor and for the color_none click in onClick.
            resource = activity.getResources();
        }
        // Replaces any earlier listener. Only the end-of-drag callback changes stroke widths; the
        // other two only move the value label.
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            /**
             * 停止滑动时
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Hides the value label that onStartTrackingTouch showed.
                mSeekbarText.setVisibility(View.INVISIBLE);
                // The width is applied only when the drag ends, not on every step. Table: 0→10,
                // 1→20, 2→40, 3→60, 4→70, 5→80, 6→90, 7→130, 8→150, 9→180, 10→200. Any other
                // progress leaves the stored width unchanged.
                int progress=seekBar.getProgress();
                if (isEasType){//橡皮
                    // Example: releasing at progress 4 in eraser mode stores 70 and sends it as
                    // the eraser width. getSeekbarSize later turns 70 back into 4.
                    if (progress==0){
                        showEraserBarSize=minBushSize;
                    }else if (1==progress){
                        showEraserBarSize=20;
                    }else if (2==progress){
                        showEraserBarSize=40;
                    }else if (3==progress){
                        showEraserBarSize=60;
                    }else if (4==progress){
                        showEraserBarSize=70;
                    }else if (5==progress){
                        showEraserBarSize=80;
                    }else  if (6==progress){
                        showEraserBarSize=90;
                    }else if (7==progress){
                        showEraserBarSize=130;
                    }
                    else if (8==progress){
                        showEraserBarSize=150;
                    }
                    else if (9==progress){
                        showEraserBarSize=180;
                    }
                    else if (10==progress){
                        showEraserBarSize=maxBushSize;
                    }
                }else{
                    // The brush branch, with the same table written to showPaintBarSize.
                    if (progress==0){
                        showPaintBarSize=minBushSize;
                    }else if (1==progress){
                        showPaintBarSize=20;
                    }else if (2==progress){
                        showPaintBarSize=40;
                    }else if (3==progress){
                        showPaintBarSize=60;
                    }else if (4==progress){
                        showPaintBarSize=70;
                    }else if (5==progress){
                        showPaintBarSize=80;
                    }else  if (6==progress){
                        showPaintBarSize=90;
                    }else if (7==progress){
                        showPaintBarSize=130;
                    }
                    else if (8==progress){
                        showPaintBarSize=150;
                    }
                    else if (9==progress){
                        showPaintBarSize=180;
                    }
                    else if (10==progress){
                        showPaintBarSize=maxBushSize;
                    }
                }
                // Only the current mode's width is sent; the other mode keeps its own.
                if (isEasType){
                    mCustomPaintLayout.setWidth(showEraserBarSize,true);
                }else{
                    mCustomPaintLayout.setWidth(showPaintBarSize,false);
                }
            }

            /**
             * 开始滑动时
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The label appears when the drag starts, and onProgressChanged then moves it.
                mSeekbarText.setVisibility(View.VISIBLE);
            }

            /**
             * 滑动数值改变时
             */
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {
                // Only user drags move the label. setProgress calls from onClick leave it where it
                // was.
                if (fromUser) {
                    // The label shows the progress step, not the stroke width in pixels.
                    mSeekbarText.setText(String.valueOf(progress));
                    // The width is read on every change because the label's text length changes,
                    // for example from 9 to 10.
                    float fl_sum = mSeekbarText.getWidth();//文本的宽度
                    float o_l = seekBar.getLeft();//得到原点位置
                    float numbers = Math.abs(seekBar.getMax());//得到总数据量的大小
                    // Track length without the thumb insets, split into max equal steps. Example:
                    // width 1000, thumb 45 and max 10 give 91 per step. Progress 4 then puts the
                    // label's left edge at left − labelWidth/2 + 45 + 364, centring it over the
                    // thumb.
                    float duan = (seekBar.getWidth()-2*thumb) / numbers;//得到每一段分的值
                    float number = o_l-fl_sum /2+thumb+duan*progress;
                    mSeekbarText.setX(number);
                }

            }
        });
            /*初始化 颜色*/
        if (mTabLayout.getTabCount() == 0) {
            // Tabs are built only when the layout is empty, so running this again adds no
            // duplicates. Each tab is a tenth of the screen wide, so about ten show at once.
            mImageLayoutPars= new FrameLayout.LayoutParams(ScreensUtils.getScreenWidth(activity) / 10, ViewGroup.LayoutParams.MATCH_PARENT);
            // Tab index i shows draw_bg_i and, through updateTextColor, selects color i+1. The
            // count of 35 must match both switches.
            for (int i = 0; i < 35; i++) {
                final ImageView arrow = new ImageView(activity);
                arrow.setPadding(3, 3, 3, 3);
                // The cases differ only in the drawable id. Adding a colour needs a new case here
                // and in updateTextColor, and a higher loop bound.
                switch (i) {
                    case 0:
                        arrow.setImageResource(R.drawable.draw_bg_0);
                        setmTabLayout(arrow,i);
                        break;
                    case 1:
                        arrow.setImageResource(R.drawable.draw_bg_1);
                        setmTabLayout(arrow,i);
                        break;
                    case 2:
                        arrow.setImageResource(R.drawable.draw_bg_2);
                        setmTabLayout(arrow,i);
                        break;
                    case 3:
                        arrow.setImageResource(R.drawable.draw_bg_3);
                        setmTabLayout(arrow,i);
                        break;
                    case 4:
                        arrow.setImageResource(R.drawable.draw_bg_4);
                        setmTabLayout(arrow,i);
                        break;
                    case 5:
                        arrow.setImageResource(R.drawable.draw_bg_5);
                        setmTabLayout(arrow,i);
                        break;
                    case 6:
                        arrow.setImageResource(R.drawable.draw_bg_6);
                        setmTabLayout(arrow,i);
                        break;
                    case 7:
                        arrow.setImageResource(R.drawable.draw_bg_7);
                        setmTabLayout(arrow,i);
                        break;
                    case 8:
                        arrow.setImageResource(R.drawable.draw_bg_8);
                        setmTabLayout(arrow,i);
                        break;
                    case 9:
                        arrow.setImageResource(R.drawable.draw_bg_9);
                        setmTabLayout(arrow,i);
                        break;
                    case 10:
                        arrow.setImageResource(R.drawable.draw_bg_10);
                        setmTabLayout(arrow,i);
                        break;
                    case 11:
                        arrow.setImageResource(R.drawable.draw_bg_11);
                        setmTabLayout(arrow,i);
                        break;
                    case 12:
                        arrow.setImageResource(R.drawable.draw_bg_12);
                        setmTabLayout(arrow,i);
                        break;
                    case 13:
                        arrow.setImageResource(R.drawable.draw_bg_13);
                        setmTabLayout(arrow,i);
                        break;
                    case 14:
                        arrow.setImageResource(R.drawable.draw_bg_14);
                        setmTabLayout(arrow,i);
                        break;
                    case 15:
                        arrow.setImageResource(R.drawable.draw_bg_15);
                        setmTabLayout(arrow,i);
                        break;
                    case 16:
                        arrow.setImageResource(R.drawable.draw_bg_16);
                        setmTabLayout(arrow,i);
                        break;
                    case 17:
                        arrow.setImageResource(R.drawable.draw_bg_17);
                        setmTabLayout(arrow,i);
                        break;
                    case 18:
                        arrow.setImageResource(R.drawable.draw_bg_18);
                        setmTabLayout(arrow,i);
                        break;
                    case 19:
                        arrow.setImageResource(R.drawable.draw_bg_19);
                        setmTabLayout(arrow,i);
                        break;
                    case 20:
                        arrow.setImageResource(R.drawable.draw_bg_20);
                        setmTabLayout(arrow,i);
                        break;
                    case 21:
                        arrow.setImageResource(R.drawable.draw_bg_21);
                        setmTabLayout(arrow,i);
                        break;
                    case 22:
                        arrow.setImageResource(R.drawable.draw_bg_22);
                        setmTabLayout(arrow,i);
                        break;
                    case 23:
                        arrow.setImageResource(R.drawable.draw_bg_23);
                        setmTabLayout(arrow,i);
                        break;
                    case 24:
                        arrow.setImageResource(R.drawable.draw_bg_24);
                        setmTabLayout(arrow,i);
                        break;
                    case 25:
                        arrow.setImageResource(R.drawable.draw_bg_25);
                        setmTabLayout(arrow,i);
                        break;
                    case 26:
                        arrow.setImageResource(R.drawable.draw_bg_26);
                        setmTabLayout(arrow,i);
                        break;
                    case 27:
                        arrow.setImageResource(R.drawable.draw_bg_27);
                        setmTabLayout(arrow,i);
                        break;
                    case 28:
                        arrow.setImageResource(R.drawable.draw_bg_28);
                        setmTabLayout(arrow,i);
                        break;
                    case 29:
                        arrow.setImageResource(R.drawable.draw_bg_29);
                        setmTabLayout(arrow,i);
                        break;
                    case 30:
                        arrow.setImageResource(R.drawable.draw_bg_30);
                        setmTabLayout(arrow,i);
                        break;
                    case 31:
                        arrow.setImageResource(R.drawable.draw_bg_31);
                        setmTabLayout(arrow,i);
                        break;
                    case 32:
                        arrow.setImageResource(R.drawable.draw_bg_32);
                        setmTabLayout(arrow,i);
                        break;
                    case 33:
                        arrow.setImageResource(R.drawable.draw_bg_33);
                        setmTabLayout(arrow,i);
                        break;
                    case 34:
                        arrow.setImageResource(R.drawable.draw_bg_34);
                        setmTabLayout(arrow,i);
                        break;
                }
            }
        }
    }
    /**
     * In pixels. It is set once in initData and used only to place the label.
     */
    private float thumb;
    private SeekBar mSeekbar;
    /**
     * Filled on demand from the activity, in initData or in updateTextColor.
     */
    private Resources resource;
    private TabLayout mTabLayout;
    private View mSeekBarView,mLeftDefaultColor;
    /**
     * A single LayoutParams instance shared by all 35 tab images. It is built before the loop
     * because setmTabLayout reads it.
     */
    private FrameLayout.LayoutParams mImageLayoutPars;
    /**
     * Builds one colour tab and appends it. Tabs are added in loop order, so the tag i on each
     * tab's parent equals that tab's position and its colour index.
     */
    private void setmTabLayout(ImageView ImagR,int i){
        ImagR.setLayoutParams(mImageLayoutPars);
        if (i==0){
            // Only the first tab gets the oneselect background.
            ImagR.setBackgroundResource(R.drawable.draw_paing_oneselect);
        }else{
            ImagR.setBackgroundResource(R.drawable.draw_paingselect);
        }
        TabLayout.Tab tab = mTabLayout.newTab();
        tab.setCustomView(ImagR);
        // The custom view's parent is the tab's own view, which setCustomView placed it in. The
        // index is tagged there, and this listener takes over the tab's default click.
        View parent = (View)tab.getCustomView().getParent();
        parent.setTag(i);
        parent.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Integer  index=(Integer) v.getTag();
                // Picking a color while the eraser is active also switches back to the brush, so
                // the chosen color takes effect.
                mTabLayout.getTabAt(index).select();
                // Runs on every tap, so the colour is applied again even when the tab was already
                // selected.
                updateTextColor(index);
                if (isEasType){
                    mCustomPaintLayout.setEraser(false);
                    isEasType=false;
                    setHubiAndEaseStauts();
                    // Reads the text from the activity's resources directly, not from the cached
                    // resource field.
                    mRightText.setText(activity.getResources().getText(R.string.brushs));
                }
            }
        });
        mTabLayout.addTab(tab);
    }

    //设置左右视图状态
    private void setHubiAndEaseStauts(){
        // Exactly one of the two icons is selected at a time, matching isEasType.
        if (isEasType){
            mLeftEase.setSelected(true);
            mRightHuabi.setSelected(false);
        }else{
            mLeftEase.setSelected(false);
            mRightHuabi.setSelected(true);
        }
    }


    /**
     * 设置画笔颜色属性
     */
    private void updateTextColor(int num_indx) {
        // resource may still be null here if initData returned early.
        if (null == resource) {
            // With no activity either, the method returns and the colour stays as it was.
            if (null == activity) {
                return;
            }
            resource = activity.getResources();
        }
        // Example: tab 9 sets color10. An index outside 0 to 34 matches no case and leaves the
        // colour unchanged.
        switch (num_indx) {
            case 0:
                setPaintColor(resource.getColor(R.color.color1));
                break;
            case 1:
                setPaintColor(resource.getColor(R.color.color2));
                break;
            case 2:
                setPaintColor(resource.getColor(R.color.color3));
                break;
            case 3:
                setPaintColor(resource.getColor(R.color.color4));
                break;
            case 4:
                setPaintColor(resource.getColor(R.color.color5));
                break;
            case 5:
                setPaintColor(resource.getColor(R.color.color6));
                break;
            case 6:
                setPaintColor(resource.getColor(R.color.color7));
                break;
            case 7:
                setPaintColor(resource.getColor(R.color.color8));
                break;
            case 8:
                setPaintColor(resource.getColor(R.color.color9));
                break;
            case 9:
                setPaintColor(resource.getColor(R.color.color10));
                break;

            case 10:
                setPaintColor(resource.getColor(R.color.color11));
                break;

            case 11:
                setPaintColor(resource.getColor(R.color.color12));

                break;
            case 12:
                setPaintColor(resource.getColor(R.color.color13));

                break;
            case 13:
                setPaintColor(resource.getColor(R.color.color14));

                break;
            case 14:
                setPaintColor(resource.getColor(R.color.color15));

                break;
            case 15:
                setPaintColor(resource.getColor(R.color.color16));
                break;
            case 16:
                setPaintColor(resource.getColor(R.color.color17));
                break;
            case 17:
                setPaintColor(resource.getColor(R.color.color18));
                break;
            case 18:
                setPaintColor(resource.getColor(R.color.color19));
                break;
            case 19:
                setPaintColor(resource.getColor(R.color.color20));
                break;

            case 20:
                setPaintColor(resource.getColor(R.color.color21));
                break;

            case 21:
                setPaintColor(resource.getColor(R.color.color22));

                break;
            case 22:
                setPaintColor(resource.getColor(R.color.color23));

                break;
            case 23:
                setPaintColor(resource.getColor(R.color.color24));

                break;
            case 24:
                setPaintColor(resource.getColor(R.color.color25));

                break;
            case 25:
                setPaintColor(resource.getColor(R.color.color26));
                break;
            case 26:
                setPaintColor(resource.getColor(R.color.color27));
                break;
            case 27:
                setPaintColor(resource.getColor(R.color.color28));
                break;
            case 28:
                setPaintColor(resource.getColor(R.color.color29));
                break;


            case 29:
                setPaintColor(resource.getColor(R.color.color30));
                break;


            case 30:
                setPaintColor(resource.getColor(R.color.color31));
                break;

            case 31:
                setPaintColor(resource.getColor(R.color.color32));

                break;
            case 32:
                setPaintColor(resource.getColor(R.color.color33));

                break;
            case 33:
                setPaintColor(resource.getColor(R.color.color34));

                break;
            case 34:
                setPaintColor(resource.getColor(R.color.color35));

                break;
        }
    }

    /**
     * Only forwards the colour. It takes effect at the next stroke's touch-down, and it does not
     * leave eraser mode, where CLEAR ignores the colour.
     */
    protected void setPaintColor(int Color){
        mCustomPaintLayout.setColor(Color);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Cancel and OK do not hide the panel; setPaintGoneView does that.
        switch (v.getId()) {
            // Cancel clears the strokes and reports no result.
            case R.id.cancle_btn:
                // Clears the painted layer only. Widths, colour and mode stay for the next
                // session.
                if (null!=mCustomPaintLayout){
                    mCustomPaintLayout.reset();
                }
                if (null != mEditOver) {
                    mEditOver.editImageOver(false, null);
                }
                break;
            case R.id.color_none: //左边颜色按钮
                // The plain color button uses color4, the same color as tab index 3.
                setPaintColor(resource.getColor(R.color.color4));
                break;
            case R.id.brush_text:
                // Opens the size panel. The two text views swap their enabled state, so the text
                // of the open panel is the disabled one.
                mLeftText.setEnabled(true);
                mRightText.setEnabled(false);
                mSeekBarView.setVisibility(View.VISIBLE);
                mSeekbarRightView.setVisibility(View.VISIBLE);
                mSeekbar.setVisibility(View.VISIBLE);
                mLeftDefaultColor.setVisibility(View.GONE);
                mTabLayout.setVisibility(View.GONE);
                // Syncs the seekbar to the stored width of the current mode.
                mSeekbar.setProgress(getSeekbarSize());
                break;
            case R.id.right_text:
                // Opens the colour panel, the reverse of the size panel. It shows the plain colour
                // button and the tabs, and hides the seekbar views.
                mLeftText.setEnabled(false);
                mRightText.setEnabled(true);
                mSeekBarView.setVisibility(View.GONE);
                mSeekbarRightView.setVisibility(View.GONE);
                mSeekbar.setVisibility(View.GONE);
                mLeftDefaultColor.setVisibility(View.VISIBLE);
                mTabLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.ok_btn:
                // The save runs as a task. The result arrives later through the task's
                // onPostResult, not here.
                savePaintImage();
                break;
            case R.id.do_right_action:
                // Toggles the mode and the icons. The seekbar is set after the flip so it shows
                // the new mode's width.
                if (isEasType){
                    isEasType=false;
                    setHubiAndEaseStauts();
                }else{
                    isEasType=true;
                    setHubiAndEaseStauts();
                }
                mSeekbar.setProgress(getSeekbarSize());
                break;
            case R.id.left_ease://橡皮
                // isEasType must be set before getSeekbarSize so the seekbar shows the eraser
                // width rather than the brush width.
                isEasType=true;
                setHubiAndEaseStauts();
                // setEraser only affects future strokes, because CustomPaintyLayout reads the mode
                // at each touch-down.
                mCustomPaintLayout.setEraser(true);
                // The size panel's text names the current mode. right_pen and a colour tab tap set
                // it back to brushs.
                mRightText.setText(activity.getResources().getText(R.string.erasers));
                mSeekbar.setProgress(getSeekbarSize());
                break;
            case R.id.right_pen://画笔
                isEasType=false;
                setHubiAndEaseStauts();
                mCustomPaintLayout.setEraser(false);
                mRightText.setText(activity.getResources().getText(R.string.brushs));
                mSeekbar.setProgress(getSeekbarSize());
                break;
        }
    }
    /**
     * The painting surface this panel configures. The save task reads its layer through the weak
     * reference to this object.
     */
    private CustomPaintyLayout mCustomPaintLayout;

    public void onDestroy() {
        // Cancels a pending save and recycles the bitmap given to checkPaintBitmap; nothing may
        // draw that bitmap afterwards.
        if (null != mSavePaintImageTask && !mSavePaintImageTask.isCancelled()) {
            mSavePaintImageTask.cancel(true);
        }
        // The isRecycled check means a second call to onDestroy does not recycle the bitmap again.
        if (null != indexShowBitmaps && !indexShowBitmaps.isRecycled()) {
            indexShowBitmaps.recycle();
        }
    }
}
