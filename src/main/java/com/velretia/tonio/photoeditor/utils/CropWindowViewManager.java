/*
 * Holds at most one ScreenCaptures, made with the application context. initScreenCaptureData
 * creates it and starts its virtual display, beginCropScrenn asks it for a capture, and
 * destroyAllData tears it down. Each call checks the field for null, so calls made out of order do
 * nothing instead of failing.
 */
package com.velretia.tonio.photoeditor.utils;

import android.content.Context;

import com.velretia.tonio.photoeditor.utils.screencapture.ScreenCaptures;

/**
 * Runs one screen capture session for the receiver and ScreenCropsActivity.
 */
public class CropWindowViewManager {

    private final Context mContext;
    private ScreenCaptures mScreenCaptures;

    public CropWindowViewManager(Context context) {
        // A receiver's context may not register receivers, which the capture's preview does.
        mContext = context.getApplicationContext();
    }

    /**
     * Creates the capture and starts its virtual display; call it on the main thread.
     */
    public void initScreenCaptureData() {
        // A second init while a session is live does nothing, so startVirtual runs once per
        // session.
        if (mScreenCaptures == null) {
            mScreenCaptures = new ScreenCaptures(mContext);
            mScreenCaptures.startVirtual();
        }
    }

    /**
     * Takes the next frame of the screen.
     */
    public void beginCropScrenn() {
        if (mScreenCaptures != null) {
            mScreenCaptures.startCapture();
        }
    }

    public void destroyAllData() {
        if (mScreenCaptures != null) {
            mScreenCaptures.destroyAllView();
            // Clearing the field lets a later initScreenCaptureData start a fresh session.
            mScreenCaptures = null;
        }
    }
}
