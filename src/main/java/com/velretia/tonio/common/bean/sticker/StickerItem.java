/*
 * Bundles a sticker bitmap with the Matrix that places it and the Paint that draws it.
 */
package com.velretia.tonio.common.bean.sticker;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One sticker placed on the sticker layer: its bitmap, its place on the view and the Paint that
 * carries its alpha.
 */
public class StickerItem {
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    /**
     * Anti-aliasing and bitmap filtering keep edges smooth when the matrix scales or rotates the
     * bitmap.
     */
    public Paint paint_bitmap = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
