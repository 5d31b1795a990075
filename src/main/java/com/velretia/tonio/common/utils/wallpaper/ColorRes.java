/*
 * Holds the gradient palettes as flat ARGB arrays plus the Intent extra keys and a page flag
 * shared across screens. Callers cut TWO_COLORS into pairs and THREE_COLORS into triples; the
 * getters hand out copies, so the tables themselves never change.
 */
package com.velretia.tonio.common.utils.wallpaper;

/**
 * The palette of the colour wallpapers and the keys that hand a swatch to its detail screen.
 */
public class ColorRes {

    /** Extra: the int[] colours of the tapped swatch. */
    public static final String COLORFULCOLORKEY = "colorful_color";
    /** Extra: true when the gradient runs from top to bottom, else from left to right. */
    public static final String COLROTOPKEY = "color_top";

    /** The wallpaper page shown: 1 the online list, 2 the colours (set by WallpaperActivity). */
    public static int wallpaprtype = 1;

    /**
     * 32 values, read as 16 pairs; the length must stay even or the last pair is left short.
     */
    private static final int[] TWO_COLORS = {
            0xFFFF9A9E, 0xFFFAD0C4, 0xFFA18CD1, 0xFFFBC2EB, 0xFFFFECD2, 0xFFFCB69F,
            0xFF84FAB0, 0xFF8FD3F4, 0xFFA1C4FD, 0xFFC2E9FB, 0xFFD4FC79, 0xFF96E6A1,
            0xFF667EEA, 0xFF764BA2, 0xFFF093FB, 0xFFF5576C, 0xFF4FACFE, 0xFF00F2FE,
            0xFF43E97B, 0xFF38F9D7, 0xFFFA709A, 0xFFFEE140, 0xFF30CFD0, 0xFF330867,
            0xFFFF0844, 0xFFFFB199, 0xFF0BA360, 0xFF3CBA92, 0xFF2AF598, 0xFF009EFD,
            0xFF6A11CB, 0xFF2575FC
    };

    /**
     * 24 values, read as 8 triples; the length must stay a multiple of three.
     */
    private static final int[] THREE_COLORS = {
            0xFFFF5F6D, 0xFFFFC371, 0xFFFFF1C1, 0xFF12C2E9, 0xFFC471ED, 0xFFF64F59,
            0xFF00C6FF, 0xFF0072FF, 0xFF1A2980, 0xFFFDFC47, 0xFF24FE41, 0xFF0B8793,
            0xFFEE9CA7, 0xFFFFDDE1, 0xFFB6FBFF, 0xFF8E2DE2, 0xFF4A00E0, 0xFF000000,
            0xFFF7971E, 0xFFFFD200, 0xFFFF4E50, 0xFF56CCF2, 0xFF2F80ED, 0xFF1D976C
    };

    /** Colours taken two by two into gradient swatches. */
    public static int[] getTwoFunColor() {
        // Each call returns a fresh copy, so a caller that shuffles or edits its array affects no
        // other caller.
        return TWO_COLORS.clone();
    }

    /** Colours taken three by three into gradient swatches. */
    public static int[] getThreeArrayData() {
        return THREE_COLORS.clone();
    }
}
