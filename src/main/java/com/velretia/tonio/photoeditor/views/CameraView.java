/*
 * A plain AppCompatImageView whose only change is a fixed scale type.
 */
package com.velretia.tonio.photoeditor.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a camera capture stretched to the camera surface's size (the layout size the editor
 * gives it), as the preview showed it, so it can be drawn into a bitmap of that size.
 */
public class CameraView extends AppCompatImageView {

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so it overrides any scaleType given in XML; FIT_XY fills both axes and
        // can distort the picture.
        setScaleType(ScaleType.FIT_XY);
    }
}
