/*
 * hasPermission and screenCaptureIsOpen answer directly; the other methods return nothing, so any
 * outcome has to reach the caller some other way.
 */
package com.velretia.tonio.common.listener;

/**
 * The launcher's presenter: permissions, the capture service and the list of entries.
 */
public interface IPresenter {

    void requestSdCard(boolean isNeedLoad);

    void requestWindowManager();

    boolean hasPermission(String per);

    boolean screenCaptureIsOpen();

    void captureServiceExit();

    void checkCameraPermission();

    void loadSettingData();
}
