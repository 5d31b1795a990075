/*
 * A singleton that writes settings to the private photo_config preferences file.
 */
package com.velretia.tonio.common.utils;

import android.content.Context;

import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class SharedPrefsConfig {

    private static final SharedPrefsConfig INSTANCE = new SharedPrefsConfig();

    public static SharedPrefsConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Whether a screen capture is running.
     */
    public void saveCaptureScreenStatus(boolean isOpen) {
        // apply updates the value in memory at once and writes it to disk in the background, so
        // the write can be lost if the process dies right after.
        ApplicationContextKt.getMainContext().getSharedPreferences("photo_config", Context.MODE_PRIVATE)
                .edit().putBoolean("capture_screen_status", isOpen).apply();
    }
}
