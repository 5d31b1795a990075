/*
 * A plain holder for one wallpaper colour swatch, read and written through getters and setters.
 */
package com.velretia.tonio.photoeditor.beans.wallpaper;

/**
 * One colour wallpaper swatch: its two or three colours and the direction of its gradient.
 */
public class ColorMorBean {
    private int[] colorArray;
    /**
     * Tells whether colorArray is read as three colours rather than two.
     */
    private boolean threeArray;
    private boolean topView;

    public int[] getColorArray() {
        return colorArray;
    }

    public void setColorArray(int[] colorArray) {
        this.colorArray = colorArray;
    }

    public boolean isThreeArray() {
        return threeArray;
    }

    public void setThreeArray(boolean threeArray) {
        this.threeArray = threeArray;
    }

    public boolean isTopView() {
        return topView;
    }
}
