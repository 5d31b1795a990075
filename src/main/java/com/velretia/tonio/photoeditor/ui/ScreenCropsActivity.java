/*
 * Each launch clears the CropWindowViewManager's state, prepares screen-capture data, starts a
 * crop pass and records in SharedPrefsConfig that capture is active. A launch delivered to the
 * existing instance only starts another crop pass.
 */
package com.velretia.tonio.photoeditor.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.velretia.tonio.common.utils.SharedPrefsConfig;
import com.velretia.tonio.photoeditor.utils.CropWindowViewManager;

/**
 * Hosts the crop window run by CropWindowViewManager. The activity finishes when this app
 * broadcasts "com.update.sdcard.data".
 */
public class ScreenCropsActivity extends Activity
{
    private CropWindowViewManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.update.sdcard.data");
        // RECEIVER_NOT_EXPORTED means only broadcasts sent from inside this app reach the
        // receiver.
        ContextCompat.registerReceiver(this, updateData, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (manager == null)
        {
            manager = new CropWindowViewManager(this);
        }

        manager.destroyAllData();

        manager.initScreenCaptureData();
        manager.beginCropScrenn();
        SharedPrefsConfig.getInstance().saveCaptureScreenStatus(true);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the latest launch intent.
        setIntent(intent);

        // Reuses the manager built in onCreate without clearing or reinitialising its capture
        // data.
        if(manager != null)
            manager.beginCropScrenn();
    }

    @Override
    protected void onDestroy()
    {
        // Wrapped because unregisterReceiver throws IllegalArgumentException for a receiver that
        // is not registered.
        try
        {
            if (updateData != null)
            {
                unregisterReceiver(updateData);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private BroadcastReceiver updateData = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                String actionName = intent.getAction();
                if (!TextUtils.isEmpty(actionName) && "com.update.sdcard.data".equals(actionName))
                {
                    // The only place this class calls finish().
                    finish();

                }
            }
        }
    };
}
