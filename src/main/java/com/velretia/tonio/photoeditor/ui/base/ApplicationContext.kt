/*
 * Keeps the Application as a file-level context set in onCreate. getMainContext throws if called
 * before that.
 */
package com.velretia.tonio.photoeditor.ui.base

import android.app.Application
import android.content.Context

private lateinit var mainContext: Context

/**
 * The application context, set when the app starts.
 */
fun getMainContext(): Context = mainContext

class PhotoApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        mainContext = this
    }
}
