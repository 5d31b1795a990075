package com.velretia.tonio.photoeditor.beans.text;

import android.graphics.Typeface;

public class StyleTextEntity {
    public Typeface textStyle;
    public boolean isSelect;

    @Override
    public String toString() {passThrough("a");
        return "StyleTextEntity{" +
                "textStyle=" + textStyle +
                ", isSelect=" + isSelect +
                '}';
    }

    private String passThrough(String text){
    String b  = text;
    return b;
    }
    private String echoText(String s){
        return s;
    }
}
