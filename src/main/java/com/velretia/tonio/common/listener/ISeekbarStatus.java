/*
 * One call sets both visibility and progress; types names the adjustment that the progress belongs
 * to.
 */
package com.velretia.tonio.common.listener;

/**
 * Lets the filter mode show or hide the editor's shared SeekBar (visible when i > 0) and set its
 * progress (0 to 230) for the adjustment of the given type.
 */
public interface ISeekbarStatus {

    void progressVisibleOrGone(int i, int result, int types);
}
