/*
 * Shows two pages of saved images in a ViewPager, each a grid with three columns: screen captures
 * on the left page and edited pictures on the right. The activity acts as the view for
 * PhotoDataImpl. It asks that presenter to load or delete data, and the presenter answers through
 * the *Back callbacks, which post their UI changes to a Handler. A long press records which page
 * and position were pressed, then opens a confirmation dialog. Its continueDo deletes that item,
 * and the delete callback reloads the page. While the activity is registered, a
 * "com.update.sdcard.data" broadcast reloads the left page.
 */
package com.velretia.tonio.photoeditor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velretia.tonio.common.listener.ICommentInterface;
import com.velretia.tonio.common.listener.IDoEditOver;
import com.velretia.tonio.common.listener.IPhotoMove;
import com.velretia.tonio.common.listener.ISeekbarStatus;
import com.velretia.tonio.common.utils.ShowToasts;
import com.velretia.tonio.common.utils.StatusBarUtils;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.adapters.CaptureRecycleAdapter;
import com.velretia.tonio.photoeditor.adapters.MainVPAdapter;
import com.velretia.tonio.photoeditor.adapters.PhotoDataImpl;
import com.velretia.tonio.photoeditor.beans.filter.FilterBean;
import com.velretia.tonio.photoeditor.ui.base.BaseActivity;
import com.velretia.tonio.photoeditor.utils.CommentDialog;
import com.velretia.tonio.photoeditor.views.service.SDK_A;
import com.velretia.tonio.photoscreen.beans.screencapture.ImageCaptureEntity;
import com.velretia.tonio.photoscreen.listener.IPhotoData;
import com.openmediation.sdk.OmAds;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener for the back button and the two tab labels, ICommentInterface
 * for the delete dialog's buttons, IPhotoData.View for the presenter's results, and IPhotoMove.
 */
public class PhotoListaActivity extends BaseActivity implements View.OnClickListener, IPhotoData.View, ICommentInterface, IPhotoMove {
    private RecyclerView mRightRecycleView, mLeftRecycleView, mFilterRecycle;
    private List<ImageCaptureEntity> mRightRecycleList, mLeftRecycleList;
    private CaptureRecycleAdapter mRightPhotoAdapter, mLeftPhotoAdapter;
    private ImageView mFilterImageView;
    private TextView mLeftTextViews, mRightTextViews;
    private ProgressBar mRightProgressBar, mLeftProgressBar;
    private View mRightLoadingView, mLeftLoadingView;
    private ViewPager mViewPager;
    private TextView mLeftText;
    private TextView mRightText;

    /**
     * Each intent is reused for every tap on its page. Its "image_data" extra is replaced on each
     * successful load, and its "index_imagepath" extra is replaced on each tap.
     */
    private Intent mBrowseLeftPhoto, mBrowseRightPhoto;

    private CommentDialog mCommentDialog;

    private IntentFilter filter;

    /**
     * The handler is created in initData on the thread running onCreate, which is the main thread,
     * so posted callbacks update the views there.
     */
    private MyHandler mMyHandler;
    private IPhotoData.Presenter mBackTask;

    private IDoEditOver mEditOver;
    private ISeekbarStatus mISeekBaProgress;

    private boolean isLoadingData;

    private List<FilterBean> filterEntityList;

    /**
     * Any action other than "com.update.sdcard.data" is ignored. Only the left page is reloaded;
     * the right page is not touched.
     */
    private BroadcastReceiver updateRec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if ("com.update.sdcard.data".equals(action)) {
                        if (mBackTask != null) {
                            mBackTask.loadLeftScreenPictureData();
                        }
                    }
                }
            }

        }
    };

    private ColorMatrix colorMatrix;

    /**
     * isLeftData and indexPosition together identify the item a long press targeted; continueDo
     * reads both.
     */
    private boolean isLeftData = true;
    private int indexPosition = 0;

    private static class MyHandler extends Handler {
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            idleLabelTwo();
        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 is the left page. The label of the current page is disabled and the other one
            // is enabled.
            if (position == 0) {
                mLeftText.setEnabled(false);
                mRightText.setEnabled(true);
                // The loading state is shown only when the list is empty, so a page that already
                // has items keeps them visible while it reloads.
                if (mLeftRecycleList.size() == 0) {
                    mLeftLoadingView.setVisibility(View.VISIBLE);
                    mLeftProgressBar.setVisibility(View.VISIBLE);
                    mLeftTextViews.setText(getText(R.string.load_picture));
                }

                mBackTask.loadLeftScreenPictureData();
            } else {
                mLeftText.setEnabled(true);
                mRightText.setEnabled(false);
                if (mRightRecycleList.size() == 0) {
                    mRightLoadingView.setVisibility(View.VISIBLE);
                    mRightProgressBar.setVisibility(View.VISIBLE);
                    mRightTextViews.setText(getText(R.string.load_picture));
                }
                mBackTask.loadRightEidtPictureData();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            idleLabelTwo();
        }
    };

    public int x, q, aspectRatioX, aspectRatioY;
    public boolean fixAspectRatio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoe_list);
        StatusBarUtils.setStatusBarMode(this, true, R.color.stutas_title_color);
        initView();
        initData();
        SDK_A.Companion.launch(this);
    }

    private void initView() {
        findViewById(R.id.photo_back).setOnClickListener(this);
        mLeftText = findViewById(R.id.left_text);
        mRightText = findViewById(R.id.right_text);
        mViewPager = findViewById(R.id.photo_page);
    }

    /**
     * Order matters here. The page views must be inflated and initAllRecycleView must create the
     * lists and adapters before loadLeftScreenPictureData is called, because its callback and
     * onPageSelected write into them.
     */
    private void initData() {
        idleLabelOne();
        mCommentDialog = new CommentDialog(this, getString(R.string.delete_msg));
        mCommentDialog.setCancle(false);
        mCommentDialog.setCommentInterface(this);
        mMyHandler = new MyHandler();
        mBackTask = new PhotoDataImpl(this);
        mBrowseLeftPhoto = new Intent(this, PhotoLookuActivity.class);
        mBrowseRightPhoto = new Intent(this, PhotoLookuActivity.class);
        mLeftText.setOnClickListener(this);
        mRightText.setOnClickListener(this);
        List<View> pageList = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(this);
        // The same layout is inflated twice, so both pages have identical loading, progress and
        // grid views, found by the same ids within each page.
        View viewLeftPage = inflater.inflate(R.layout.item_photoff_page, null);
        View viewRightPage = inflater.inflate(R.layout.item_photoff_page, null);

        pageList.add(viewLeftPage);
        pageList.add(viewRightPage);

        mLeftLoadingView = viewLeftPage.findViewById(R.id.loading);
        mLeftProgressBar = mLeftLoadingView.findViewById(R.id.pb_load);
        mLeftTextViews = mLeftLoadingView.findViewById(R.id.tv_load);
        mLeftRecycleView = viewLeftPage.findViewById(R.id.page_recycle_view);

        mRightLoadingView = viewRightPage.findViewById(R.id.loading);
        mRightProgressBar = mRightLoadingView.findViewById(R.id.pb_load);
        mRightTextViews = mRightLoadingView.findViewById(R.id.tv_load);
        mRightRecycleView = viewRightPage.findViewById(R.id.page_recycle_view);

        MainVPAdapter PageAdapter = new MainVPAdapter(pageList);
        mViewPager.setAdapter(PageAdapter);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        initAllRecycleView();
        // Only the left page starts loading at launch; the right page loads the first time it is
        // selected.
        mLeftLoadingView.setVisibility(View.VISIBLE);
        mLeftProgressBar.setVisibility(View.VISIBLE);
        mLeftTextViews.setText(getText(R.string.load_picture));
        mBackTask.loadLeftScreenPictureData();
        idleLabelThree();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter is built once and reused for every later resume.
        if (filter == null) {
            filter = new IntentFilter("com.update.sdcard.data");
        }
        registerReceiver(updateRec, filter);
        // The resume state is forwarded to SDK_A and to OmAds, and onPause reverts both.
        SDK_A.Companion.setParentActivityResume(true);
        OmAds.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDK_A.Companion.setParentActivityResume(false);
        OmAds.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws when the receiver is not registered, so the exception is
        // caught and printed instead of crashing the activity.
        try {
            if (updateRec != null) {
                unregisterReceiver(updateRec);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAllRecycleView() {
        idleLabelOne();
        idleLabelTwo();
        idleLabelThree();
        mLeftRecycleList = new ArrayList<>();
        // The cast holds because the list was created as an ArrayList on the line above.
        mLeftPhotoAdapter = new CaptureRecycleAdapter((ArrayList<ImageCaptureEntity>) mLeftRecycleList, this);
        GridLayoutManager leftGridLayoutManager = new GridLayoutManager(this, 3);
        mLeftRecycleView.setLayoutManager(leftGridLayoutManager);
        mLeftRecycleView.setHasFixedSize(true);
        // A span size of 1 out of 3 places an item with indexType 1 in one column. Any other
        // indexType gets a span of 3, so it fills a row by itself.
        leftGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (1 == mLeftRecycleList.get(position).indexType) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        mLeftPhotoAdapter.setOnItemClickListener(new CaptureRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped image's path and the list set by the last load are both sent to
                // PhotoLookuActivity.
                mBrowseLeftPhoto.putExtra("index_imagepath", mLeftRecycleList.get(position).imagePath);
                startActivity(mBrowseLeftPhoto);
            }

            @Override
            public void onLongClick(View view, int position) {
                // The dialog does not delete anything itself. This only records the target, and
                // continueDo acts on it if the user confirms.
                isLeftData = true;
                indexPosition = position;
                mCommentDialog.show();
            }
        });

        // Every item gets 13 pixels of space on its right and bottom edges.
        mLeftRecycleView.addItemDecoration(new SpacesItemDecoration(13));
        mLeftRecycleView.setAdapter(mLeftPhotoAdapter);
        GridLayoutManager rightGridLayoutManager = new GridLayoutManager(this, 3);

        mRightRecycleList = new ArrayList<>();
        mRightPhotoAdapter = new CaptureRecycleAdapter((ArrayList<ImageCaptureEntity>) mRightRecycleList, this);
        mRightRecycleView.setLayoutManager(rightGridLayoutManager);
        mRightRecycleView.setHasFixedSize(true);
        rightGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (1 == mRightRecycleList.get(position).indexType) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        mRightPhotoAdapter.setOnItemClickListener(new CaptureRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mBrowseRightPhoto.putExtra("index_imagepath", mRightRecycleList.get(position).imagePath);
                startActivity(mBrowseRightPhoto);
            }

            @Override
            public void onLongClick(View view, int position) {
                isLeftData = false;
                indexPosition = position;
                mCommentDialog.show();
            }
        });
        mRightRecycleView.addItemDecoration(new SpacesItemDecoration(13));
        mRightRecycleView.setAdapter(mRightPhotoAdapter);
    }

    @Override
    public void loadLeftScreenPictureBack(final List<ImageCaptureEntity> entityList, final ArrayList<ImageCaptureEntity> screenImageData) {
        // A callback that arrives before initData has created the handler is dropped.
        if (mMyHandler == null) return;
        idleLabelTwo();
        mMyHandler.post(() -> {
            // A non-empty result replaces the list; a null or empty one empties it and shows
            // "no data".
            if (entityList != null && entityList.size() > 0) {
                mLeftRecycleList.clear();
                mLeftLoadingView.setVisibility(View.GONE);
                mLeftRecycleList.addAll(entityList);
                mLeftPhotoAdapter.notifyDataSetChanged();
                // The second list from the presenter goes to the browse screen, while entityList
                // fills the grid.
                mBrowseLeftPhoto.putParcelableArrayListExtra("image_data", screenImageData);
            } else {
                mLeftRecycleList.clear();
                mLeftPhotoAdapter.notifyDataSetChanged();
                mLeftLoadingView.setVisibility(View.VISIBLE);
                mLeftProgressBar.setVisibility(View.GONE);
                mLeftTextViews.setText(R.string.no_data);
            }
        });
    }

    @Override
    public void loadRightEditPictureBack(final List<ImageCaptureEntity> entityList, final ArrayList<ImageCaptureEntity> editImageData) {
        if (mMyHandler == null) return;
        idleLabelTwo();
        mMyHandler.post(() -> {
            // This mirrors the left-page callback: a non-empty result replaces the right list, and
            // a null or empty one clears it and shows "no data".
            if (entityList != null && entityList.size() > 0) {
                mRightRecycleList.clear();
                mRightRecycleList.addAll(entityList);
                mRightLoadingView.setVisibility(View.GONE);
                mRightPhotoAdapter.notifyDataSetChanged();
                mBrowseRightPhoto.putParcelableArrayListExtra("image_data", editImageData);
            } else {
                mRightRecycleList.clear();
                mRightPhotoAdapter.notifyDataSetChanged();
                mRightLoadingView.setVisibility(View.VISIBLE);
                mRightProgressBar.setVisibility(View.GONE);
                mRightTextViews.setText(R.string.no_data);
            }
        });
    }

    /**
     * After a successful delete the whole left list is reloaded instead of removing one row. The
     * load callback then either fills the grid or shows "no data".
     */
    @Override
    public void deleteScreenLeftDataBack(final boolean isSuccess, final int position) {
        if (mMyHandler == null) return;
        idleLabelTwo();
        mMyHandler.post(() -> {
            if (isSuccess) {
                mBackTask.loadLeftScreenPictureData();
                // This check reads the list as it stands when the post runs, before the reload's
                // callback has replaced its contents.
                if (mLeftRecycleList.size() == 0) {
                    mLeftLoadingView.setVisibility(View.VISIBLE);
                    mLeftProgressBar.setVisibility(View.GONE);
                    mLeftTextViews.setText(R.string.no_data);
                }
            } else {
                ShowToasts.showToast("Delete Fail");
            }
        });
    }

    @Override
    public void deleteEditRightDataBack(final boolean isSuccess, final int position) {
        if (mMyHandler == null) return;
        idleLabelTwo();
        mMyHandler.post(() -> {
            if (isSuccess) {
                mBackTask.loadRightEidtPictureData();
                // As on the left page, this reads the right list before the reload's result
                // arrives.
                if (mRightRecycleList.size() == 0) {
                    mRightLoadingView.setVisibility(View.VISIBLE);
                    mRightProgressBar.setVisibility(View.GONE);
                    mRightTextViews.setText(R.string.no_data);
                }
            } else {
                ShowToasts.showToast("Delete Fail");
            }
        });
    }

    /**
     * This runs when the dialog is confirmed. It deletes the image at indexPosition from the list
     * chosen by isLeftData, passing both the path and the position to the presenter, and then
     * closes the dialog.
     */
    @Override
    public void continueDo() {
        idleLabelTwo();
        if (isLeftData) {
            mBackTask.deleteScreenLeftPictureData(mLeftRecycleList.get(indexPosition).imagePath, indexPosition);
        } else {
            mBackTask.deleteEditRightPictureData(mRightRecycleList.get(indexPosition).imagePath, indexPosition);
        }
        mCommentDialog.dismiss();
    }

    @Override
    public void cancel() {
        mCommentDialog.dismiss();
    }

    @Override
    public void start() {
        
    }

    @Override
    public void move(String sourceFilePath, String targetFilePath) {
        
    }

    @Override
    public void end() {
        
    }

    @Override
    public void onFirstCallback() {
        idleLabelOne();
    }

    @Override
    public void onSecondCallback() {
        idleLabelTwo();
    }

    @Override
    public void onThirdCallback() {
        idleLabelThree();
    }

    @Override
    public void onFourthCallback() {
        idleLabelThree();
    }

    @Override
    public void onFifthCallback() {
        idleLabelThree();
    }

    @Override
    public void move() {
        
    }

    @Override
    public void onClick(View view) {
        // The tab labels only change the page. The resulting onPageSelected call updates the
        // labels and triggers the load.
        int id = view.getId();
        if (id == R.id.left_text) {
            mViewPager.setCurrentItem(0);
        } else if (id == R.id.photo_back) {
            finish();
        } else if (id == R.id.right_text) {
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * Adds a fixed gap to the right and bottom of each grid item.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;
        private String stringT;

        SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // With space 13, each item is inset by 13 pixels on its right and bottom edges, and
            // its top and left stay at 0.
            outRect.right = space;
            outRect.bottom = space;
        }

        public String getStringT() {
            return stringT;
        }

        public void setStringT(String stringT) {
            this.stringT = stringT;
        }
    }

    private Bitmap indexShowBitmap = null;

    private String idleLabelOne() {
        for (int j = 0; j < 2; j++) {
        }

        return "str";
    }

    private String idleLabelTwo() {
        for (int j = 0; j < 2; j++) {
        }

        return "str";
    }

    private String idleLabelThree() {
        for (int j = 0; j < 2; j++) {
        }

        return "str";
    }
}
