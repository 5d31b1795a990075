/*
 * Wraps nine matrix values in a holder that copies them in and out, and inverts them by loading
 * them into an android.graphics.Matrix.
 */
package com.velretia.tonio.common.utils.sticker;

import android.graphics.Matrix;

/**
 * A 3x3 matrix over nine float values in row order, as android.graphics.Matrix.getValues gives
 * them.
 */
public class StickerMatrixThree {

    private final float[] values;

    public StickerMatrixThree(float[] values) {
        // Copied so later changes to the caller's array do not reach this matrix.
        this.values = values.clone();
    }

    /** The inverse matrix; a singular matrix gives all zeros. */
    public StickerMatrixThree inverseMatrix() {
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        float[] r = new float[9];
        if (matrix.invert(matrix)) {
            matrix.getValues(r);
        }
        return new StickerMatrixThree(r);
    }

    public float[] getValues() {
        return values.clone();
    }
}
