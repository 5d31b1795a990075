/*
 * Shows one or more captured images in a swipeable pager with a page counter, and lets the user
 * share, edit, delete or set the current image as wallpaper. initData reads the launch intent. A
 * "capture_iamgepath" extra gives a one-page list and sets beginTask; otherwise a parcelable
 * "image_data" list is shown. The list mListPageData is read by the edit and delete handlers and
 * was passed to VPAdapter, so any change to it is followed by notifyDataSetChanged. beginTask
 * decides whether the "com.update.sdcard.data" receiver is registered between onResume and
 * onPause, and whether the counter follows page changes.
 */
package com.velretia.tonio.photoeditor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velretia.tonio.common.listener.ICommentInterface;
import com.velretia.tonio.common.listener.IDoEditOver;
import com.velretia.tonio.common.listener.IPhotoMove;
import com.velretia.tonio.common.listener.ISeekbarStatus;
import com.velretia.tonio.common.utils.ExecutorThreadSimple;
import com.velretia.tonio.common.utils.ImageUpdateSysDb;
import com.velretia.tonio.common.utils.ShowToasts;
import com.velretia.tonio.common.utils.StatusBarUtils;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.adapters.VPAdapter;
import com.velretia.tonio.photoeditor.beans.filter.FilterBean;
import com.velretia.tonio.photoeditor.ui.base.BaseActivity;
import com.velretia.tonio.photoeditor.utils.CommentDialog;
import com.velretia.tonio.photoscreen.beans.screencapture.ImageCaptureEntity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * image switch activity.
 */

public class PhotoLookuActivity extends BaseActivity implements IPhotoMove {

    public int aspectRatioX;
    public int aspectRatioY;
    public boolean fixAspectRatio;
    public int q;
    public int x;
    private List<FilterBean> filterEntityList;
    private ImageView mFilterImageView;
    private RecyclerView mFilterRecycle;
    private ISeekbarStatus mISeekBaProgress;
    /**
     * Weak reference to this activity, set in initData and used as the Context for the delete
     * dialog and the edit intent; onDestroy clears it and sets it to null.
     */
    private WeakReference<PhotoLookuActivity> mContext;
    private ViewPager mImageViewPager;
    private TextView mNumberText;
    private VPAdapter mViewPagerAdapter;
    private List<ImageCaptureEntity> mListPageData;
    private CommentDialog mCommentDialog;
    private View mTitleView, mBottomView;
    /**
     * Both intents are built once at the end of initData. mEditPhoto gets the current path on each
     * edit click, and mDeleteSuccess carries the same action the receiver filters on.
     */
    private Intent mEditPhoto, mDeleteSuccess;
    /**
     * True only when the activity opened on a single captured path; it gates receiver registration
     * and counter updates on page change.
     */
    private boolean beginTask;
    private boolean isLoadingData;
    private IDoEditOver mEditOver;
    /**
     * The number after the slash in the counter; initData sets it from the list size, and each
     * successful delete lowers it by one.
     */
    private int pageMaxSize;
    /**
     * Path and pager index of the image picked for deletion, saved when the dialog opens so that
     * continueDo acts on that entry.
     */
    private String filepath;
    private int indexposition;
    /**
     * The single captured path from the intent; it stays empty in list mode, which makes the
     * receiver do nothing there.
     */
    private String imagePath = "";
    private boolean isSetOrdWallpaper = false;

    /**
     * The layout must be set before initView looks up views, and initView must run before
     * initData, which uses the pager and counter views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photod_browse);
        StatusBarUtils.setStatusBarMode(this, true, R.color.stutas_title_color);
        initView();
        initData();
    }


    /**
     * On the refresh action, the list is reduced to one entry for imagePath and the adapter is
     * refreshed. Clearing in place keeps the list object that initData passed to VPAdapter.
     */
    private BroadcastReceiver updateData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && ("com.update.sdcard.data").equals(action)) {
                    if (!TextUtils.isEmpty(imagePath)) {
                        if (mListPageData != null) {
                            mListPageData.clear();
                        } else {
                            mListPageData = new ArrayList<>();
                        }
                        ImageCaptureEntity entity = new ImageCaptureEntity();
                        entity.imagePath = imagePath;
                        mListPageData.add(entity);
                        if (mViewPagerAdapter != null) {
                            mViewPagerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            spinIdleThree();
        }
    };

    private void initView() {
        spinIdleOne();
        mNumberText = findViewById(R.id.imagenumber);
        mImageViewPager = findViewById(R.id.vp_image_pager);
        mTitleView = findViewById(R.id.title_view);
        mBottomView = findViewById(R.id.bottom_view);

        //返回
        findViewById(R.id.back_btn).setOnClickListener((View v) -> {
            finish();
        });

        //分享这张图片
        findViewById(R.id.shell_image).setOnClickListener((View v) -> {
            // A null bitmap from the adapter, or a failed insert, makes shareSingleImage show a
            // failure toast instead of sharing.
            shareSingleImage(mViewPagerAdapter.getBitmapForImageView(mImageViewPager.getCurrentItem()));
            spinIdleOne();
        });

        //编辑这张图片
        findViewById(R.id.edit_image).setOnClickListener((View v) -> {
            // Puts the current page's path into the reused edit intent as
            // "index_select_file_path", opens the editor, then closes this screen.
            ImageCaptureEntity entity = mListPageData.get(mImageViewPager.getCurrentItem());
            mEditPhoto.putExtra("index_select_file_path", entity.imagePath);
            startActivity(mEditPhoto);
            finish();
            spinIdleOne();
        });

        //删除当前图片
        findViewById(R.id.delete_image).setOnClickListener((View v) -> {
            // Deletion does not happen here: the target is saved and the dialog shown, and
            // continueDo deletes only after the user confirms.
            final int index = mImageViewPager.getCurrentItem();
            filepath = mListPageData.get(index).imagePath;
            indexposition = index;
            mCommentDialog.show();
            spinIdleOne();
        });
        // Inserts the current page's bitmap into MediaStore under a name with the current time,
        // then offers a chooser for ACTION_ATTACH_DATA on the returned URI so another app can
        // apply it. Any exception is printed, and the finally block always clears the busy flag.
        findViewById(com.velretia.tonio.common.R.id.setwallpaper).setOnClickListener(v -> {
            if (isSetOrdWallpaper) {
                Toast.makeText(this, "Set Wallppaer Please Waiting", Toast.LENGTH_LONG).show();
                return;
            }
            // Wallpaper work runs on the app's shared pool. The flag, set on the click, makes later
            // clicks show a toast instead of starting a second run while one is still going.
            isSetOrdWallpaper = true;
            ExecutorThreadSimple.getExecutorThread().getExecutorService().execute(() -> {
                try {
                    Bitmap mBitmap = mViewPagerAdapter.getBitmapForImageView(mImageViewPager.getCurrentItem());
                    Intent mIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mIntent.putExtra("mimeType", "image/*");
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap, "wallpaperedits" + System.currentTimeMillis(), null);
                    Uri imgUrl = Uri.parse(path);
                    mIntent.setData(imgUrl);
                    startActivity(Intent.createChooser(mIntent, getString(R.string.pictowallpaper)));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    isSetOrdWallpaper = false;
                }
            });
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers only in single-image mode; onPause checks the same flag, so registering and
        // unregistering stay paired.
        if (beginTask) {
            registerReceiver(updateData, new IntentFilter("com.update.sdcard.data"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (beginTask) {
            // Any exception from unregistering is printed rather than thrown, so pausing still
            // completes.
            try {
                if (updateData != null) {
                    unregisterReceiver(updateData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void shareSingleImage(Bitmap entity) {
        // Each share inserts a new copy of the bitmap into MediaStore to get a shareable content
        // URI; a failed insert gives null and the failure toast.
        String inserted = entity == null ? null : MediaStore.Images.Media.insertImage(getContentResolver(), entity, null, null);
        if (inserted != null) {
            Uri imageUri = Uri.parse(inserted);
            Intent it = new Intent();
            it.setAction(Intent.ACTION_SEND);
            it.putExtra(Intent.EXTRA_STREAM, imageUri);
            it.setType("image/*");
            startActivity(Intent.createChooser(it, "Choose an app to share"));
        } else {
            ShowToasts.showToast(R.string.shel_fail);
        }
        spinIdleOne();
    }

    /**
     * The IPhotoMove callbacks have empty bodies here, so page-move events cause no action in this
     * activity.
     */
    @Override
    public void start() {
    }

    @Override
    public void move() {

    }

    @Override
    public void end() {
    }

    /**
     * Closes the screen with a failure toast when there is no launch intent or, in list mode, no
     * "image_data" list.
     */
    private void initData() {
        spinIdleOne();
        Intent mIntent = getIntent();
        if (mIntent == null) {
            ShowToasts.showToast(R.string.getdata_fail);
            finish();
            return;
        }
        imagePath = mIntent.getStringExtra("capture_iamgepath");

        if (!TextUtils.isEmpty(imagePath)) {
            mListPageData = new ArrayList<>();
            ImageCaptureEntity entity = new ImageCaptureEntity();
            entity.imagePath = imagePath;
            mListPageData.add(entity);
            beginTask = true;
        } else {
            // In list mode the pages come straight from the intent's parcelable list, and the
            // receiver stays unregistered.
            mListPageData = mIntent.getParcelableArrayListExtra("image_data");
            if (mListPageData == null) {
                ShowToasts.showToast(R.string.getdata_fail);
                finish();
                return;
            }
            beginTask = false;
        }

        // selectIndex stays 0, the first page, when there is no "index_imagepath" extra or no
        // path matches. A match at i = 2 of 5 pages shows "3/5".
        String indexImagePath = mIntent.getStringExtra("index_imagepath");
        int selectIndex = 0;
        if (!TextUtils.isEmpty(indexImagePath)) {
            // Paths are compared with equals in list order and the loop stops at the first match,
            // so with duplicate paths the earlier page is selected.
            if (mListPageData.size() > 0) {
                for (int i = 0; i < mListPageData.size(); i++) {
                    if (mListPageData.get(i).imagePath.equals(indexImagePath)) {
                        selectIndex = i;
                        break;
                    }
                }
            }
        }

        // The adapter must be set before setCurrentItem, otherwise the pager has no pages to
        // select.
        pageMaxSize = mListPageData.size();
        mViewPagerAdapter = new VPAdapter(mListPageData);
        mImageViewPager.setAdapter(mViewPagerAdapter);
        mImageViewPager.setCurrentItem(selectIndex);
        int orialIndex = 1 + selectIndex;
        // In single-image mode the counter is fixed at "1/1", and onPageSelected leaves it
        // unchanged.
        if (beginTask) {
            mNumberText.setText("1/1");
        } else {
            mNumberText.setText(orialIndex + "/" + pageMaxSize);
        }

        // Each tap on an image toggles the title and bottom bars together, based on whether the
        // title bar is currently GONE.
        mViewPagerAdapter.setOnItemClickListener(position -> {
            if (View.GONE == mTitleView.getVisibility()) {
                mTitleView.setVisibility(View.VISIBLE);
                mBottomView.setVisibility(View.VISIBLE);
            } else {
                mTitleView.setVisibility(View.GONE);
                mBottomView.setVisibility(View.GONE);
            }
            spinIdleOne();
        });


        mImageViewPager.addOnPageChangeListener(pageChangeListener);
        mContext = new WeakReference<>(this);
        mCommentDialog = new CommentDialog(mContext.get(), this.getString(R.string.delete_msg));
        mCommentDialog.setCancle(false);
        mCommentDialog.setCommentInterface(new ICommentInterface() {
            @Override
            public void onDialogShown() {
                spinIdleOne();
            }

            @Override
            public void onDialogDismissed() {
                spinIdleOne();
            }

            @Override
            public void onDialogBackPressed() {
                spinIdleOne();
            }

            @Override
            public void onOutsideTouched() {
                spinIdleOne();
            }

            @Override
            public void onDialogReleased() {
                spinIdleOne();
            }

            @Override
            public void continueDo() {
                // Deletes the saved file only if it still exists; a missing file gives no toast.
                // On success it removes the entry at indexposition, lowers the count, broadcasts
                // the refresh action and clears the system media record. An empty saved path shows
                // the failure toast.
                if (!TextUtils.isEmpty(filepath)) {
                    File file = new File(filepath);
                    if (file.exists()) {
                        boolean flag = file.delete();
                        if (flag) {
                            ShowToasts.showToast(R.string.del_image_success);
                            mListPageData.remove(indexposition);
                            pageMaxSize = pageMaxSize - 1;
                            sendBroadcast(mDeleteSuccess);
                            // When the last image is gone, the media record is still cleared
                            // before the activity finishes, and the counter is not updated.
                            if(pageMaxSize<=0){
                                ImageUpdateSysDb.deleteSystemImageDb(filepath);
                                finish();
                                return;
                            }
                            // The counter is read from the pager before notifyDataSetChanged.
                            // Deleting at current item 2 of 5 lowers the count to 4 and shows
                            // "3/4".
                            int orialIndex = 1 + mImageViewPager.getCurrentItem();
                            mNumberText.setText(orialIndex + "/" + pageMaxSize);
                            mViewPagerAdapter.notifyDataSetChanged();
                            ImageUpdateSysDb.deleteSystemImageDb(filepath);
                        } else {
                            ShowToasts.showToast(R.string.del_image_fail);
                        }
                    }
                } else {
                    ShowToasts.showToast(R.string.del_image_fail);
                }
                spinIdleOne();
            }

            @Override
            public void cancel() {
                spinIdleOne();
            }
        });

        mEditPhoto = new Intent(mContext.get(), ScreenshotEditorlActivity.class);

        // Uses the action string the receiver filters on, so in single-image mode a successful
        // delete also reaches this activity's own receiver.
        mDeleteSuccess = new Intent(("com.update.sdcard.data"));

    }


    private ColorMatrix colorMatrix;


    /**
     * Only onPageSelected changes the screen: in list mode it shows the 1-based current item over
     * pageMaxSize, so item 0 of 4 shows "1/4".
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            spinIdleThree();
        }

        @Override
        public void onPageSelected(int position) {
            if (!beginTask) {
                int orialIndexr = 1 + mImageViewPager.getCurrentItem();
                mNumberText.setText(orialIndexr + "/" + pageMaxSize);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            spinIdleTwo();
        }
    };

    //显示当前的图片
    private Bitmap indexShowBitmap = null;

    /**
     * Detaches the page listener and clears the weak reference before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (pageChangeListener != null) {
            mImageViewPager.removeOnPageChangeListener(pageChangeListener);
            pageChangeListener = null;
        }
        if (mContext != null) {
            mContext.clear();
            mContext = null;
        }
        super.onDestroy();
        spinIdleOne();
    }

    // Does no work; always returns a fixed string.
    private String spinIdleOne() {
        for (int i = 0; i < 2; i++) {

        }
        return "str";
    }

    // Does no work; always returns a fixed string.
    private String spinIdleTwo() {
        for (int i = 0; i < 2; i++) {

        }
        return "str";
    }

    // Does no work; always returns a fixed string.
    private String spinIdleThree() {
        for (int i = 0; i < 2; i++) {

        }
        return "str";
    }
}
