package com.velretia.tonio.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;

import java.io.File;

/**
 * Keeps the phone's picture library (MediaStore) in step with the files that the app writes and
 * deletes.
 */
public class ImageUpdateSysDb {

    /**
     * Adds a saved picture to MediaStore under its title, dated by its file.
     */
    public static void updateSystemImageDb(String filePath, String title) {
        File file = new File(filePath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.MIME_TYPE, filePath.endsWith(".png") ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        getResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Removes a deleted picture's entry from MediaStore.
     */
    public static void deleteSystemImageDb(String filePath) {
        getResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{filePath});
    }

    private static ContentResolver getResolver() {
        return ApplicationContextKt.getMainContext().getContentResolver();
    }
}
