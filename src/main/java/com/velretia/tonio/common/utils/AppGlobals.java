/*
 * Casts the context held by ApplicationContextKt to Application; the cast throws
 * ClassCastException if that context is not the Application.
 */
package com.velretia.tonio.common.utils;

import android.app.Application;

import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;

/**
 * The running application, for code that has no context of its own.
 */
public class AppGlobals {

    public static Application getApplication() {
        return (Application) ApplicationContextKt.getMainContext();
    }
}
