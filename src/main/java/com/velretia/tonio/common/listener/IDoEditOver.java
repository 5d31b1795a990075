/*
 * Only editImageOver carries a result; the five onAction callbacks take no arguments, and every
 * implementer must supply all of them.
 */
package com.velretia.tonio.common.listener;

import android.graphics.Bitmap;

/**
 * How an edit mode hands its result to the editor: isTrue with the edited bitmap, or false when
 * the edit was cancelled.
 */
public interface IDoEditOver {

    void editImageOver(boolean isTrue, Bitmap bitmap);

    void onActionA();

    void onActionB();

    void onActionC();

    void onActionD();

    void onActionE();
}
