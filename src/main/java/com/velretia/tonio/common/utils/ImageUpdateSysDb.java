/*
 * Both methods use the application context from ApplicationContextKt; adding goes through the
 * media scanner, while removing queries MediaStore by file path and deletes each matching row.
 */
package com.velretia.tonio.common.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;

/**
 * Keeps the phone's picture library (MediaStore) in step with the files that the app writes and
 * deletes.
 */
public class ImageUpdateSysDb {

    /**
     * Has the media scanner add a saved picture to MediaStore; it takes the name and the date
     * from the file.
     */
    public static void updateSystemImageDb(String filePath, String name) {
        // The scan runs asynchronously and is given no completion callback, so the picture may
        // show up in MediaStore only after this method returns.
        MediaScannerConnection.scanFile(ApplicationContextKt.getMainContext(), new String[]{filePath}, null, null);
    }

    /**
     * Removes a deleted picture's entries from MediaStore.
     */
    public static void deleteSystemImageDb(String filePath) {
        Context context = ApplicationContextKt.getMainContext();
        ContentResolver resolver = context.getContentResolver();
        // Matches on the DATA column, which stores the absolute path, so filePath must be given
        // exactly as the file was saved.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{filePath}, null)) {
            // query may return null, and several rows can share one path, so every match is
            // deleted by its own id.
            while (cursor != null && cursor.moveToNext()) {
                resolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)), null, null);
            }
        }
    }
}
