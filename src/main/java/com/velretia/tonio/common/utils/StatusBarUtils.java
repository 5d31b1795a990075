/*
 * Sets the status bar colour on every version and, from Android M on, adds or clears the
 * light-status-bar flag so the icons turn dark on a light bar.
 */
package com.velretia.tonio.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Colours the status bar and picks dark or light icons for it.
 */
public class StatusBarUtils {

    public static void setStatusBarMode(Activity activity, boolean darkIcons, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // Reads the current flags first so that the other system UI flags are kept.
            int flags = decor.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
