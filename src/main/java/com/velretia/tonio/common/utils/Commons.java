/*
 * Lays out a PhotoEditor folder under the shared Pictures directory, with Screenshots and Edited
 * subfolders; only creatAllDir and getCaptureImagePngSavePath touch the disk.
 */
package com.velretia.tonio.common.utils;

import android.os.Environment;

import java.io.File;

/**
 * The app's folders: screen captures and edited pictures.
 */
public class Commons {

    public static File getAppDir() {
        return new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), "PhotoEditor");
    }

    public static File getCaptureImageDir() {
        return new File(getAppDir(), "Screenshots");
    }

    public static File getEditImageDir() {
        return new File(getAppDir(), "Edited");
    }

    public static void creatAllDir() {
        // mkdirs also creates any missing parent folders; its false result for folders that
        // already exist is ignored.
        getCaptureImageDir().mkdirs();
        getEditImageDir().mkdirs();
    }

    /**
     * The start of a capture's file name; the capture adds "_", its time and ".png".
     */
    public static String getCaptureImagePngSavePath() {
        creatAllDir();
        return new File(getCaptureImageDir(), "Screenshot").getAbsolutePath();
    }
}
