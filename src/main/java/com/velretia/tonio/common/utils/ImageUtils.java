/*
 * Holds pixel-level transforms that return new bitmaps and leave the input unchanged.
 */
package com.velretia.tonio.common.utils;

import android.graphics.Bitmap;

/**
 * Bitmap transforms for the editor.
 */
public class ImageUtils {

    /**
     * A new bitmap mirrored by the (sx, sy) scale: (1, -1) flips it top to bottom, (-1, 1) left
     * to right.
     */
    public static Bitmap reverseImage(Bitmap bitmap, int sx, int sy) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] src = new int[w * h], dst = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            // Only the sign of sx and sy matters: a negative value mirrors that axis; e.g. with h
            // = 4 and sy = -1, source row 0 lands in row 3.
            int row = (sy < 0 ? h - 1 - y : y) * w;
            for (int x = 0; x < w; x++) {
                dst[row + (sx < 0 ? w - 1 - x : x)] = src[y * w + x];
            }
        }
        return Bitmap.createBitmap(dst, w, h, Bitmap.Config.ARGB_8888);
    }
}
