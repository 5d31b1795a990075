/*
 * Both overloads go through showText, which shows a short Toast using the application context.
 */
package com.velretia.tonio.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;

/**
 * Short toasts from any thread; they are shown on the main thread.
 */
public class ShowToasts {

    public static void showToast(int resId) {
        showText(ApplicationContextKt.getMainContext().getString(resId));
    }

    public static void showToast(String text) {
        showText(text);
    }

    public static void showText(final String text) {
        Runnable show = () -> Toast.makeText(ApplicationContextKt.getMainContext(), text, Toast.LENGTH_SHORT).show();
        // Toasts need a Looper thread, so a call from a background thread is posted to the main
        // looper rather than run in place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
