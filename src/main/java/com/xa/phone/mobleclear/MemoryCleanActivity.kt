/*
 * On creation, starts a plain background thread that walks the installed packages. getRunningApp
 * trims each package name at its first colon and returns as soon as it reaches this app's own
 * entry, provided that entry is a non-system, non-updated-system, non-stopped app. Otherwise the
 * loop runs to the end of the list.
 */
package com.xa.phone.mobleclear

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import com.velretia.tonio.photoeditor.R

class MemoryCleanActivity : Activity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_memoryclean)

        Thread {
            // Runs the package-manager query off the main thread.
            getRunningApp(this, false)
        }.start()
    }
     /**
      * The package manager comes from context, while packageName, which is compared below, belongs
      * to this activity.
      */
     fun  getRunningApp(context:Context,  appTag: Boolean) {
        val mApplicationInfos = context.packageManager.getInstalledPackages(0)
        for (i in 0 until mApplicationInfos.size) {
            val packageInfo: PackageInfo = mApplicationInfos[i]
            val pName = packageInfo.packageName
            // split always yields at least one element, so names[0] exists; "a.b:remote" gives
            // "a.b", and a name without a colon is kept whole.
            val names = pName.split(":".toRegex()).toTypedArray()
            val pName_Show = names[0]
            // stop at this app's own entry when it is a plain, running user app
            if ((packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0
                && (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                && (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_STOPPED) == 0
                && pName_Show == packageName
            ) {
                return
            }
        }
     }


}
