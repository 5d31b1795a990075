/*
 * setListener attaches a global layout listener to the activity's decor view, which compares each
 * visible frame height with the last baseline it recorded. No code here removes the listener, so
 * it lasts as long as the view tree.
 */
package com.velretia.tonio.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Watches an activity's visible height and reports the soft keyboard coming up (the height
 * shrinks by more than 200 px) or going down (it grows back by as much).
 */
public class SoftKeyBoardListener {

    /** Keyboard events; heights are the keyboard's height in pixels. */
    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);

        /** The visible height changed. */
        void keyBoard();
    }

    /**
     * The baseline height in pixels; 0 means the first layout has not been seen yet, and that
     * first layout only records the baseline.
     */
    private int visibleHeight;

    private SoftKeyBoardListener(Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int height = r.height();
            if (visibleHeight == 0) {
                visibleHeight = height;
                return;
            }
            if (visibleHeight == height) {
                return;
            }
            // keyBoard fires on every change, even changes of 200 px or less, which leave the
            // baseline as it was; e.g. a drop from 2000 to 1200 reports keyBoardShow(800), and the
            // baseline becomes 1200.
            listener.keyBoard();
            if (visibleHeight - height > 200) {
                listener.keyBoardShow(visibleHeight - height);
                visibleHeight = height;
            } else if (height - visibleHeight > 200) {
                listener.keyBoardHide(height - visibleHeight);
                visibleHeight = height;
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity, listener);
    }
}
