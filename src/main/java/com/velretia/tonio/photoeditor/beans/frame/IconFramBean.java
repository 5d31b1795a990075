/*
 * Groups colour components, sizes and two image resource ids for one picker entry, with isSelect
 * marking the chosen one; the class has no behaviour.
 */
package com.velretia.tonio.photoeditor.beans.frame;

/**
 * A plain field holder. Every field starts at 0 or false until the caller assigns it.
 */
public class IconFramBean {
    public boolean isSelect = false;
    public int colorR;
    public int colorG;
    public int colorB;
    public int colorA;
    public int width;
    public int  edge;
    public int  shadow;
    public int  alpha;
    public int    imageId;
    public int    bigImageRes;


}
