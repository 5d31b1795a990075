/*
 * Begin, done and error mark the stages of a capture; listenerPhoeScreenCaptureBack carries the
 * path of the captured file.
 */
package com.velretia.tonio.common.listener;

/**
 * What the floating capture control reports to the capture service.
 */
public interface ISystemScreen {

    void listenerPhoeScreenCaptureBack(String path);

    void onScreenCaptureDone();

    void onScreenCaptureBegin();

    void onScreenCaptureError();
}
