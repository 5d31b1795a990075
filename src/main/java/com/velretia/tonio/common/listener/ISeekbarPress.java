/*
 * changeType tells the receiver which adjustment a size belongs to, because one SeekBar serves all
 * of them.
 */
package com.velretia.tonio.common.listener;

/**
 * Receives the editor's shared filter SeekBar: its progress (0 to 1000) for an adjustment type,
 * and the start and end of a press.
 */
public interface ISeekbarPress {

    void setIndexSeekBarSize(int size, int changeType);

    void onSeekbarPressStart();

    void onSeekbarPressEnd();
}
