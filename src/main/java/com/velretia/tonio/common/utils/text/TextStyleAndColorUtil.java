/*
 * Keeps two parallel resource tables, the swatch drawables shown as colour tabs and the colours
 * they stand for, and turns a picked index into a hex string through the application context. The
 * tables line up by index: index 0 pairs draw_bg_0 with color1, index 34 pairs draw_bg_34 with
 * color35.
 */
package com.velretia.tonio.common.utils.text;

import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;

/**
 * The text colours: swatch i (draw_bg_i) shows colour i + 1 of the palette.
 */
public class TextStyleAndColorUtil {

    /**
     * 35 entries, the same count as COLORS; a swatch added here needs a colour at the same index
     * or getIndexSelectColor runs past COLORS.
     */
    private static final int[] SWATCHES = {
            R.drawable.draw_bg_0, R.drawable.draw_bg_1, R.drawable.draw_bg_2,
            R.drawable.draw_bg_3, R.drawable.draw_bg_4, R.drawable.draw_bg_5,
            R.drawable.draw_bg_6, R.drawable.draw_bg_7, R.drawable.draw_bg_8,
            R.drawable.draw_bg_9, R.drawable.draw_bg_10, R.drawable.draw_bg_11,
            R.drawable.draw_bg_12, R.drawable.draw_bg_13, R.drawable.draw_bg_14,
            R.drawable.draw_bg_15, R.drawable.draw_bg_16, R.drawable.draw_bg_17,
            R.drawable.draw_bg_18, R.drawable.draw_bg_19, R.drawable.draw_bg_20,
            R.drawable.draw_bg_21, R.drawable.draw_bg_22, R.drawable.draw_bg_23,
            R.drawable.draw_bg_24, R.drawable.draw_bg_25, R.drawable.draw_bg_26,
            R.drawable.draw_bg_27, R.drawable.draw_bg_28, R.drawable.draw_bg_29,
            R.drawable.draw_bg_30, R.drawable.draw_bg_31, R.drawable.draw_bg_32,
            R.drawable.draw_bg_33, R.drawable.draw_bg_34};
    private static final int[] COLORS = {
            R.color.color1, R.color.color2, R.color.color3, R.color.color4, R.color.color5,
            R.color.color6, R.color.color7, R.color.color8, R.color.color9, R.color.color10,
            R.color.color11, R.color.color12, R.color.color13, R.color.color14,
            R.color.color15, R.color.color16, R.color.color17, R.color.color18,
            R.color.color19, R.color.color20, R.color.color21, R.color.color22,
            R.color.color23, R.color.color24, R.color.color25, R.color.color26,
            R.color.color27, R.color.color28, R.color.color29, R.color.color30,
            R.color.color31, R.color.color32, R.color.color33, R.color.color34,
            R.color.color35};

    /** The swatch drawables of the colour tabs. */
    public static int[] getIndexColor() {
        // A copy, so callers cannot reorder the shared table.
        return SWATCHES.clone();
    }

    /** The colour of swatch i as "#RRGGBB". */
    public static String getIndexSelectColor(int i) {
        // i must lie in 0..34; any other index throws ArrayIndexOutOfBoundsException.
        int color = ApplicationContextKt.getMainContext().getResources().getColor(COLORS[i]);
        // The mask drops the alpha byte before formatting, so 0x80FF0000 comes out as "#FF0000"
        // and the result is always seven characters.
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
