/*
 * A text style choice: the Typeface shown for it and whether it is selected, with a readable
 * toString.
 */
package com.velretia.tonio.photoeditor.beans.text;

import android.graphics.Typeface;

public class StyleTextEntity {
    public Typeface textStyle;
    public boolean isSelect;

    @Override
    public String toString() {
        return "StyleTextEntity{" +
                "textStyle=" + textStyle +
                ", isSelect=" + isSelect +
                '}';
    }
}
