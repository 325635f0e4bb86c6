/*
 * Covers the main screen: the centre card that shows a connected audio device, the records of ACL
 * connects and disconnects, the status text when no device is shown, the switch that runs
 * BatteryLevelService, and the reminder work scheduled on start. Each test creates and bonds its
 * devices before building main. Later changes reach the screen through broadcasts sent by send,
 * which idles the main looper so the screen's receivers have run. setUp grants the Bluetooth
 * permissions, which the permission test then takes back.
 */
package com.lorsaria.mybluetoothbattery.activities

import android.Manifest
import android.app.NotificationManager
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.bluetooth.ui.ActivityMainBinding
import app.common.getMinutesToNextWindow
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.TestDevices.adapter
import com.lorsaria.mybluetoothbattery.TestDevices.app
import com.lorsaria.mybluetoothbattery.TestDevices.bond
import com.lorsaria.mybluetoothbattery.TestDevices.device
import com.lorsaria.mybluetoothbattery.TestDevices.grantBluetooth
import com.lorsaria.mybluetoothbattery.TestDevices.rebootUptime
import com.lorsaria.mybluetoothbattery.TestDevices.records
import com.lorsaria.mybluetoothbattery.notification.workmanager.NotificationWorkStart
import com.lorsaria.mybluetoothbattery.services.BatteryLevelService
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
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        // Main enqueues the reminder on start, so the synchronous test WorkManager must exist
        // before any main is built; the reminder test reads that work back from it.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        grantBluetooth()
    }

    private fun startMain(): ActivityMainBinding {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The drawer layout is the root of the main layout, so binding it gives typed access to
        // every view, including the included card.
        return ActivityMainBinding.bind(main.findViewById(R.id.drawerLayout))
    }

    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The centre card shows the connected audio device and follows its broadcasts. */
    @Test
    fun cardShowsConnectedDeviceAndFollowsBroadcasts() {
        val buds = device("00:11:22:33:44:55", "Buds", battery = 73, alias = "My Buds")
        bond(buds)
        val b = startMain()
        val card = b.incHomeAdfree // the card shown for installs not from the store
        assertEquals(View.VISIBLE, card.root.visibility)
        assertEquals(View.VISIBLE, b.cvCenter.visibility)
        // The card shows the alias, not the device name: "My Buds" rather than "Buds".
        assertEquals("My Buds", card.tvBlname.text.toString())
        assertEquals("73%", card.mainProgressInclude.tvBatteryLevel.text.toString())
        // The level of 73 appears three ways: as text with a percent sign, and as the progress of
        // both the circular bar and the linear bar.
        assertEquals(73, card.mainProgressInclude.circularProgress.progress)
        assertEquals(73, card.mainProgressInclude.progressBar.progress)
        assertEquals(R.drawable.ic_airpodes_home, shadowOf(card.ivHeadphone.drawable).createdFromResId)

        // The action and the extra are given as literal strings. This broadcast moves the shown
        // level from 73 to 40.
        send(
            Intent("android.bluetooth.device.action.BATTERY_LEVEL_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, buds)
                .putExtra("android.bluetooth.device.extra.BATTERY_LEVEL", 40)
        )
        assertEquals("40%", card.mainProgressInclude.tvBatteryLevel.text.toString())
        assertEquals(40, card.mainProgressInclude.progressBar.progress)

        // The shown device leaves: the card gives way to the no-device text.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        shadowOf(buds).setConnected(false)
        send(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds))
        // INVISIBLE rather than GONE, so the card keeps its place in the layout while the
        // no-device text shows.
        assertEquals(View.INVISIBLE, b.cvCenter.visibility)
        assertEquals(app.getString(R.string.no_device_connected), b.tvNoDeviceCon.text.toString())
    }

    /** Main records each connect and fills in its disconnect time, also after a reboot. */
    @Test
    fun aclBroadcastsAreRecordedAlsoAfterAReboot() {
        val buds = device("00:11:22:33:44:71", "Buds", battery = 50, alias = "Buds")
        bond(buds)
        startMain()
        // Sends a connect and then a disconnect, two seconds apart. It then polls, for up to five
        // seconds of real time, until no record has a negative disconnect_time, because that time
        // may be written after send returns. It reports whether every record now has a positive
        // disconnect_time.
        fun connectAndDisconnect(): Boolean {
            listOf(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothDevice.ACTION_ACL_DISCONNECTED).forEach {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
                send(Intent(it).putExtra(BluetoothDevice.EXTRA_DEVICE, buds))
            }
            val deadline = System.currentTimeMillis() + 5000
            while (records(buds.address, 1).any { it.disconnect_time < 0 } && System.currentTimeMillis() < deadline) Thread.sleep(50)
            return records(buds.address, 1).all { it.disconnect_time > 0 }
        }
        assertTrue(connectAndDisconnect())
        // The second round runs after rebootUptime and must still fill in its own disconnect time,
        // leaving two records in total.
        rebootUptime()
        assertTrue(connectAndDisconnect())
        assertEquals(2, records(buds.address, 2).size)
    }

    /** Without a connected audio device, and with Bluetooth off, the card's status text. */
    @Test
    fun statusTextWithoutDeviceAndWithBluetoothOff() {
        // Bonded but not shown: a headset that is not connected, a connected phone reporting no level.
        bond(
            device("00:11:22:33:44:01", "Away", connected = false, battery = 50),
            device("00:11:22:33:44:02", "Phone", deviceClass = 0x020C, battery = -1)
        )
        var b = startMain()
        assertEquals(View.INVISIBLE, b.cvCenter.visibility)
        assertEquals(app.getString(R.string.no_device_connected), b.tvNoDeviceCon.text.toString())

        // A second main is built after the adapter is disabled, and its text changes from
        // no_device_connected to bluetooth_off.
        shadowOf(adapter).setEnabled(false)
        b = startMain()
        assertEquals(View.INVISIBLE, b.cvCenter.visibility)
        assertEquals(app.getString(R.string.bluetooth_off), b.tvNoDeviceCon.text.toString())
    }

    /** The switch starts the battery service and stops it again. */
    @Test
    fun switchStartsAndStopsBatteryService() {
        bond(device("00:11:22:33:44:55", "Buds", battery = 73))
        val b = startMain()
        // Each click toggles the switch, and the looper is idled so anything the click posted has
        // run before nextStartedService and nextStoppedService are read.
        b.switchOnOff.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(b.switchOnOff.isChecked)
        assertEquals(BatteryLevelService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        b.switchOnOff.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(b.switchOnOff.isChecked)
        assertEquals(BatteryLevelService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    /** On Android 12+ without the Bluetooth permissions the switch stays off and asks for them. */
    @Test
    fun switchWithoutPermissionStaysOffAndAsks() {
        // These permissions were granted in setUp; denying them here means only this test runs
        // without them.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        bond()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val b = ActivityMainBinding.bind(main.findViewById(R.id.drawerLayout))
        b.switchOnOff.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(b.switchOnOff.isChecked)
        assertEquals(View.VISIBLE, b.tvOff.visibility)
        assertNull(shadowOf(app).nextStartedService)
        // The request may hold more permissions than these two; the check needs only that it
        // includes CONNECT and SCAN, and it prints the whole list on failure.
        val asked = shadowOf(main).lastRequestedPermission.requestedPermissions.toList()
        assertTrue(asked.toString(), asked.containsAll(listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)))
    }

    /** Main schedules the reminder after getMinutesToNextWindow(); it opens the splash. */
    @Test
    fun schedulesReminderThatOpensSplash() {
        bond()
        // getMinutesToNextWindow() is read both before and after main starts, because the value
        // can drop while setup runs. The enqueued delay, in whole minutes, must lie between the
        // two readings: with 30 before and 29 after, a delay of 29 or 30 passes.
        val before = getMinutesToNextWindow()
        startMain()
        val after = getMinutesToNextWindow()
        val workManager = WorkManager.getInstance(app)
        // single() also requires that main enqueued exactly one work item tagged with the
        // NotificationWorkStart class name.
        val work = workManager.getWorkInfosByTag(NotificationWorkStart::class.java.name).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertTrue(TimeUnit.MILLISECONDS.toMinutes(work.initialDelayMillis) in after..before)

        // The test driver marks the initial delay as met, so the worker runs at once on the
        // synchronous executor and reaches SUCCEEDED.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(work.id)
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(work.id).get()!!.state)
        val manager = app.getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).getNotification(NotificationWorkStart.NOTIFICATION_ID)
        assertEquals(app.getString(R.string.scheduled_notification_message), shadowOf(notification).contentText)
        // savedIntent is the intent wrapped by the notification's PendingIntent, so its component
        // and extras can be checked directly.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, opens.component!!.className)
        assertTrue(opens.getBooleanExtra("launchedFromNotif", false))
    }
}
