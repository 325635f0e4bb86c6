/*
 * Checks the hand-over between the main screen and the demo screen. Once the main looper is idled,
 * main starts the demo and finishes; the demo's skip button starts main again with comeFromDemo
 * set, and that second main starts nothing. setUp must run before any screen is built, and
 * tearDown resets the isStatusChanged flag that setUp sets to true.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.Manifest
import android.os.Looper
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.bluetooth.ui.ActivityDemoBinding
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.TestDevices.app
import com.lorsaria.mybluetoothbattery.TestDevices.bond
import com.lorsaria.mybluetoothbattery.TestDevices.grantBluetooth
import org.junit.After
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

@RunWith(RobolectricTestRunner::class)
class DemoActivityTest {

    @Before
    fun setUp() {
        // A synchronous executor runs any work enqueued while main is set up inline, on the
        // calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        grantBluetooth()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        bond()
        AppPref.getInstance().setValue("isStatusChanged", true)
    }

    /** AppPref outlives the test's application: leave the flag as later tests expect it. */
    @After
    fun tearDown() {
        AppPref.getInstance().setValue("isStatusChanged", false)
    }

    /** Main hands over to the demo once ads report loaded; skip returns, with no second redirect. */
    @Test
    fun mainRedirectsToDemoAndSkipReturnsOnce() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle() // the ad stand-in reports loaded
        val toDemo = shadowOf(main).nextStartedActivity
        assertEquals(DemoActivity::class.java.name, toDemo.component!!.className)
        assertTrue(main.isFinishing)

        // The demo is built from the very intent main started, so any extras main put on it reach
        // the demo.
        val demo = Robolectric.buildActivity(DemoActivity::class.java, toDemo).setup().get()
        // The content view's first child is the root of the demo layout, and binding it gives
        // typed access to tvSkip.
        ActivityDemoBinding.bind(demo.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
            .tvSkip.performClick()
        val back = shadowOf(demo).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        assertTrue(back.getBooleanExtra("comeFromDemo", false))
        assertTrue(demo.isFinishing)

        // Main is rebuilt from the skip intent, so it carries comeFromDemo; after the looper is
        // idled again, it must start nothing and stay open.
        val again = Robolectric.buildActivity(MainActivity::class.java, back).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(again).nextStartedActivity)
        assertFalse(again.isFinishing)
    }
}
