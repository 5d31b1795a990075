/*
 * A callback contract with one method per reported outcome: the storage and screen-capture
 * permission results, whether the capture service is running, the camera permission, and the
 * loaded settings list.
 */
package com.velretia.tonio.photoscreen.listener;

import com.velretia.tonio.photoscreen.beans.crop.SettingCropEntity;

import java.util.List;

/**
 * The launcher, as the view that ScreenCapturesImpl serves.
 */
public interface IScreenCapture {

    void requestSdCardPermisson(boolean isPermission, boolean isNeedLoad);

    void requestScreenPermisson(boolean isOk);

    void callBackForServiceExit(boolean isRunning);

    void cameraPermissionBack(boolean isPermission);

    /**
     * Called on a background thread.
     */
    void settingPageLoadSuccess(List<SettingCropEntity> list);
}
