/*
 * Both methods fetch InputMethodManager from the application context; showing acts on whatever
 * view has focus, while hiding needs a view attached to the window.
 */
package com.velretia.tonio.common.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    private static InputMethodManager manager() {
        return (InputMethodManager) ApplicationContextKt.getMainContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Shows the keyboard for the focused view. */
    public static void showKeyBoard() {
        // This is a toggle, so it hides the keyboard again if the keyboard is already showing;
        // SHOW_FORCED keeps it up until it is hidden explicitly.
        manager().toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /** Hides the keyboard of the view's window. */
    public static void hideIME(View view) {
        manager().hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
