/*
 * Lets the user pick a photo from device storage, or take a new one with the camera, and opens
 * ScreenshotEditorlActivity on the chosen file. onCreate reads the launch extras and then loads a
 * folder-to-photos map on a shared executor behind a progress dialog. getPhotosSuccess, posted
 * back to the UI thread, fills the grid from the all-photos folder and builds the folder list for
 * a drop-down that is inflated the first time it is opened. mPhotoLists is the one list behind the
 * grid adapter, so folder switches and the update broadcast change it in place. A camera capture
 * passes a runtime permission check and comes back through onActivityResult into the same
 * returnData path.
 */
package com.velretia.tonio.photoeditor.ui;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.velretia.tonio.common.bean.PhotoFolder;
import com.velretia.tonio.common.bean.Photo;
import com.velretia.tonio.common.utils.ExecutorThreadSimple;
import com.velretia.tonio.common.utils.ShowToasts;
import com.velretia.tonio.common.utils.StatusBarUtils;
import com.velretia.tonio.common.utils.imagephoto.OthersUtils;
import com.velretia.tonio.common.utils.imagephoto.PhotosUtils;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.adapters.FolderAdapter;
import com.velretia.tonio.photoeditor.adapters.PhotoAdapter;
import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;
import com.velretia.tonio.photoeditor.ui.base.BaseActivity;
import com.velretia.tonio.photoeditor.views.service.SDK_A;
import com.openmediation.sdk.OmAds;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class PhotoPickerkActivity extends BaseActivity implements PhotoAdapter.PhotoClickCallBack
{

    public static final String KEY_RESULT = "picker_result";

    public static final int REQUEST_CAMERA = 1; //拍照
    public static final String EXTRA_SHOW_CAMERA = "is_show_camera"; //帶啲是否要拍照功能
    public static final String EXTRA_SELECT_MODE = "select_mode"; //是否多選
    public static final String EXTRA_MAX_MUN = "max_num"; //最大多選數

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /**
     * Fallback for EXTRA_MAX_MUN when the launching intent leaves it out; it reaches the adapter
     * through setMaxNum.
     */
    public static final int DEFAULT_NUM = 1;

    /**
     * Resolved from the app's main context when the activity is constructed. It must equal the key
     * PhotosUtils uses for the combined folder, because getPhotosSuccess looks that folder up by
     * this string and returns without filling the grid if the lookup fails.
     */
    private final String ALL_PHOTO = ApplicationContextKt.getMainContext().getResources().getString(R.string.all_photos);

    private GridView mGridView;
    /**
     * Assigned on an executor thread and read on the UI thread only after runOnUiThread posts
     * getPhotosSuccess.
     */
    private Map<String, PhotoFolder> mFolderMap;


    private PhotoAdapter mPhotoAdapter;

    /**
     * The camera writes its output here; it is kept across the capture so onActivityResult can
     * either publish it or delete it.
     */
    private File mTmpFile;

    private boolean mIsShowCamera = false;
    private int mSelectMode = MODE_SINGLE;
    private int mMaxNum;

    /**
     * The same instance is handed to PhotoAdapter, so clearing or refilling it, followed by
     * notifyDataSetChanged or setAdapter, updates the grid without building a new adapter.
     */
    private List<Photo> mPhotoLists = new ArrayList<>();

    private ExecutorService excutorService;

    private RxPermissions rxPermissions;
    private AlertDialog.Builder alertDialog;
    private ProgressDialog mProgressDialog;

    private LinearLayout mFolderListLayout;

    private ImageView mPhotoSelectIv;

    public int aspectRatioX;
    public int aspectRatioY;
    public int aspectRatioUnit;
    public boolean fixAspectRatio;
    public int aspectRatioOffset;

    private IntentFilter updateDataFilter;
    /**
     * Built once and reused; each call to returnData overwrites its two extras before starting it.
     */
    private Intent mImageEditIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoe_picker);
        StatusBarUtils.setStatusBarMode(PhotoPickerkActivity.this, true, R.color.stutas_title_color);
        // Must run before the load, because getPhotosSuccess passes these values to the adapter.
        initIntentParams();
        initView();

        // Without external storage onCreate stops here, so no executor, load, permission helper or
        // receiver is set up, and the grid stays empty.
        if (!OthersUtils.isExternalStorageAvailable())
        {
            Toast.makeText(PhotoPickerkActivity.this, "No SD card!", Toast.LENGTH_SHORT).show();
            return;
        }

         if (excutorService == null)
         {
             excutorService = ExecutorThreadSimple.getExecutorThread().getExecutorService();
         }

        // Needs excutorService, which is assigned just above.
        lodPhotoTask();
        rxPermissions = new RxPermissions(this);

        if(updateDataFilter == null)
        {
            updateDataFilter = new IntentFilter();
            updateDataFilter.addAction("com.update.photo.images");
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(this, updateAllDataRecycle, updateDataFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        stubName();
        SDK_A.Companion.launch(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SDK_A.Companion.setParentActivityResume(true);
        OmAds.onResume(PhotoPickerkActivity.this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        SDK_A.Companion.setParentActivityResume(false);
        OmAds.onPause(PhotoPickerkActivity.this);
    }

    private void initView()
    {
        mGridView = findViewById(R.id.photo_gridview);
        mPhotoSelectIv = findViewById(R.id.iv_photo_pick_folder_select);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                stubName();
            }
        });

    }

    private void initIntentParams()
    {
        mIsShowCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        mSelectMode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        mMaxNum = getIntent().getIntExtra(EXTRA_MAX_MUN, DEFAULT_NUM);
    }

    private void getPhotosSuccess()
    {
        stubName();
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
        // A null or empty map, or one without the all-photos key, leaves the grid with no adapter
        // and the folder selector and item clicks unwired.
        if (mFolderMap != null && mFolderMap.size() > 0)
        {
            PhotoFolder photoFolder = mFolderMap.get(ALL_PHOTO);

            if (photoFolder == null)
            {
                return;
            }

            // Appends rather than replaces, so a path the broadcast receiver inserted before the
            // load finished stays at the front.
            mPhotoLists.addAll(photoFolder.getPhotoList());


            mPhotoAdapter = new PhotoAdapter(getApplicationContext(), mPhotoLists);
            mPhotoAdapter.setIsShowCamera(mIsShowCamera);
            mPhotoAdapter.setSelectMode(mSelectMode);
            mPhotoAdapter.setMaxNum(mMaxNum);
            mPhotoAdapter.setPhotoClickCallBack(this);

            mGridView.setAdapter(mPhotoAdapter);

            Set<String> folderKeys = mFolderMap.keySet();

            List<PhotoFolder> photoFolderList = new ArrayList<>();
            // The all-photos folder is marked selected and placed first, and the others keep the
            // map's iteration order. For example, if the map iterates Camera, ALL_PHOTO,
            // Screenshots, the list becomes ALL_PHOTO, Camera, Screenshots.
            for (String key : folderKeys)
            {

                if (ALL_PHOTO.equals(key))
                {
                    PhotoFolder folder = mFolderMap.get(key);

                    if (folder != null)
                    {
                        folder.setIsSelected(true);
                        photoFolderList.add(0, folder);
                    }

                } else
                {
                    photoFolderList.add(mFolderMap.get(key));
                }

            }


            // Captures this list; toggleFolderList uses it only on the first open.
            findViewById(R.id.ll_photo_pick_select).setOnClickListener(v -> toggleFolderList(photoFolderList));

            mGridView.setOnItemClickListener((parent, view, position, id) -> {
                // Position 0 is the camera cell only while the adapter shows one. After switching
                // to any folder other than all photos the flag is off, so position 0 is a photo.
                if (mPhotoAdapter.isShowCamera() && position == 0)
                {
                    showCamera();
                } else
                {
                    selectPhoto(mPhotoAdapter.getItem(position));
                }
            });
        }
    }

    private void selectPhoto(Photo photo)
    {
        if (photo == null)
        {
            return;
        }

        String path = photo.getPath();

        // In MODE_MULTI a grid tap does nothing here; onPhotoClick, the callback registered with
        // the adapter, is the other route to returnData.
        if (mSelectMode == MODE_SINGLE)
        {
            returnData(path);
        }
        stubName();

    }

    @Override
    public void onPhotoClick(String photoPath)
    {
        returnData(photoPath);
        stubName();
    }

    private void returnData(String photoPath)
    {
        // A null or empty path shows the failure toast instead of opening the editor.
        if (!TextUtils.isEmpty(photoPath))
        {
            // 打開編輯頁面處理已选择的图片

            if(mImageEditIntent == null)
            {
                mImageEditIntent = new Intent(PhotoPickerkActivity.this, ScreenshotEditorlActivity.class);
            }

            mImageEditIntent.putExtra("index_select_file_path", photoPath);
            // Gallery picks and camera captures both pass type 1.
            mImageEditIntent.putExtra("index_select_image_type", 1);
            // The picker is not finished, so going back from the editor returns to the grid.
            startActivity(mImageEditIntent);

        } else
        {
            ShowToasts.showToast(R.string.getdata_fail);
            stubName();
        }
    }

    private void toggleFolderList(List<PhotoFolder> photoFolders)
    {
        // The stub, the adapter and the animations are built only on the first call. Later calls
        // just toggle, and the folder list captured on that first call stays in use.
        if (!mIsFolderViewInit)
        {
            ViewStub stub = findViewById(R.id.floder_stub);
            stub.inflate();

            View dimLayout = findViewById(R.id.dim_layout);

            ListView listView = findViewById(R.id.listview_floder);
            mFolderListLayout = findViewById(R.id.ll_folder_list);
            final FolderAdapter adapter = new FolderAdapter(PhotoPickerkActivity.this, photoFolders);
            listView.setAdapter(adapter);
            // Clears every folder's flag, marks the tapped one, and swaps the contents of the
            // grid's backing list. The camera cell is shown only for the all-photos folder, and
            // only if the launch extra asked for it.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                for (PhotoFolder folder : photoFolders)
                {
                    folder.setIsSelected(false);
                }
                PhotoFolder photoFolder = photoFolders.get(position);
                photoFolder.setIsSelected(true);
                adapter.notifyDataSetChanged();

                mPhotoLists.clear();
                mPhotoLists.addAll(photoFolder.getPhotoList());

                if (ALL_PHOTO.equals(photoFolder.getName()))
                {
                    mPhotoAdapter.setIsShowCamera(mIsShowCamera);
                } else
                {
                    mPhotoAdapter.setIsShowCamera(false);
                }

                // Setting the same adapter again makes the grid rebuild from the changed list and
                // camera flag.
                mGridView.setAdapter(mPhotoAdapter);
                toggle();
            });

            // Touches on the dim layer are consumed, and close the list, only while it is open;
            // otherwise they pass through.
            dimLayout.setOnTouchListener((v, event) -> {
                if (mIsFolderViewShow)
                {
                    toggle();
                    return true;
                }
                return false;
            });

            initAnimation(dimLayout);
            mIsFolderViewInit = true;

        }
        toggle();
        stubName();
    }

    //目錄和動畫
    boolean mIsFolderViewShow = false;
    boolean mIsFolderViewInit = false;

    /**
     * Empty until initAnimation fills them. toggle is first reached only after that, inside
     * toggleFolderList.
     */
    AnimatorSet inAnimatorSet = new AnimatorSet();
    AnimatorSet outAnimatorSet = new AnimatorSet();

    private void toggle()
    {
        if (mIsFolderViewShow)
        {
            outAnimatorSet.start();
            mPhotoSelectIv.setBackgroundResource(R.mipmap.icon_close_image);
            mIsFolderViewShow = false;
        } else
        {
            inAnimatorSet.start();
            mPhotoSelectIv.setBackgroundResource(R.mipmap.icon_8_base);
            mIsFolderViewShow = true;
        }
    }

    private void initAnimation(View dimLayout)
    {
        ObjectAnimator alphaInAnimator, alphaOutAnimator, transInAnimator, transOutAnimator;
        alphaInAnimator = ObjectAnimator.ofFloat(dimLayout, "alpha", 0f, 0.7f);
        alphaOutAnimator = ObjectAnimator.ofFloat(dimLayout, "alpha", 0.7f, 0f);
        // The list slides from one full screen height above its place down to 0 while the dim
        // layer fades to 0.7 alpha. The out set reverses both, and each set lasts 300 ms with
        // linear timing.
        transInAnimator = ObjectAnimator.ofFloat(mFolderListLayout, "translationY", -OthersUtils.getHeightInPx(PhotoPickerkActivity.this), 0);

        transOutAnimator = ObjectAnimator.ofFloat(mFolderListLayout, "translationY", 0f, -OthersUtils.getHeightInPx(PhotoPickerkActivity.this));

        LinearInterpolator linearInterpolator = new LinearInterpolator();

        inAnimatorSet.play(transInAnimator).with(alphaInAnimator);
        inAnimatorSet.setDuration(300);
        inAnimatorSet.setInterpolator(linearInterpolator);

        outAnimatorSet.play(transOutAnimator).with(alphaOutAnimator);
        outAnimatorSet.setDuration(300);
        outAnimatorSet.setInterpolator(linearInterpolator);
    }

    /**
     * 加載图片任務,
     */
    private void lodPhotoTask()
    {
        stubName();
        // Dismissed in getPhotosSuccess once the background load has posted back, or in onDestroy.
        mProgressDialog = ProgressDialog.show(this, null, "loading...");
        // PhotosUtils.getPhotos runs off the UI thread; only the map assignment happens there, and
        // getPhotosSuccess is posted back to read it.
        excutorService.execute(() -> {
            mFolderMap = PhotosUtils.getPhotos(getApplicationContext());
            runOnUiThread(PhotoPickerkActivity.this::getPhotosSuccess);

        });
    }

    /**转换到拍照页面
     *
     */
    private void showCamera()
    {
        // A false result does not mean the permission was denied: on API M and up a pending
        // request opens the camera later from its subscription.
        if (checkCameraPermission())
        {
            beginOpenCamera();

        }
    }

    private void beginOpenCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try
        {
            // A null result means no app can handle image capture, so the no-camera toast is
            // shown.
            if (intent.resolveActivity(getPackageManager()) != null)
            {
                mTmpFile = OthersUtils.createFile(getApplicationContext());
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    uri = FileProvider.getUriForFile(this, "com.tbruyelle.rxpermissions.fileprovider", mTmpFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else
                {
                    uri = Uri.fromFile(mTmpFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                startActivityForResult(intent, REQUEST_CAMERA);

            } else
            {
                stubName();
                ShowToasts.showToast(R.string.no_camera);
            }
        } catch (Exception e)
        {
            stubName();
            e.printStackTrace();
            ShowToasts.showToast(R.string.no_camera);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CAMERA)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                //通知系统去刷新
                if (mTmpFile != null)
                {
                    // Asks the media scanner to index the new file before it is handed to the
                    // editor.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mTmpFile.getAbsolutePath())));
                    returnData(mTmpFile.getAbsolutePath());
                }

            } else
            {
                // A cancelled or failed capture deletes the temporary file so no empty file is
                // left behind.
                if (mTmpFile != null && mTmpFile.exists())
                {
                    mTmpFile.delete();
                }
                stubName();
            }
        }
    }

    private void AskPermission()
    {
        stubName();
        if (alertDialog == null)
        {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.no_base_permision)
                    .setMessage(R.string.no_camera_permision)
                    .setNegativeButton(R.string.cancles, (dialog, which) -> {
                        ShowToasts.showToast(R.string.camera_p);
                        dialog.dismiss();
                    })
                    .setNeutralButton("", (dialog, which) -> {

                    })
                    .setPositiveButton(R.string.settings, (dialog, which) -> {
                        // Opens this app's system settings page so the user can grant the camera
                        // permission by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        dialog.dismiss();
                    });
            alertDialog.setOnDismissListener(dialog -> {

                dialogIsShow = false;
            });
        }
        // dialogIsShow is reset by the dismiss listener, so repeated denials do not stack dialogs.
        if (!dialogIsShow)
        {
            alertDialog.create();
            alertDialog.show();
            dialogIsShow = true;
        }
    }

    private boolean dialogIsShow = false;

    public boolean hasPermission(String permission)
    {
        stubLabel();
        // Checks against the main app context rather than this activity.
        return ApplicationContextKt.getMainContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }


    @SuppressLint("CheckResult")
    public boolean checkCameraPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            stubName();
            if (hasPermission(Manifest.permission.CAMERA))
            {
                return true;
            }
            try
            {
                // With a single permission requestEach emits one result; throttleFirst passes the
                // first emission and drops any others in the next two seconds. A grant opens the
                // camera. A denial that can still be asked again shows a toast. Any other denial
                // also opens the settings dialog.
                rxPermissions.requestEach(Manifest.permission.CAMERA)
                        .throttleFirst(2000, TimeUnit.MILLISECONDS)
                        .subscribe(new Consumer<Permission>()
                        {
                            @Override
                            public void accept(final Permission permission) throws Exception
                            {
                                if (permission.granted)
                                {
                                    beginOpenCamera();
                                } else if (permission.shouldShowRequestPermissionRationale)
                                {
                                    ShowToasts.showToast(R.string.camera_p);
                                } else
                                {
                                    ShowToasts.showToast(R.string.request_camera);
                                    AskPermission();
                                }
                            }
                        });
            } catch (Exception e)
            {
                stubText();
                e.printStackTrace();
            }
            // The request runs asynchronously, so the caller gets false and must not open the
            // camera itself.
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy()
    {
        // Wrapped because unregisterReceiver throws IllegalArgumentException when onCreate
        // returned before registering.
        try
        {
            if(updateAllDataRecycle != null)
            {
                unregisterReceiver(updateAllDataRecycle);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
        stubName();
    }

    /**接听来自其他页面的广播
     *
     */

    private BroadcastReceiver updateAllDataRecycle = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent != null)
            {
                String actionName = intent.getAction();

                if(!TextUtils.isEmpty(actionName) && "com.update.photo.images".equals(actionName))
                {
                    // Senders must put the new file's path under "imagePath"; a missing or empty
                    // path is ignored.
                    String path = intent.getStringExtra("imagePath");

                    if(!TextUtils.isEmpty(path))
                    {
                        // Inserts into whichever folder is currently shown, first, as the newest
                        // photo; the camera cell is the adapter's, not the list's.
                        mPhotoLists.add(0, new Photo(path));

                        // If the load has not finished the adapter is still null, but the path
                        // stays in mPhotoLists and the load's addAll later appends after it.
                        if(mPhotoAdapter != null)
                        {
                            mPhotoAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        }
    };

    // Runs an empty loop and returns a fixed placeholder string.
    private String stubText()
    {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }

    // Runs an empty loop and returns a fixed placeholder string.
    private String stubLabel()
    {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }

    // Runs an empty loop and returns a fixed placeholder string.
    private String stubName()
    {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }

}
