/*
 * Serves an IScreenCapture view. Permission calls go through one RxPermissionRequest bound to the
 * activity and come back as view callbacks. The service check and the settings list are worked out
 * here. The list is built on a background executor and guarded by a volatile flag, so overlapping
 * loads are refused.
 */
package com.velretia.tonio.photoeditor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.velretia.tonio.common.listener.IPresenter;
import com.velretia.tonio.common.utils.Commons;
import com.velretia.tonio.common.utils.ExecutorThreadSimple;
import com.velretia.tonio.common.utils.ShowToasts;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.service.ForScreenCapturetService;
import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;
import com.velretia.tonio.photoscreen.beans.crop.SettingCropEntity;
import com.velretia.tonio.photoscreen.listener.IScreenCapture;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter that turns permission requests and service checks into callbacks on the view. Every
 * view callback is skipped when mCallbackView is null.
 */
public class ScreenCapturesImpl implements IPresenter {

    private IScreenCapture mCallbackView;
    private Activity mContext;
    /**
     * Created once with the activity, so every request from this presenter shares its
     * settings-dialog state.
     */
    private RxPermissionRequest mRxPermissionRequest;
    /**
     * volatile because it is set on the calling thread and cleared on the executor thread.
     */
    private volatile boolean isLoadData = false;

    public ScreenCapturesImpl(IScreenCapture callbackView, Activity mContext) {
        mCallbackView = callbackView;
        this.mContext = mContext;
        mRxPermissionRequest = new RxPermissionRequest(mContext);

    }


    /**
     * Access to the SD card
     */
    @Override
    public void requestSdCard(boolean isNeedLoad) {
        // The result object has two callbacks. For this SD card request only rSdCardBack reports
        // to the view. Both outcomes pass isNeedLoad back unchanged.
        mRxPermissionRequest.requestSdCard(new RxPermissionResult() {
            @Override
            public void rSdCardBack(boolean isPermission) {
                if (isPermission) {
                    // Create the app directories
                    Commons.creatAllDir();
                    if (mCallbackView != null) {
                        mCallbackView.requestSdCardPermisson(true, isNeedLoad);
                    }
                } else {
                    // The toast is shown on denial even when there is no view to notify.
                    ShowToasts.showToast(R.string.no_sd_permission);
                    if (mCallbackView != null) {
                        mCallbackView.requestSdCardPermisson(false, isNeedLoad);
                    }

                }
            }

            // Left empty because requestSdCard only reports through rSdCardBack.
            @Override
            public void rCameraBack(boolean isPer) {
            }
        });
    }

    /**
     * Apply window manager
     */
    @Override
    public void requestWindowManager() {
        //requestPermission
        if (mCallbackView != null) {
            // No request is made here; the view is always told true at once.
            mCallbackView.requestScreenPermisson(true);
        }
    }



    /**
     * checkPermission
     */
    @Override
    public boolean hasPermission(String per) {
        // Delegates to RxPermissionRequest, which checks the main context rather than this
        // activity.
        return mRxPermissionRequest.hasPermission(per);
    }

    /**
     * Always reports the screen capture as not open.
     */
    @Override
    public boolean screenCaptureIsOpen() {
        return false;
    }

    /**
     * Reports to the view whether the capture service is still running.
     */
    @Override
    public void captureServiceExit() {
        if (mCallbackView != null) {
            // The view receives true while ForScreenCapturetService is found among the running
            // services, and false otherwise.
            mCallbackView.callBackForServiceExit(isServiceRunning());
        }

    }

    /**
     * requestCameraPermission
     */
    @Override
    public void checkCameraPermission() {
        // For the camera request only rCameraBack reaches the view.
        mRxPermissionRequest.requestCameraCard(new RxPermissionResult() {
            // Left empty because requestCameraCard only reports through rCameraBack.
            @Override
            public void rSdCardBack(boolean isPer) {
            }

            @Override
            public void rCameraBack(boolean isPer) {
                if (mCallbackView != null) {
                    mCallbackView.cameraPermissionBack(isPer);
                }
            }
        });
    }

    /**
     * loadSettingData
     */
    @Override
    public void loadSettingData() {
        // A call made while isLoadData is true returns without starting a load.
        if (isLoadData) {
            return;
        }
        // The flag is set before the task is queued, so a second call made before the task has run
        // also returns early.
        isLoadData = true;
        // The list is built on the executor thread, so settingPageLoadSuccess is called on that
        // thread, not on the main thread.
        ExecutorThreadSimple.getExecutorThread().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                List<SettingCropEntity> infoList = new ArrayList<>();
                int[] icon = {R.mipmap.icon_img_icons, R.mipmap.icon_wallpaper_set1};
                String[] iconText = {"My Photos", "My wallpaper"};
                // icon and iconText are paired by index, so the bound 2 must match the length of
                // both arrays.
                for (int i = 0; i < 2; i++) {
                    SettingCropEntity settingCropEntity = new SettingCropEntity();
                    settingCropEntity.resourceIcon = icon[i];
                    settingCropEntity.settingItemText = iconText[i];
                    infoList.add(settingCropEntity);
                }
                if (mCallbackView != null) {
                    // isLoadData is cleared only when a view is present. With a null view it stays
                    // true and later calls return early.
                    isLoadData = false;
                    mCallbackView.settingPageLoadSuccess(infoList);
                }
            }
        });
    }

    /**
     * Returns false when there is no ActivityManager, when the list is empty, or when no entry
     * matches.
     */
    private boolean isServiceRunning() {
        // This uses the application context from ApplicationContextKt rather than mContext.
        ActivityManager manager = (ActivityManager) ApplicationContextKt.getMainContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Only the first 200 running services are examined. Recent Android versions return only
        // the caller's own services here.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(200);
        if (services.size() <= 0)
            return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            // Entries with no component or an empty class name are skipped, not compared.
            if (info.service == null) {
                continue;
            }
            String clsName = info.service.getClassName();
            if (TextUtils.isEmpty(clsName))
                continue;
            // The match is on the fully qualified class name of ForScreenCapturetService.
            if (clsName.equals(ForScreenCapturetService.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
