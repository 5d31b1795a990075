/*
 * A plain holder for one doodle pattern entry; isSelect starts false until the caller sets it.
 */
package com.velretia.tonio.photoeditor.beans.doodle;

/**
 * One pattern in the doodle picker: its icon and whether it is the chosen one.
 */
public class DrawEntity {
    public int iconRes;
    public boolean isSelect;

    public DrawEntity(int iconRes) {
        this.iconRes = iconRes;
    }
}
