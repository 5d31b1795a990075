package com.velretia.tonio.common.listener;

/**
 * Tells the sticker mode about the selection on the sticker layer (StickerkView).
 */
public interface IStickerBack {

    /** Another sticker has been selected. */
    void stickerViewCallBack();

    /** A sticker is (true) or is no longer (false) selected. */
    void stickerViewGoneOrVisible(boolean visible);
}
