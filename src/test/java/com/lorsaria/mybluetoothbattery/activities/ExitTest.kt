/*
 * Checks what the back key does on the main screen and on the exit screen. Back is sent as a down
 * and up key pair through dispatchKeyEvent, so the activity's full back handling runs instead of a
 * direct onBackPressed call. Main is started with its setup intents cleared, so the only started
 * activity read afterwards is the one that back produced.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.TestDevices.app
import com.module.activities.ExitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.app.Activity
import android.content.Intent
import java.time.Duration

/** Back on the main screen opens the exit screen; yes closes the app, no or back returns. */
@RunWith(RobolectricTestRunner::class)
class ExitTest {

    @Before
    fun setUp() {
        // A synchronous test WorkManager must be in place before main is built.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    private fun startMain(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).clearNextStartedActivities()
        return activity
    }

    /** The back key, as the system delivers it. */
    private fun pressBack(activity: Activity) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun backOpensExitScreenWhoseButtonsClose() {
        val main = startMain()
        pressBack(main)
        // Main stays open beneath the exit screen; only the exit screen itself finishes on yes, no
        // or back.
        val exit: Intent = shadowOf(main).nextStartedActivity
        assertEquals(ExitActivity::class.java.name, exit.component!!.className)
        assertFalse(main.isFinishing)

        // A fresh exit screen is built from the same intent for each of the three ways out,
        // because each one finishes the screen it acts on.
        val yes = Robolectric.buildActivity(ExitActivity::class.java, exit).setup().get()
        yes.findViewById<View>(R.id.tvYes).performClick()
        assertTrue(yes.isFinishing)

        val no = Robolectric.buildActivity(ExitActivity::class.java, exit).setup().get()
        no.findViewById<View>(R.id.tvNo).performClick()
        assertTrue(no.isFinishing)

        val back = Robolectric.buildActivity(ExitActivity::class.java, exit).setup().get()
        pressBack(back)
        assertTrue(back.isFinishing)
    }

    /** With the drawer open, back only shuts the drawer. */
    @Test
    fun backWithDrawerOpenShutsDrawer() {
        val main = startMain()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Opening without animation makes the drawer fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false)
        pressBack(main)
        // The drawer slides shut in computeScroll, which runs when the window is drawn: draw frames
        // (at most 100) until it has shut.
        val canvas = Canvas(Bitmap.createBitmap(drawer.width, drawer.height, Bitmap.Config.ARGB_8888))
        var frames = 0
        while (drawer.isDrawerOpen(GravityCompat.START) && frames++ < 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            main.window.decorView.draw(canvas)
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        // Back consumed by the drawer must not also open the exit screen.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
