/*
 * Runs the splash screen under Robolectric and checks its two text views, the notifLaunched flag
 * it sets, and its timed hand-off to MainActivity. Time moves only when a test idles the main
 * looper for a set duration, so the delay can be checked in steps.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import app.common.createSplashIntent
import app.common.notifLaunched
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.TestDevices.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /** The manifest's launcher shows name and version, then hands on to MainActivity. */
    @Test
    fun launcherShowsNameAndVersionThenOpensMain() {
        // Set to true first so the assertFalse below proves that a plain launcher start clears the
        // flag.
        notifLaunched = true // left over from an earlier start
        // The launcher is looked up from the manifest rather than named, so the class check below
        // fails if another activity becomes the launcher.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are filled before they are read.
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()

        assertEquals(SplashActivity::class.java, launcher)
        assertEquals("My Bluetooth Battery", splash.findViewById<TextView>(R.id.tvSplashName).text.toString())
        assertEquals("Version 1.0", splash.findViewById<TextView>(R.id.tvAppVersion).text.toString())
        assertFalse(notifLaunched)

        // Nothing may start within 1400 ms, and MainActivity must start within 100 ms more, which
        // places the delay in (1400, 1500] ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        // peek leaves the intent queued, so nextStartedActivity below can still take it.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    /** A start from the notification's intent is marked launchedFromNotif. */
    @Test
    fun notificationStartIsMarked() {
        // Cleared first so that only this start can set it.
        notifLaunched = false
        val splash = Robolectric.buildActivity(SplashActivity::class.java, app.createSplashIntent()).setup().get()
        assertTrue(notifLaunched)
        // Two seconds covers the whole delay, so a notification start hands off to MainActivity as
        // a launcher start does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
