/*
 * A load ends in either a bitmap or loadBitmapFail; saveBitmapBack reports a save's outcome with
 * the written path and its date.
 */
package com.velretia.tonio.common.listener;

import android.graphics.Bitmap;

/**
 * The editor screen's side of its presenter: answers to loading and saving the picture. They may
 * come from a background thread.
 */
public interface IEditViewBack {

    void loadImagePathCallBack(Bitmap bitmap);

    void loadBitmapFail();

    void saveBitmapBack(boolean isSuccess, String savePath, String dateAdded);
}
