/*
 * indexStickerAlps sets the SeekBar's progress; stickerVisibleOrGone(true) shows the SeekBar and
 * false hides it.
 */
package com.velretia.tonio.common.listener;

/**
 * Lets the sticker mode show or hide the editor's sticker SeekBar and set its progress.
 */
public interface IStickerSeekbar {

    void indexStickerAlps(int max);

    void stickerVisibleOrGone(boolean is);
}
