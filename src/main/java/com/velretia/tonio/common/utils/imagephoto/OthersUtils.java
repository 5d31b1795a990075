/*
 * Answers whether shared storage is mounted, reads the screen height in pixels, and makes an empty
 * JPEG file for a camera capture. createFile uses the mount check to choose between the public
 * DCIM folder and the app's cache folder.
 */
package com.velretia.tonio.common.utils.imagephoto;

import android.content.Context;
import android.os.Environment;

import com.velretia.tonio.common.utils.ScreensUtils;

import java.io.File;
import java.io.IOException;

/**
 * Storage and screen helpers of the picker.
 */
public class OthersUtils {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static int getHeightInPx(Context context) {
        return ScreensUtils.getScreenHeight(context);
    }

    /**
     * A new empty picture file in the camera folder (the app's cache without storage), for the
     * camera to write.
     */
    public static File createFile(Context context) throws IOException {
        File dir = isExternalStorageAvailable()
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) : context.getCacheDir();
        dir.mkdirs();
        // The name is only as unique as the millisecond clock; if the folder could not be made,
        // createNewFile throws IOException to the caller.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        file.createNewFile();
        return file;
    }
}
