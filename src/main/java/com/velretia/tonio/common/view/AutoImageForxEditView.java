/*
 * Extends the zoomable view only with a switch over the inherited drag flag; pinch zoom is still
 * governed by setScaleEnabled.
 */
package com.velretia.tonio.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The editor's main picture view: a zoomable picture whose dragging the edit modes turn off.
 */
public class AutoImageForxEditView extends AutoImageEditView {

    public AutoImageForxEditView(Context context) {
        super(context);
    }

    public AutoImageForxEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns dragging of the zoomed picture on or off.
     */
    public void setIndexImageMoveStatus(boolean canMove) {
        // Read by onScroll on the next drag event, so the change applies immediately.
        mScrollEnabled = canMove;
    }
}
