/*
 * Reads sizes from the DisplayMetrics of the given context or the application context; the status
 * bar height comes from the system dimen resource.
 */
package com.velretia.tonio.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;

/**
 * Screen sizes in pixels.
 */
public class ScreensUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int[] getScreenWidthAndHeight() {
        DisplayMetrics metrics = ApplicationContextKt.getMainContext().getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getStatusHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for an unknown resource, so a missing dimen yields a height of
        // 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel before the cast truncates; e.g. 10 dp at density
        // 2.625 gives 26.25 + 0.5, which becomes 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
