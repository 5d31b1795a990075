/*
 * Extends the zoomable view with a bitmap setter and a reset that clears zoom and pan; both refit
 * through the inherited base matrix.
 */
package com.velretia.tonio.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * The frame mode's zoomable picture: the photo shown inside the chosen frame.
 */
public class EditAutoImagekView extends AutoImageEditView {

    public EditAutoImagekView(Context context) {
        super(context);
    }

    public EditAutoImagekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmaps(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /**
     * Drops the user's zoom and fits the photo again to the view's current size.
     */
    public void resetBitmap() {
        // The user's matrix is cleared first, so the applyMatrix run inside updateBaseMatrix
        // centres the plain fit.
        mSuppMatrix.reset();
        updateBaseMatrix();
    }
}
