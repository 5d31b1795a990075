/*
 * Queries MediaStore for image paths and groups them into PhotoFolder objects, and maps a file or
 * content Uri back to a filesystem path. getPhotos walks the newest-first cursor once, adding each
 * picture to its directory's folder and to the all-pictures folder, so every list inherits the
 * cursor's order.
 */
package com.velretia.tonio.common.utils.imagephoto;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.velretia.tonio.common.bean.PhotoFolder;
import com.velretia.tonio.common.bean.Photo;
import com.velretia.tonio.photoeditor.R;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the pictures that MediaStore lists.
 */
public class PhotosUtils {

    /**
     * The pictures, newest first, in one folder per parent directory (keyed by its path) and all
     * of them in the folder keyed by R.string.all_photos, which comes first.
     */
    public static Map<String, PhotoFolder> getPhotos(Context context) {
        String all = context.getString(R.string.all_photos);
        // LinkedHashMap keeps insertion order, so the all-pictures entry stays first and the
        // directory folders follow in the order their newest picture was met.
        Map<String, PhotoFolder> folders = new LinkedHashMap<>();
        PhotoFolder allFolder = new PhotoFolder(all);
        folders.put(all, allFolder);
        // try-with-resources closes the cursor even if a row throws; the query itself may return
        // null, which the loop condition checks.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path, or with a bare name that has no parent, are skipped and
                // land in no folder, not even the all-pictures one.
                File parent = path == null ? null : new File(path).getParentFile();
                if (parent == null) {
                    continue;
                }
                // Keyed by absolute path, so /a/Camera and /b/Camera stay separate folders
                // although both are titled "Camera".
                PhotoFolder folder = folders.get(parent.getAbsolutePath());
                if (folder == null) {
                    folder = new PhotoFolder(parent.getName());
                    folders.put(parent.getAbsolutePath(), folder);
                }
                // One Photo object is shared by both lists, so state set on it through one folder
                // is seen through the other.
                Photo photo = new Photo(path);
                folder.getPhotoList().add(photo);
                allFolder.getPhotoList().add(photo);
            }
        }
        return folders;
    }

    /**
     * The file path behind a file:// or content:// uri; null when it has none.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A uri without a scheme is taken as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            // Only the first row's DATA column is read; an empty or null cursor gives null, and
            // any exception from the provider (for example an unknown column) also gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
