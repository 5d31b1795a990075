package com.velretia.tonio.photoscreen.utils;

/**
 * Shared capture state.
 */
public class CoCrop {

    /**
     * True from a capture request until the next frame of the screen has been taken.
     */
    public static boolean isNeedBitamp = false;
}
