/*
 * Static fields keep the grant result, its Intent and the manager for the life of the process;
 * until setProjectionData runs, the getters return 0 and null.
 */
package com.velretia.tonio.common.utils;

import android.content.Intent;
import android.media.projection.MediaProjectionManager;

/**
 * Holds what the launcher got back when the user allowed screen capture, for the capture that
 * the service runs later.
 */
public class MediaProjectionSingleton {

    private static int result;
    private static Intent intent;
    private static MediaProjectionManager mediaProjectionManager;

    /**
     * Each new grant overwrites all three values together, and the getters always return the most
     * recent ones.
     */
    public static void setProjectionData(int resultCode, Intent data, MediaProjectionManager manager) {
        result = resultCode;
        intent = data;
        mediaProjectionManager = manager;
    }

    public static int getResult() {
        return result;
    }

    public static Intent getIntent() {
        return intent;
    }

    public static MediaProjectionManager getMediaProjectionManager() {
        return mediaProjectionManager;
    }
}
