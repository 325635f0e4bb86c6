/*
 * Runs once per process before any activity, service or worker is created, so AppPref is
 * initialized and SCREEN_WIDTH holds the display width in pixels before either is first read.
 */
package com.lorsaria.mybluetoothbattery

import android.app.Application
import com.common.module.storage.AppPref
import com.common.module.utils.SCREEN_WIDTH

/**
 * Sets up what every screen, service and worker reads: the preferences and the screen width.
 */
class BatteryApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppPref.initialize(this)
        SCREEN_WIDTH = resources.displayMetrics.widthPixels
    }
}
