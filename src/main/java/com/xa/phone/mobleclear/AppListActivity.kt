/*
 * Shows an app list screen, holds a weak reference to itself, and nests a broadcast receiver for
 * package removals. The receiver returns early when the action is empty, when the package name is
 * empty, or when the removal is part of a replacing install.
 */
package com.xa.phone.mobleclear

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.velretia.tonio.photoeditor.R
import java.lang.ref.WeakReference

class AppListActivity : Activity() {
    /**
     * Assigned in onCreate; being weak, it does not by itself keep the activity alive.
     */
    private var weakReference:WeakReference<Context>?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_guard_against_theft1)
        weakReference = WeakReference(this)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
    }

    class UnInstallReceiver(appActivint: AppListActivity) : BroadcastReceiver() {
        /**
         * Unlike the outer field, this is a strong reference to the activity passed in.
         */
        var viewData: AppListActivity? = appActivint
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // A broadcast with no action is dropped before any comparison is made.
            if (TextUtils.isEmpty(action)) {
                return
            }
            if (Intent.ACTION_PACKAGE_REMOVED == action) {
                // For this action the data string is the package URI in text form, for example
                // "package:com.example.app".
                val packageName = intent.dataString
                //标识，如果是true，说明是一个替换安装，我们即将安装的应用已经安装(APP已存在)，如果是false就是真正的卸载了
                val replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                if (TextUtils.isEmpty(packageName) || replacing) {
                    return
                }
            }
        }
    }
}
