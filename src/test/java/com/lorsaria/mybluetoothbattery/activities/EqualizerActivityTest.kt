/*
 * Tests the equalizer screen's five band seek bars, its reset control and its on/off switch, and
 * how leaving the screen treats the shared EqualizerSession. Bar progress runs from 0 to 3000,
 * with 1500 as flat. The tests read back the level applied to EqualizerHelper.equalizer and the
 * progress saved under equalizer1 to equalizer5. The session is ended after each test so the next
 * test can start its own.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import app.common.restoreBandLevels
import com.common.module.storage.AppPref
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.TestDevices.app
import com.lorsaria.mybluetoothbattery.services.EqualizerService
import equalizer.EqualizerHelper
import equalizer.EqualizerSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EqualizerActivityTest {
    private val prefs get() = AppPref.getInstance().sharedPreferences
    /**
     * Bars are listed in band order: index i drives band i and is saved under equalizer(i+1), so
     * bars[1] sets band 1 and the key equalizer2.
     */
    private val barIds = listOf(R.id.sbSeekBarOne, R.id.sbSeekBarTwo, R.id.sbSeekBarThree, R.id.sbSeekBarFour, R.id.sbSeekBarFive)

    @Before
    fun setUp() {
        // Preferences and the shared band levels outlive the test's application.
        prefs.edit().clear().commit()
        restoreBandLevels = false
    }

    @After
    fun tearDown() {
        // Ending the session after every test lets the next test, and the startSession checks
        // below, begin with no session open.
        EqualizerSession.endSession()
    }

    private fun open() = Robolectric.buildActivity(EqualizerActivity::class.java).setup()

    private fun EqualizerActivity.bars() = barIds.map { findViewById<SeekBar>(it)!! }

    /** A finger drags the band to its top (the bar is turned a quarter, so its x runs upwards). */
    private fun dragToTop(bar: SeekBar) {
        val t = SystemClock.uptimeMillis()
        val start = bar.width / 2f
        // The touch goes down at mid-width and then moves 1000 px past it. That lies beyond the
        // bar's length, so the thumb is pinned at the maximum of 3000.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to start, MotionEvent.ACTION_MOVE to start + 1000f, MotionEvent.ACTION_UP to start + 1000f)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.height / 2f, 0))
        }
    }

    @Test
    fun bandsSetAndSaveLevelsResetRestoresAndSwitchRunsTheService() {
        val activity = open().get()
        val bars = activity.bars()
        assertEquals(List(5) { 3000 }, bars.map { it.max })
        assertEquals(List(5) { 1500 }, bars.map { it.progress })
        val reset = activity.findViewById<View>(R.id.llReset)
        assertEquals(View.GONE, reset.visibility)

        dragToTop(bars[1])
        assertEquals(3000, bars[1].progress)
        // The band level is progress minus 1500, so a progress of 3000 gives 1500 on band 1, while
        // the preference keeps the raw progress of 3000.
        assertEquals(1500.toShort(), EqualizerHelper.equalizer.getBandLevel(1))
        assertEquals(3000, prefs.getInt("equalizer2", 0))
        assertEquals(View.VISIBLE, reset.visibility)

        // Reset puts every bar back to 1500, which is level 0, saves 1500, and hides itself again.
        reset.performClick()
        assertEquals(1500, bars[1].progress)
        assertEquals(0.toShort(), EqualizerHelper.equalizer.getBandLevel(1))
        assertEquals(1500, prefs.getInt("equalizer2", 0))
        assertEquals(View.GONE, reset.visibility)

        val switch = activity.findViewById<CompoundButton>(R.id.swEqualizer)
        switch.performClick()
        assertEquals(EqualizerService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        switch.performClick()
        assertEquals(EqualizerService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
    }

    @Test
    fun openingAppliesSavedLevelsAndShowsResetAfterAChange() {
        prefs.edit().putInt("equalizer3", 2100).putInt("equalizer5", 900)
            .putBoolean(AppPref.EQUALIZER_CHANGED, true).commit()
        val activity = open().get()
        assertEquals(listOf(1500, 1500, 2100, 1500, 900), activity.bars().map { it.progress })
        // The same offset applies: 2100 - 1500 = 600 on band 2 and 900 - 1500 = -600 on band 4;
        // bars with no saved value sit at 1500, which is level 0.
        assertEquals(listOf<Short>(0, 0, 600, 0, -600), (0 until 5).map { EqualizerHelper.equalizer.getBandLevel(it.toShort()) })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llReset).visibility)
    }

    @Test
    fun backEndsTheSessionUnlessTheServiceKeepsIt() {
        open().get().onBackPressed()
        // startSession returning true shows that no session was open, so back ended it; the
        // session is ended again so the second half starts clean.
        assertTrue("session was ended", EqualizerSession.startSession())
        EqualizerSession.endSession()

        // A running-service entry for EqualizerService makes the screen treat the service as on:
        // the switch is checked and the on label shows.
        val running = ActivityManager.RunningServiceInfo().apply {
            service = ComponentName(app, EqualizerService::class.java)
        }
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setServices(listOf(running))
        val activity = open().get()
        assertTrue(activity.findViewById<CompoundButton>(R.id.swEqualizer).isChecked)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvOn).visibility)
        activity.onBackPressed()
        // startSession returning false means the session was still open after back.
        assertFalse("session was kept", EqualizerSession.startSession())
    }
}
