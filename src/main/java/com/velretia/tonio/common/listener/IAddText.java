package com.velretia.tonio.common.listener;

/**
 * What a text sticker (TextStickerView) asks of the text mode, by the sticker's view id.
 */
public interface IAddText {

    /** Copy the sticker with this id. */
    void addNewText(int indexViewId);

    /** The sticker with this id was touched or moved; showBox asks to show its help box. */
    void getIndexMoveViewId(int indexViewId, boolean showBox);

    /** Remove the sticker with this id. */
    void deleteIndexViewForId(int indexViewId);
}
