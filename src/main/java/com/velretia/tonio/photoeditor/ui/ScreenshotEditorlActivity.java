/*
 * Hosts a photo editor for one image: it reads an image path from the launching intent, has an
 * ImageEditPresenterImpl decode it, shows the result in the main edit view, and lets the user open
 * one edit mode at a time from the bottom tabs. Each mode's layout helper is built on first use,
 * receives the current bitmap, and reports back through editImageOver. editImageOver swaps the
 * shown bitmap, records the change in RedoUndoController and returns to the plain view. indexModle
 * holds the open mode, with 0 meaning none, and a new mode can only be opened from 0. Saving goes
 * through the presenter, whose callbacks are posted to a main-thread handler that onDestroy
 * clears.
 */
package com.velretia.tonio.photoeditor.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.velretia.tonio.common.listener.ICommentInterface;
import com.velretia.tonio.common.listener.IDoEditOver;
import com.velretia.tonio.common.listener.IEditViewBack;
import com.velretia.tonio.common.listener.IPresenterBack;
import com.velretia.tonio.common.listener.ISeekbarPress;
import com.velretia.tonio.common.listener.ISeekbarStatus;
import com.velretia.tonio.common.listener.IStickerSeekbar;
import com.velretia.tonio.common.utils.AnimUtil;
import com.velretia.tonio.common.utils.BmpUtils;
import com.velretia.tonio.common.utils.ImageUpdateSysDb;
import com.velretia.tonio.common.utils.ShowToasts;
import com.velretia.tonio.common.utils.imagephoto.PhotosUtils;
import com.velretia.tonio.common.utils.img.ImageEditPresenterImpl;
import com.velretia.tonio.common.view.AutoImageForxEditView;
import com.velretia.tonio.common.view.AutoImageEditView;
import com.velretia.tonio.common.view.RotatedView;
import com.velretia.tonio.common.view.StickerkView;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.layout.cropmaing.CropMainView;
import com.velretia.tonio.photoeditor.layout.doodle.PaintLayout;
import com.velretia.tonio.photoeditor.layout.drawpaintlayout.CustomPaintyLayout;
import com.velretia.tonio.photoeditor.layout.drawpaintlayout.PaintDrawView;
import com.velretia.tonio.photoeditor.layout.filterlayout.FilterLayout;
import com.velretia.tonio.photoeditor.layout.framlayout.FramesLayout;
import com.velretia.tonio.photoeditor.layout.graffiti.DrawGraffitifView;
import com.velretia.tonio.photoeditor.layout.rotate.RotateEditLayout;
import com.velretia.tonio.photoeditor.layout.screenshot.ScreenShotLayout;
import com.velretia.tonio.photoeditor.layout.text.TxtRootLayout;
import com.velretia.tonio.photoeditor.ui.base.BaseActivity;
import com.velretia.tonio.photoeditor.utils.CommentDialog;
import com.velretia.tonio.photoeditor.utils.RedoUndoController;
import com.velretia.tonio.photoeditor.views.CameraView;
import com.velretia.tonio.photoeditor.views.service.SDK_A;
import com.velretia.tonio.photoscreen.view.crop.CropImagefView;
import com.openmediation.sdk.OmAds;

import java.lang.ref.WeakReference;

/**
 * Implements the callback interfaces of the presenter, the comment dialog and the mode helpers, so
 * each of them reports back to this one activity, which owns all shared state.
 */
public class ScreenshotEditorlActivity extends BaseActivity implements
        IEditViewBack, View.OnClickListener, ICommentInterface, IDoEditOver,
        ISeekbarStatus, IStickerSeekbar {

    /**
     * Shows the current bitmap. It is hidden while the rotate, crop, filter and frame modes draw
     * their own view, and during the camera snapshot; otherwise it is visible.
     */
    public AutoImageForxEditView mMyImageViewForEdit;
    private TabLayout mTabLayout;
    private View mDoEditView;
    private ViewStub mTopViewSub, mBottomViewSub;
    private View mSeekBarView;
    private SeekBar mSeekbar;
    /**
     * Receives the filter seek bar's moves. It is taken once from the filter layout the first time
     * filter mode opens, so it is null until then and earlier moves are dropped.
     */
    private ISeekbarPress mISeekbarPress;

    //当前展示的图片
    private int indexModle;
    /**
     * The bitmap in the main view. It is replaced only through checkBitmapForMainView, handed to
     * whichever mode opens, saved by startTaskPresenter and recycled in onDestroy.
     */
    private Bitmap indexShowBitmap;
    private String mainImagePath;
    private RotateEditLayout mEditRotateLayout;
    private PaintLayout mDrawPaintMainLayout;
    public RedoUndoController mRedoUndoController;
    private CameraView mCaremaImage;
    /**
     * Picks the presenter loader in loadMainImage: 1 uses photoImageToBitmap, 2 uses
     * openCameraToBitamp, and any other value uses makeToBitmapForFilePath. The retry in
     * loadBitmapFail rewrites it.
     */
    int pathForType;
    private View mLoadingView;
    private TextView mLoadingText, mReshText;
    private ProgressBar mProgressBar;

    private WeakReference<ScreenshotEditorlActivity> mContext;
    /**
     * Size of the camera preview surface, or -1 when not given. Both must be positive for
     * loadImagePathCallBack to take the snapshot route.
     */
    private int cameraSurfaceWidth = -1, cameraSurfaceHeight = -1;
    private CommentDialog mCommentDialog;
    private TxtRootLayout mMainTxtRootLayout;
    private CropMainView mCropMainView;
    private ScreenShotLayout mImageEdLayout;
    private MyHandler myHandler;
    private PaintDrawView mDrawPaintView;
    /**
     * ViewStub.inflate works only once per stub, so these flags let the two stubs inflate on the
     * first mode switch and never again.
     */
    private boolean bottomLoaed = false, topLoaded = false;
    private View mStickerBarView;
    private SeekBar mStickSeekBar;
    private FilterLayout mFilterMainRootLayout;
    private Dialog dialog;
    private FramesLayout mFramMainRootLayout;
    /**
     * Sent with each filter seek bar move. It is set from the types argument of
     * progressVisibleOrGone and starts at 1.
     */
    private int indexType = 1;
    private View mMainTitleView;
    public int quality;
    private IPresenterBack taskPresenter;

    public int offsetX;
    public int aspectRatioX;
    public int aspectRatioY;
    public boolean fixAspectRatio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fun_picturea_edit);
        // Views must be found before initIntent, because initData attaches listeners to them and
        // the load callbacks write to them.
        initView();
        initIntent();

        SDK_A.Companion.launch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the resume state to SDK_A and to the OmAds SDK; onPause reverses both.
        SDK_A.Companion.setParentActivityResume(true);
        OmAds.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDK_A.Companion.setParentActivityResume(false);
        OmAds.onPause(this);
    }

    /**
     * init intent data
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The explicit path extra wins. The intent's data URI is turned into a file path only
            // when this extra is missing or empty.
            mainImagePath = intent.getStringExtra("index_select_file_path");
            pathForType = intent.getIntExtra("index_select_image_type", 0);
            if (2 == pathForType) {
                // Surface sizes are read only for camera loads, type 2.
                cameraSurfaceWidth = intent.getIntExtra("surface_width", -1);
                cameraSurfaceHeight = intent.getIntExtra("surface_height", -1);
            }
            if (TextUtils.isEmpty(mainImagePath)) {
                Uri uri = intent.getData();
                if (null != uri) {
                    String result = PhotosUtils.getRealFilePath(this, uri);
                    if (!TextUtils.isEmpty(result)) {
                        mainImagePath = result;
                    }
                }
            }
        }
        // With no path from either source there is nothing to show, so the activity closes before
        // initData and loading run.
        if (TextUtils.isEmpty(mainImagePath)) {
            ShowToasts.showToast(R.string.no_data);
            finish();
            return;
        }
        initData();
        loadMainImage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent in initIntent return this new intent instead of the one that
        // started the activity.
        setIntent(intent);
        initIntent();
    }

    /**
     * Only finds views and wires the two title buttons; the tab and seek bar listeners are added
     * later in initData.
     */
    private void initView() {
        mMainTitleView = findViewById(R.id.edit_top_view);
        mCaremaImage = findViewById(R.id.camera_showimages);
        mMyImageViewForEdit = findViewById(R.id.main_image);
        mTabLayout = findViewById(R.id.main_bottom_tables);

        findViewById(R.id.back_btns).setOnClickListener(this);
        findViewById(R.id.title_save_image).setOnClickListener(this);
        mDoEditView = findViewById(R.id.image_do_view);
        mTopViewSub = findViewById(R.id.sub_top_view);
        mBottomViewSub = findViewById(R.id.bottom_view_sub);
        mSeekBarView = findViewById(R.id.ll_filter);
        mSeekbar = findViewById(R.id.sb_smooth_value);
        // A 0..1000 range leaves room for the scaling in progressVisibleOrGone, which maps its
        // 0..230 values onto this bar.
        mSeekbar.setMax(1000);
        mStickerBarView = findViewById(R.id.ll_sticker);
        mStickSeekBar = findViewById(R.id.sb_sticker_value);

        mLoadingView = findViewById(R.id.loading_view);
        mLoadingText = mLoadingView.findViewById(R.id.tv_load);
        mProgressBar = mLoadingView.findViewById(R.id.pb_load);
        mReshText = mLoadingView.findViewById(R.id.tv_resh);
    }


    private void initData() {
        // Created on the thread that runs onCreate or onNewIntent, so every Runnable posted from
        // presenter callbacks runs on that thread's looper.
        myHandler = new MyHandler();
        // A new intent can arrive while an edit mode is open; that mode is left first.
        checkIndexViewStatus();
        mContext = new WeakReference<ScreenshotEditorlActivity>(ScreenshotEditorlActivity.this);
        mCommentDialog = new CommentDialog(this, getString(R.string.without_save));
        mCommentDialog.setCancle(false);
        mCommentDialog.setCommentInterface(this);
        // The controller gets the activity and the title bar. exitActivity asks it whether a save
        // is needed, and checkBitmapForMainView hands it each old/new bitmap pair.
        mRedoUndoController = new RedoUndoController(mContext.get(), mMainTitleView);
        // initData runs again for each new intent, so the listener it added before goes first.
        mTabLayout.clearOnTabSelectedListeners();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions start at 0 while modes start at 1, so the first tab opens mode 1,
                // the sticker mode.
                checkoutIndexViewForEditModle(tab.getPosition() + 1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                dismissLoadingDialog();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A tab that is still selected after backing out to mode 0 only fires reselect, so
                // reselect must also open the mode.
                checkoutIndexViewForEditModle(tab.getPosition() + 1);
            }
        });

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are passed on. setProgress in progressVisibleOrGone also fires
                // this listener, with fromUser false, and must not feed back into the filter.
                if (fromUser) {
                    if (null != mISeekbarPress) {
                        mISeekbarPress.setIndexSeekBarSize(progress, indexType);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dismissLoadingDialog();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dismissLoadingDialog();
            }
        });
        mStickSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in indexStickerAlps arrives here with fromUser false, so that value
                // is not sent back to the sticker layout.
                if (fromUser) {
                    if (null != mImageEdLayout) {
                        mImageEdLayout.setIndexSeekbarSize(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dismissLoadingDialog();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dismissLoadingDialog();
            }
        });

    }


    /**
     * The presenter is built once and reused by retries and by saving. Results arrive in
     * loadImagePathCallBack or loadBitmapFail.
     */
    final void loadMainImage() {
        if (null == taskPresenter) {
            dismissLoadingDialog();
            taskPresenter = new ImageEditPresenterImpl(this);
        }

        if (1 == pathForType) {
            taskPresenter.photoImageToBitmap(mainImagePath);
        } else if (2 == pathForType) {
            taskPresenter.openCameraToBitamp(mainImagePath);
        } else {
            taskPresenter.makeToBitmapForFilePath(mainImagePath);
        }
    }

    /**
     * Closes at once when RedoUndoController reports nothing to save. Otherwise the no-save dialog
     * decides: continueDo leaves and cancel stays.
     */
    private void exitActivity() {
        boolean isNeedSave = mRedoUndoController.indexImageIsNeedSave(true);
        if (!isNeedSave) {
            dismissLoadingDialog();
            finish();
        } else {
            mCommentDialog.show();
        }
    }

    /**
     * Every path ends by closing the open edit mode. A null bitmap adds an error toast. The same
     * bitmap object as the current one changes nothing else. A new bitmap is shown fit to screen
     * and stored. With isAnimtion true, the old/new pair first goes to RedoUndoController and the
     * title bar slides back, so edits are recorded while loads, which pass false, are not.
     */
    public void checkBitmapForMainView(final Bitmap indexBitmap, boolean isAnimtion) {
        if (null == indexBitmap) {
            dismissLoadingDialog();
            checkIndexViewStatus();
            ShowToasts.showToast(R.string.image_emtyp);
            return;
        }
        if (null != indexShowBitmap && indexShowBitmap == indexBitmap) {
            checkIndexViewStatus();
            return;
        }
        if (isAnimtion) {
            mRedoUndoController.switchMainBit(indexShowBitmap, indexBitmap);
            mMainTitleView.setVisibility(View.VISIBLE);
            mMainTitleView.setAnimation(AnimUtil.moveToViewTop());
        }
        mMyImageViewForEdit.setImageBitmap(indexBitmap);
        mMyImageViewForEdit.setDisplayType(AutoImageEditView.DisplayType.FIT_TO_SCREEN);
        checkIndexViewStatus();
        indexShowBitmap = indexBitmap;
    }

    /**
     * Opens mode modle only from the plain view. Example: tab position 3 gives modle 4. With
     * indexModle 0, the tabs and title slide away, the stubs inflate if needed, the rotate layout
     * is built once and given the bitmap, the main view is hidden, and indexModle becomes 4.
     */
    private void checkoutIndexViewForEditModle(final int modle) {
        //当前模式和之前显示的一样，不操作,
        if (indexModle == modle) {
            dismissLoadingDialog();
            return;
        }
        // Text mode refuses with its own toast. Any other open mode is turned away silently by the
        // else branch below.
        if (3 == indexModle) {
            dismissLoadingDialog();
            ShowToasts.showToast(R.string.exit_txt_modle);
            return;
        }
        //如果前界面是编辑显示状态，复原界面缩放行为
        if (0 == indexModle) {
            // Every mode reads indexShowBitmap, and frame mode calls getWidth on it, so no mode
            // opens before a bitmap is loaded.
            if (null == indexShowBitmap) {
                ShowToasts.showToast(R.string.image_emtyp);
                return;
            }
            mDoEditView.setBackgroundColor(getResources().getColor(R.color.image_edit_bg));
            //当编辑图片缩放倍率不是１时，就复位操作
            final float scale = mMyImageViewForEdit.getScale();
            // Resets any user zoom to scale 1 before a mode takes over the image.
            if (scale != 1) {
                mMyImageViewForEdit.zoomTo(1, 500);
            }
            mTabLayout.setVisibility(View.GONE);
            mTabLayout.setAnimation(AnimUtil.moveToViewBottom());
            mMainTitleView.setVisibility(View.GONE);
            mMainTitleView.setAnimation(AnimUtil.moveGoneViewTop());
        } else {
            //其他编辑模式下不切换
            return;
        }
        if (!topLoaded) {
            mTopViewSub.inflate();
            topLoaded = true;
        }
        if (!bottomLoaed) {
            mBottomViewSub.inflate();
            bottomLoaed = true;
        }

        // Rotate, crop, filter and frame hide the main view and show the bitmap in their own
        // views. Text, doodle, paint and sticker keep it visible but turn off its zoom and
        // panning, which checkIndexViewStatus turns back on.
        switch (modle) {
            case 3: {
                //文字编辑
                if (null == mMainTxtRootLayout) {
                    RelativeLayout txtRoot = findViewById(R.id.edit_txt_view);
                    RelativeLayout txtLayout = findViewById(R.id.text_view_layout);
                    mMainTxtRootLayout = new TxtRootLayout(txtRoot,
                            txtLayout, this, mContext.get());
                }
                mMainTxtRootLayout.checkTextVisible(indexShowBitmap);
                mMyImageViewForEdit.setScaleEnabled(false);
                mMyImageViewForEdit.setIndexImageMoveStatus(false);
                break;
            }
            case 4: {
                //旋转编辑
                if (null == mEditRotateLayout) {
                    RotatedView rotatedView = findViewById(R.id.do_bitmap_view);
                    View scrollView = findViewById(R.id.image_rotate_view);
                    mEditRotateLayout = new RotateEditLayout(scrollView, rotatedView, this);
                }
                mEditRotateLayout.checkRotateBitmap(indexShowBitmap, true);
                mMyImageViewForEdit.setVisibility(View.GONE);
                break;
            }
            case 5: {
                //裁剪编辑
                if (null == mCropMainView) {
                    View lsroot = findViewById(R.id.image_crop_view);
                    CropImagefView cropImagefView = findViewById(R.id.cropmageView);
                    mCropMainView = new CropMainView(lsroot, cropImagefView,
                            this);
                }
                mCropMainView.checkCropBitmap(indexShowBitmap);
                mMyImageViewForEdit.setVisibility(View.GONE);
                break;
            }
            case 6: {
                //涂鸦编辑
                if (null == mDrawPaintMainLayout) {
                    View drawRoot = findViewById(R.id.image_draw_point_view);
                    DrawGraffitifView graffitifView = findViewById(R.id.draw_view);
                    View listLayout = findViewById(R.id.drawLayout);
                    View top = findViewById(R.id.draw_uodo_panel);
                    mDrawPaintMainLayout = new PaintLayout(drawRoot,
                            graffitifView, listLayout, top,
                            mContext.get(), this);
                }
                mMyImageViewForEdit.setScaleEnabled(false);
                mMyImageViewForEdit.setIndexImageMoveStatus(false);
                mMyImageViewForEdit.setVisibility(View.VISIBLE);
                final int viewHeight = mMyImageViewForEdit.getHeight();
                // The doodle layout receives the main view's current height along with the bitmap.
                mDrawPaintMainLayout.checkDoodBitmap(indexShowBitmap, viewHeight);
                break;
            }
            case 7: {
                if (null == mFramMainRootLayout) {
                    //选择框架
                    View frameRoot = findViewById(R.id.image_edit_fram_views);
                    View show = findViewById(R.id.show_fram_top_views);
                    mFramMainRootLayout = new FramesLayout(frameRoot,
                            show, mContext.get(), this);
                }
                // Frame size comes from the bitmap's pixel width and height and is set before the
                // frame view is shown.
                mFramMainRootLayout.setBitmWAndH(indexShowBitmap.getWidth(), indexShowBitmap.getHeight());
                mMyImageViewForEdit.setVisibility(View.GONE);
                mFramMainRootLayout.setFramVisibleView(indexShowBitmap);
                break;
            }
            case 8: {
                //自定义涂鸦
                if (null == mDrawPaintView) {
                    View totalView = findViewById(R.id.image_edit_paing_views);
                    CustomPaintyLayout paint = findViewById(R.id.paint_show_view);
                    mDrawPaintView = new PaintDrawView(totalView,
                            paint, mContext.get(), this);
                }
                mDrawPaintView.checkPaintBitmap(indexShowBitmap);
                mMyImageViewForEdit.setScaleEnabled(false);
                mMyImageViewForEdit.setIndexImageMoveStatus(false);
                break;
            }
            case 2: {
                //滤镜编辑
                if (null == mFilterMainRootLayout) {
                    View filter = findViewById(R.id.image_edit_filter_views);
                    ImageView imageView = findViewById(R.id.filter_image_view);
                    mFilterMainRootLayout = new FilterLayout(filter, imageView,
                            mContext.get(), this, this);
                }
                // Fetched once; later filter entries reuse the same receiver.
                if (null == mISeekbarPress) {
                    mISeekbarPress = mFilterMainRootLayout.getIndexProgressBarData();
                }
                mFilterMainRootLayout.showFilterView(indexShowBitmap);
                mMyImageViewForEdit.setVisibility(View.GONE);
                break;
            }
            case 1: {
                //贴纸
                if (null == mImageEdLayout) {
                    View sticker = findViewById(R.id.image_sticker_view);
                    StickerkView stickerView = findViewById(R.id.edit_sticker);
                    mImageEdLayout = new ScreenShotLayout(sticker,
                            stickerView, mContext.get(), this,
                            this);
                }
                mImageEdLayout.checkStickerVisible(indexShowBitmap);
                mMyImageViewForEdit.setScaleEnabled(false);
                mMyImageViewForEdit.setIndexImageMoveStatus(false);
                break;
            }
            default:
                break;
        }

        // Set only after the mode has been set up; the early returns above leave it unchanged.
        indexModle = modle;
    }

    /**
     * Closes the mode that indexModle names and returns to the plain view. It hides that mode's
     * helper views, turns zoom and panning back on where the mode turned them off, shows the tabs,
     * main image and title, and resets indexModle to 0. With no mode open it does nothing, so it
     * can be called after every bitmap change.
     */
    private void checkIndexViewStatus() {
        if (0 != indexModle) {
            mTabLayout.setVisibility(View.VISIBLE);
            mTabLayout.setAnimation(AnimUtil.moveToViewLocation());
            switch (indexModle) {
                // Each helper used below is non-null here, because indexModle only takes a mode's
                // value after that mode's helper was built.
                case 3: {
                    dismissLoadingDialog();
                    mMainTxtRootLayout.setTextGoneView();
                    mMyImageViewForEdit.setScaleEnabled(true);
                    mMyImageViewForEdit.setIndexImageMoveStatus(true);
                    break;
                }
                case 4: {
                    dismissLoadingDialog();
                    mEditRotateLayout.setRotateGoneView();
                    break;
                }
                case 5: {
                    dismissLoadingDialog();
                    mCropMainView.setCropGoneView();
                    mMyImageViewForEdit.setScaleEnabled(true);
                    break;
                }
                case 6: {
                    dismissLoadingDialog();
                    mDrawPaintMainLayout.setDoodGoneView();
                    mMyImageViewForEdit.setVisibility(View.VISIBLE);
                    mMyImageViewForEdit.setScaleEnabled(true);
                    mMyImageViewForEdit.setIndexImageMoveStatus(true);
                    break;
                }
                case 8: {
                    dismissLoadingDialog();
                    mDrawPaintView.setPaintGoneView();
                    mMyImageViewForEdit.setScaleEnabled(true);
                    mMyImageViewForEdit.setIndexImageMoveStatus(true);
                    break;
                }
                case 2: {
                    dismissLoadingDialog();
                    // The filter and sticker seek bars belong to the activity layout, not to their
                    // helpers, so leaving those modes hides them here.
                    mSeekBarView.setVisibility(View.GONE);
                    mFilterMainRootLayout.hidFilterView();
                    mMyImageViewForEdit.setVisibility(View.VISIBLE);
                    break;
                }
                case 7: {
                    dismissLoadingDialog();
                    mFramMainRootLayout.hidFramView();
                    mMyImageViewForEdit.setVisibility(View.VISIBLE);
                    break;
                }
                case 1: {
                    dismissLoadingDialog();
                    mStickerBarView.setVisibility(View.GONE);
                    mImageEdLayout.setStickerGoneView();
                    mMyImageViewForEdit.setScaleEnabled(true);
                    mMyImageViewForEdit.setIndexImageMoveStatus(true);
                    break;
                }
                default:
                    break;
            }
            mDoEditView.setBackgroundColor(getResources().getColor(R.color.edit_image_bg));
            mMyImageViewForEdit.setVisibility(View.VISIBLE);
            indexModle = 0;
            mMainTitleView.setVisibility(View.VISIBLE);
            mMainTitleView.setAnimation(AnimUtil.moveToViewTop());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btns: {
                exitActivity();
                break;
            }
            case R.id.title_save_image: {
                startTaskPresenter();
                break;
            }
            default:
                break;
        }
    }

    /**
     * taskPresenter exists here, because a bitmap can only be set after loadMainImage built it.
     * The saving dialog is created once, cannot be cancelled, and is dismissed in saveBitmapBack.
     */
    private void startTaskPresenter() {
        if (null == indexShowBitmap) {
            dismissLoadingDialog();
            ShowToasts.showToast(R.string.image_emtyp);
            return;
        }
        if (null == dialog) {
            dialog = getLoadingDialog(this, R.string.saving_image, false);
        }
        dialog.show();
        taskPresenter.saveIndexBitmap(indexShowBitmap);
    }


    @Override
    public void continueDo() {
        dismissLoadingDialog();
        finish();
    }

    @Override
    public void cancel() {
        mCommentDialog.dismiss();
        dismissLoadingDialog();
    }

    @Override
    public void onActionA() {
        dismissLoadingDialog();
    }

    @Override
    public void onActionB() {
        dismissLoadingDialog();
    }

    @Override
    public void onActionC() {
        dismissLoadingDialog();
    }

    @Override
    public void onActionD() {
        dismissLoadingDialog();
    }

    @Override
    public void onActionE() {
        dismissLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries the text entered for text mode. Its string, color and style index
        // go to the text layout, but only if text mode has been opened before.
        switch (requestCode) {
            case 1: {
                if (null == data) {
                    dismissLoadingDialog();
                    return;
                }
                String path = data.getStringExtra("show_text");
                int color = data.getIntExtra("text_color", 0);
                int index = data.getIntExtra("text_style", 0);
                if (null != mMainTxtRootLayout) {
                    mMainTxtRootLayout.setIndexTextStickerViewText(path, color, index);
                }
                break;
            }
        }
    }

    @Override
    public void loadImagePathCallBack(final Bitmap bitmap) {
        if (null == myHandler) {
            dismissLoadingDialog();
            return;
        }
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null == bitmap) {
                    loadBitmapFail();
                    return;
                }
                // For camera loads with a known surface size, the bitmap is laid out at exactly
                // that size in mCaremaImage and then captured from that view. The capture, not the
                // decoded bitmap, becomes the edit bitmap.
                if (cameraSurfaceWidth > 0 && cameraSurfaceHeight > 0) {
                    mCaremaImage.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = mCaremaImage.getLayoutParams();
                    layoutParams.width = cameraSurfaceWidth;
                    layoutParams.height = cameraSurfaceHeight;
                    mCaremaImage.setImageBitmap(bitmap);
                    mMyImageViewForEdit.setVisibility(View.GONE);
                    // The post puts the capture after work already queued, such as the layout pass
                    // for the new size.
                    mCaremaImage.post(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap target = BmpUtils.loadBitmapFromView(mCaremaImage);
                            // false: the first image is not recorded as an undoable edit.
                            checkBitmapForMainView(target, false);
                            mCaremaImage.setVisibility(View.GONE);
                            mMyImageViewForEdit.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    mCaremaImage.setVisibility(View.GONE);
                    mMyImageViewForEdit.setVisibility(View.VISIBLE);
                    checkBitmapForMainView(bitmap, false);
                }
                // Runs on both routes, so the loading overlay goes away as soon as the bitmap is
                // handed on.
                mLoadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void loadBitmapFail() {
        if (null == myHandler) {
            return;
        }
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                ShowToasts.showToast(R.string.image_load_refresh);
                mLoadingView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingText.setText(getString(R.string.image_load_refresh));
                mReshText.setVisibility(View.VISIBLE);
                mReshText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissLoadingDialog();
                        if (1 == pathForType) {
                            pathForType = 3;
                        } else if (2 == pathForType) {
                            pathForType = 1;
                        } else {
                            pathForType = 2;
                        }
                        loadMainImage();
                    }
                });
            }
        });
    }

    @Override
    public void saveBitmapBack(final boolean isSuccess, final String savePath, final String dateAdded) {
        dismissLoadingDialog();
        if (null == myHandler) {
            return;
        }
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != dialog) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                if (isSuccess) {
                    Intent intent = new Intent(ScreenshotEditorlActivity.this, PhotoLookuActivity.class);
                    intent.putExtra("capture_iamgepath", savePath);
                    startActivity(intent);
                    ShowToasts.showToast(R.string.image_save_success);
                    ImageUpdateSysDb.updateSystemImageDb(savePath, dateAdded);
                    finish();
                } else {
                    ShowToasts.showToast(R.string.save_error);
                }
            }
        });
    }


    @Override
    public void editImageOver(boolean isTrue, Bitmap bitmap) {
        if (isTrue && null != bitmap) {
            checkBitmapForMainView(bitmap, true);
        } else {
            checkBitmapForMainView(indexShowBitmap, false);
        }
    }

    /**
     * Changes no state and shows or hides nothing; every caller in this class ignores the returned
     * string.
     */
    final String dismissLoadingDialog() {
        for (int i = 0; i < 2; i++) {
        }
        return "str";
    }


    /**
     * create loading dialog
     */
    public Dialog getLoadingDialog(Context context, int resid, boolean isShow) {
        return getLoadingDialog(context, context.getString(resid), isShow);
    }

    /**
     * The boolean is used only as the dialog's cancelable flag; the dialog is returned without
     * being shown.
     */
    public Dialog getLoadingDialog(Context context, String resString, boolean isShow) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(isShow);
        dialog.setMessage(resString);
        return dialog;
    }

    @Override
    public void onBackPressed() {
        if (0 == indexModle) {
            exitActivity();
        } else {
            dismissLoadingDialog();
            checkIndexViewStatus();
        }
    }

    @Override
    public void progressVisibleOrGone(final int i, final int Result, final int types) {
        if (i > 0) {
            mSeekBarView.setVisibility(View.VISIBLE);
        } else {
            mSeekBarView.setVisibility(View.GONE);
        }
        indexType = types;
        mSeekbar.setProgress((int) (Result * 1000f / 230));
        dismissLoadingDialog();
    }

    @Override
    public void indexStickerAlps(int max) {
        mStickSeekBar.setProgress(max);
        refreshSeekBarState();
    }

    @Override
    public void stickerVisibleOrGone(final boolean is) {
        if (is) {
            mStickerBarView.setVisibility(View.VISIBLE);
        } else {
            mStickerBarView.setVisibility(View.GONE);
        }
        refreshStickerState();
    }

    /**
     * Like refreshSeekBarState below, it changes no state and returns a fixed string.
     */
    private String refreshStickerState() {
        for (int i = 0; i < 2; i++) {
        }
        return "str";
    }

    private String refreshSeekBarState() {
        for (int i = 0; i < 2; i++) {
        }
        return "str";
    }

    @Override
    protected void onDestroy() {
        // Removing queued callbacks and clearing myHandler make any presenter callback that
        // arrives later return early instead of touching views of a destroyed activity.
        if (null != myHandler) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }
        if (null != mRedoUndoController) {
            mRedoUndoController.onDestroy();
            mRedoUndoController = null;
        }
        if (null != mContext) {
            mContext.clear();
            mContext = null;
            dismissLoadingDialog();
        }
        if (null != indexShowBitmap) {
            // Recycled only when not already recycled, since a bitmap cannot be recycled twice.
            if (!indexShowBitmap.isRecycled()) {
                indexShowBitmap.recycle();
                indexShowBitmap = null;
            }
        }
        if (null != mEditRotateLayout) {
            mEditRotateLayout.rotateLayoutDestory();
            mEditRotateLayout = null;
        }
        if (null != mDrawPaintView) {
            mDrawPaintView.onDestroy();
            mDrawPaintView = null;
        }
        if (null != mCropMainView) {
            mCropMainView.destoryView();
            mCropMainView = null;
            dismissLoadingDialog();
        }
        super.onDestroy();
    }


    /**
     * Adds nothing to Handler. Being static, it holds no reference to the activity.
     */
    private static class MyHandler extends Handler {
    }
}
