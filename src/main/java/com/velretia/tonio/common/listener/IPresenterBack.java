/*
 * No method returns a result; results arrive as loadImagePathCallBack, loadBitmapFail or
 * saveBitmapBack on the IEditViewBack side, possibly off the main thread.
 */
package com.velretia.tonio.common.listener;

import android.graphics.Bitmap;

/**
 * The editor's presenter: loads the picture from a path and saves the edited one, answering
 * through IEditViewBack.
 */
public interface IPresenterBack {

    void photoImageToBitmap(String path);

    void openCameraToBitamp(String path);

    void makeToBitmapForFilePath(String path);

    void saveIndexBitmap(Bitmap bitmap);
}
