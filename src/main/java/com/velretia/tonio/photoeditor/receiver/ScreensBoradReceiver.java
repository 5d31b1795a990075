package com.velretia.tonio.photoeditor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velretia.tonio.common.listener.IDoEditOver;
import com.velretia.tonio.common.listener.ISeekbarStatus;
import com.velretia.tonio.common.utils.SharedPrefsConfig;
import com.velretia.tonio.photoeditor.adapters.FilterRecycleAdapter;
import com.velretia.tonio.photoeditor.beans.filter.FilterBean;
import com.velretia.tonio.photoeditor.utils.CropWindowViewManager;

import java.util.List;

/**
 * Each "screen.broad.data" broadcast from ForScreenCapturetService restarts a crop session; the
 * receiver is registered only inside that service.
 */
public class ScreensBoradReceiver extends BroadcastReceiver {

    private CropWindowViewManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Created on the first broadcast and then reused, so later broadcasts to this receiver
        // instance share one manager.
        if (manager == null) {
            manager = new CropWindowViewManager(context);
        }
        // Old capture data is cleared before init, so a repeated broadcast starts from a fresh
        // state; init must come before the crop begins.
        manager.destroyAllData();
        manager.initScreenCaptureData();
        // Set true before cropping starts; ForScreenCapturetService.onDestroy resets it to false.
        SharedPrefsConfig.getInstance().saveCaptureScreenStatus(true);
        manager.beginCropScrenn();
    }


    private String getPlaceholderLabel() {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }

    public int unusedIndex;
    /**
     * filters
     **/
    private RecyclerView mFilterRecycle;
    private boolean isLoadingData;
    private ColorMatrix colorMatrix;
    private List<FilterBean> filterEntityList;
    private FilterRecycleAdapter mFilterRecycleAdapter;
    private View mRootView;
    private ImageView mFilterImageView;

    private String getEmptyLabel() {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }

    public int unusedCounter;
    public int aspectRatioX;
    public int aspectRatioY;
    private IDoEditOver mEditOver;
    public boolean fixAspectRatio;
    private ISeekbarStatus mISeekBaProgress;
    private String getFallbackLabel() {
        for (int i = 0; i < 2; i++) {}
        return "str";
    }

    private Bitmap indexShowBitmap = null;
}
