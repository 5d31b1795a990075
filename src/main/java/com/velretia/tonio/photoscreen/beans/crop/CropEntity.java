/*
 * A plain data holder with public fields; the two ratio fields mean nothing while fixAspectRatio
 * is false.
 */
package com.velretia.tonio.photoscreen.beans.crop;

/**
 * One crop ratio choice: free when fixAspectRatio is false, else aspectRatioX : aspectRatioY.
 */
public class CropEntity {
    public boolean fixAspectRatio;
    public int aspectRatioX;
    public int aspectRatioY;
}
