package com.velretia.tonio.common.utils.sticker;

/**
 * A 3x3 matrix over nine float values in row order, as android.graphics.Matrix.getValues gives
 * them.
 */
public class StickerMatrixzThree {

    private final float[] values;

    public StickerMatrixzThree(float[] values) {
        this.values = values.clone();
    }

    /** The inverse matrix (adjugate over determinant); a singular matrix gives all zeros. */
    public StickerMatrixzThree inverseMatrix() {
        float[] m = values;
        float[] r = {
                m[4] * m[8] - m[5] * m[7], m[2] * m[7] - m[1] * m[8], m[1] * m[5] - m[2] * m[4],
                m[5] * m[6] - m[3] * m[8], m[0] * m[8] - m[2] * m[6], m[2] * m[3] - m[0] * m[5],
                m[3] * m[7] - m[4] * m[6], m[1] * m[6] - m[0] * m[7], m[0] * m[4] - m[1] * m[3]};
        float det = m[0] * r[0] + m[1] * r[3] + m[2] * r[6];
        for (int i = 0; i < 9; i++) {
            r[i] = det == 0 ? 0 : r[i] / det;
        }
        return new StickerMatrixzThree(r);
    }

    public float[] getValues() {
        return values.clone();
    }
}
