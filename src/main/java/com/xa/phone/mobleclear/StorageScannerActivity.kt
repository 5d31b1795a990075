/*
 * Only inflates R.layout.activity_storscanner, the same layout FileManagerActivity uses, and keeps
 * no state.
 */
package com.xa.phone.mobleclear

import android.app.Activity
import android.os.Bundle
import com.velretia.tonio.photoeditor.R

class StorageScannerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_storscanner)
    }

}
