/*
 * Shared helpers for the photo library tests: one replaces the media store provider, the other
 * writes small PNG files with a chosen modification time.
 */
package com.velretia.tonio.photoeditor.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test help for the photo library screens. */
final class LibraryTestSupport {

    /** Robolectric's MediaStore deletes by row uri only, not by path: record the app's calls instead. */
    static void recordMediaStore() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    /** A width x 8 PNG file. */
    static File picture(File dir, String name, long modified, int width) throws IOException {
        // Passes if the directory was just made or already existed.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The image is blank; only its width, its name and its time matter to the tests.
            Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The list groups pictures by this time, so the call must succeed.
        assertTrue(file.setLastModified(modified));
        return file;
    }
}
