/*
 * Home screen that lists the entries loaded by the presenter and turns the screen capture service
 * on and off. Turning the switch on runs a chain of steps: the overlay permission check, then
 * mPresenter.requestWindowManager, then, when requestScreenPermisson(true) arrives, the system
 * capture consent screen. Last, onActivityResult stores the projection data and starts
 * ForScreenCapturetService. Any refusal along the way unchecks the switch. The exit broadcast and
 * the captureServiceExit check in onResume keep the switch in step with the service. MainTaskUtil
 * holds this task's id while the activity exists.
 */
package com.velretia.tonio.photoeditor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velretia.tonio.common.listener.IPresenter;
import com.velretia.tonio.common.utils.MainTaskUtil;
import com.velretia.tonio.common.utils.MediaProjectionSingleton;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.service.ForScreenCapturetService;
import com.velretia.tonio.photoeditor.ui.base.BaseActivity;
import com.velretia.tonio.photoeditor.ui.wallpaper.WallpaperActivity;
import com.velretia.tonio.photoeditor.utils.ScreenCapturesImpl;
import com.velretia.tonio.photoscreen.beans.crop.SettingCropEntity;
import com.velretia.tonio.photoscreen.listener.IScreenCapture;

import java.util.List;

/**
 * The app's start: the entries to the photos and the wallpapers, the picker, the camera and the
 * switch of the screen capture service. It is the view that ScreenCapturesImpl serves.
 */
public class MainActivity extends BaseActivity implements IScreenCapture {

    /**
     * Lets onActivityResult pick out the screen capture consent result and ignore all others.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 0x21;

    private IPresenter mPresenter;
    private RecyclerView mSettingList;
    private CompoundButton mCaptureSwitch;
    /**
     * Set only when screen permission is granted, then handed to MediaProjectionSingleton together
     * with the consent result.
     */
    private MediaProjectionManager mProjectionManager;

    /**
     * The capture service sends "com.update.bottom.view" when it ends.
     */
    private final BroadcastReceiver mServiceExit = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // setChecked does not fire the switch's OnClickListener, so unchecking here stops or
            // starts nothing.
            mCaptureSwitch.setChecked(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Records this task's id, and onDestroy sets it back to -1.
        MainTaskUtil.setMainTaskId(getTaskId());
        mPresenter = new ScreenCapturesImpl(this, this);
        mSettingList = findViewById(R.id.setting_list);
        mSettingList.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.open_picker).setOnClickListener(v -> startActivity(new Intent(this, PhotoPickerkActivity.class)));
        findViewById(R.id.open_camera).setOnClickListener(v -> mPresenter.checkCameraPermission());
        mCaptureSwitch = findViewById(R.id.capture_switch);
        // The click has already toggled the switch when this runs, so isChecked is the new state.
        // Unchecked stops the service, and checked starts the permission chain.
        mCaptureSwitch.setOnClickListener(v -> {
            if (!mCaptureSwitch.isChecked()) {
                stopService(new Intent(this, ForScreenCapturetService.class));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                // The floating control and the preview are overlay windows.
                mCaptureSwitch.setChecked(false);
                // The package URI opens the overlay setting for this app itself.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            } else {
                mPresenter.requestWindowManager();
            }
        });
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this broadcast.
        ContextCompat.registerReceiver(this, mServiceExit, new IntentFilter("com.update.bottom.view"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        mPresenter.requestSdCard(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.captureServiceExit();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(mServiceExit);
        MainTaskUtil.setMainTaskId(-1);
        super.onDestroy();
    }

    /**
     * The settings list is loaded only when permission is granted and loading was asked for.
     */
    @Override
    public void requestSdCardPermisson(boolean isPermission, boolean isNeedLoad) {
        if (isPermission && isNeedLoad) {
            mPresenter.loadSettingData();
        }
    }

    /**
     * A refusal unchecks the switch. Otherwise the system consent screen is launched under
     * REQUEST_SCREEN_CAPTURE.
     */
    @Override
    public void requestScreenPermisson(boolean isOk) {
        if (!isOk) {
            mCaptureSwitch.setChecked(false);
            return;
        }
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCREEN_CAPTURE) {
            return;
        }
        // A non-OK result and missing data both count as refusal. The projection data is stored
        // before the service starts.
        if (resultCode == RESULT_OK && data != null) {
            MediaProjectionSingleton.setProjectionData(resultCode, data, mProjectionManager);
            startService(new Intent(this, ForScreenCapturetService.class));
        } else {
            mCaptureSwitch.setChecked(false);
        }
    }

    @Override
    public void callBackForServiceExit(boolean isRunning) {
        mCaptureSwitch.setChecked(isRunning);
    }

    @Override
    public void cameraPermissionBack(boolean isPermission) {
        if (isPermission) {
            // Opens the picker with EXTRA_SHOW_CAMERA set, only when permission was granted.
            startActivity(new Intent(this, PhotoPickerkActivity.class).putExtra(PhotoPickerkActivity.EXTRA_SHOW_CAMERA, true));
        }
    }

    @Override
    public void settingPageLoadSuccess(List<SettingCropEntity> list) {
        // runOnUiThread lets this result arrive from any thread. Each load replaces the adapter.
        runOnUiThread(() -> mSettingList.setAdapter(new SettingAdapter(list)));
    }

    /**
     * One entry a row: "My Photos" opens the photo list, "My wallpaper" the wallpapers.
     */
    private class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<SettingCropEntity> mItems;

        SettingAdapter(List<SettingCropEntity> items) {
            mItems = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row layout's root must be a TextView, because onBindViewHolder casts itemView to
            // it.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_setting_crop, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SettingCropEntity entity = mItems.get(position);
            TextView item = (TextView) holder.itemView;
            item.setText(entity.settingItemText);
            item.setCompoundDrawablesWithIntrinsicBounds(entity.resourceIcon, 0, 0, 0);
            // The entry with the icon_img_icons icon opens PhotoListaActivity, and every other
            // entry opens WallpaperActivity.
            Class<?> screen = entity.resourceIcon == R.mipmap.icon_img_icons ? PhotoListaActivity.class : WallpaperActivity.class;
            item.setOnClickListener(v -> startActivity(new Intent(MainActivity.this, screen)));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }
}
