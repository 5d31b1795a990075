/*
 * Holds process-wide state in its companion: a weak reference to the last launched activity and a
 * resume flag, both written only through launch and setParentActivityResume.
 */
package com.velretia.tonio.photoeditor.views.service

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The app's ad hook. It keeps the screen it was launched from and whether that screen is
 * resumed, and shows no ad.
 */
class SDK_A {
    companion object {
        /**
         * Weak, so a kept activity can still be collected; readers must expect get() to return
         * null.
         */
        var parentActivity: WeakReference<Activity>? = null
            private set
        var isParentActivityResume = false
            private set

        fun launch(activity: Activity) {
            parentActivity = WeakReference(activity)
        }

        fun setParentActivityResume(resume: Boolean) {
            isParentActivityResume = resume
        }
    }
}
