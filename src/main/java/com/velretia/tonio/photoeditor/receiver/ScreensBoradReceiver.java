/*
 * Handles a broadcast by resetting a lazily created CropWindowViewManager, reloading
 * screen-capture data, saving capture status as on, then starting the crop.
 */
package com.velretia.tonio.photoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velretia.tonio.common.utils.SharedPrefsConfig;
import com.velretia.tonio.photoeditor.utils.CropWindowViewManager;

public class ScreensBoradReceiver extends BroadcastReceiver {

    private CropWindowViewManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Created once per receiver instance and reused for later broadcasts.
        if (manager == null) {
            manager = new CropWindowViewManager(context);
        }
        manager.destroyAllData();
        manager.initScreenCaptureData();
        SharedPrefsConfig.getInstance().saveCaptureScreenStatus(true);
        manager.beginCropScrenn();
    }
}
