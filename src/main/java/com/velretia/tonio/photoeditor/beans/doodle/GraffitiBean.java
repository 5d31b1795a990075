/*
 * A plain holder for one placed doodle stamp; a finished stroke is a list of these, as the undo
 * controller records it.
 */
package com.velretia.tonio.photoeditor.beans.doodle;

import android.graphics.Bitmap;

/**
 * One doodle stamp: the brush bitmap drawn with its top-left corner at x, y of the doodle view.
 */
public class GraffitiBean {
    public int x;
    public int y;
    public Bitmap bitmap;

    public GraffitiBean(int x, int y, Bitmap bitmap) {
        this.x = x;
        this.y = y;
        this.bitmap = bitmap;
    }
}
