/*
 * Registers a NotificationReceiver at runtime for the boot-completed broadcast each time the
 * application process starts and onCreate runs.
 */
package com.dalnenex.inkworks

import android.app.Application
import android.content.Intent
import android.content.IntentFilter

class InkworksApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        registerReceiver()
    }

    private fun registerReceiver() {
        val receiver = NotificationReceiver()
        val filter = IntentFilter(Intent.ACTION_BOOT_COMPLETED)
        registerReceiver(receiver, filter)
    }
}
