/*
 * Three independent helpers: rendering a laid-out view into a bitmap, decoding a file at a reduced
 * sample size to save memory, and scaling a bitmap to fit the screen.
 */
package com.velretia.tonio.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

/**
 * Bitmap helpers: a view drawn into a bitmap, a file decoded at a size that fits, and a bitmap
 * scaled to fit the screen.
 */
public class BmpUtils {

    /**
     * The view as it is laid out, drawn into a bitmap of its size; null before it has a size.
     */
    public static Bitmap loadBitmapFromView(View view) {
        // A zero or negative size would make createBitmap throw, so a view that has not been
        // measured yields null.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Decodes the file, sampled down by powers of two while it is larger than reqWidth x
     * reqHeight; null when it does not decode.
     */
    public static Bitmap getSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample only while the halved image still covers both requested sides; e.g.
        // 4000x3000 for 1000x1000 stops at 2 (4000/4 = 1000 fits, but 3000/4 = 750 does not) and
        // decodes at 2000x1500.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The bitmap scaled, keeping its ratio, to the largest size that fits the screen's width and
     * the given height.
     */
    public static Bitmap compressionFiller(Bitmap bitmap, int maxHeight) {
        int screenWidth = ScreensUtils.getScreenWidthAndHeight()[0];
        // The smaller ratio makes both sides fit; e.g. 2000x1000 on a 1080 px wide screen with
        // maxHeight 800 gives min(0.54, 0.8) = 0.54, so 1080x540. A small bitmap is enlarged the
        // same way.
        float scale = Math.min(1f * screenWidth / bitmap.getWidth(), 1f * maxHeight / bitmap.getHeight());
        // Math.max keeps each side at least 1 px, which createScaledBitmap requires.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
