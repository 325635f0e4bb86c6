/*
 * Drives the battery-level foreground service under Robolectric and reads back what it posts: the
 * notification with id 111, inflated from its RemoteViews, and the rows it writes to the
 * bluetooth_info table. Each test bonds fake devices through TestDevices, starts the service, then
 * sends the broadcasts it listens to (battery level, adapter on and off, ACL connect and
 * disconnect) and idles the main looper so the handlers run before the checks. Together the tests
 * fix which devices are listed, their order, what the collapsed and expanded layouts show and the
 * 1500 ms window in which a repeated connection event is dropped.
 */
package com.lorsaria.mybluetoothbattery.services

import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RemoteViews
import com.lorsaria.mybluetoothbattery.R
import com.lorsaria.mybluetoothbattery.TestDevices
import com.lorsaria.mybluetoothbattery.TestDevices.app
import com.lorsaria.mybluetoothbattery.datalayers.databases.BluetootbDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BatteryLevelServiceTest {

    /**
     * The service takes levels from this broadcast: the device travels under EXTRA_DEVICE and the
     * level as an int under levelExtra.
     */
    private val levelAction = "android.bluetooth.device.action.BATTERY_LEVEL_CHANGED"
    private val levelExtra = "android.bluetooth.device.extra.BATTERY_LEVEL"

    /**
     * Bluetooth permissions are granted before each test, so they are in place before any start of
     * the service.
     */
    @Before
    fun grant() = TestDevices.grantBluetooth()

    /** A bonded device whose alias is its name, as Android reports when no alias was set. */
    private fun dev(
        address: String, name: String, deviceClass: Int = BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES,
        connected: Boolean = true, battery: Int = -1
    ) = TestDevices.device(address, name, deviceClass, connected, battery, alias = name)

    private fun start() {
        // onCreate then onStartCommand run, and idling lets the work they posted to the main
        // looper finish before the checks.
        Robolectric.buildService(BatteryLevelService::class.java).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Every post under id 111 replaces the previous one, so this reads the latest state.
     */
    private fun notification(): Notification =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(111)

    /**
     * Inflates the RemoteViews into a throwaway parent so the test can read real views.
     */
    private fun views(rv: RemoteViews): View = rv.apply(app, FrameLayout(app))

    private fun text(v: View, id: Int): String = v.findViewById<android.widget.TextView>(id).text.toString()

    private fun send(intent: Intent) {
        // The broadcast is only queued here; idling the looper runs the service's receiver before
        // the caller checks anything.
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun level(device: BluetoothDevice, level: Int) =
        send(Intent(levelAction).putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(levelExtra, level))

    @Test
    fun oneDevice_showsNameAndLevel_andFollowsLevelBroadcast() {
        // 73 is the level the fake device reports when asked, so it shows right after start,
        // before any broadcast.
        val buds = dev("00:11:22:33:44:55", "Buds", battery = 73)
        TestDevices.bond(buds)
        start()

        var n = notification()
        var v = views(n.contentView)
        assertEquals("Buds", text(v, R.id.tvBlname))
        assertEquals("73", text(v, R.id.tvBateryLevel))
        assertEquals(73, v.findViewById<ProgressBar>(R.id.pbBattery).progress)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.rlCollapseFirstDevice).visibility)
        // The small icon is built as a bitmap, not taken from a resource id.
        assertEquals(Icon.TYPE_BITMAP, n.smallIcon.type)
        // With a single device there is no expanded layout at all.
        assertNull(n.bigContentView)

        // A level broadcast for a device already listed updates its row in place: the name stays
        // and 73 becomes 41.
        level(buds, 41)
        n = notification()
        v = views(n.contentView)
        assertEquals("Buds", text(v, R.id.tvBlname))
        assertEquals("41", text(v, R.id.tvBateryLevel))
        assertEquals(41, v.findViewById<ProgressBar>(R.id.pbBattery).progress)
    }

    @Test
    fun deviceSelection_twoShowSecondRow_noneConnectedOrNotAudioShowNoDeviceText() {
        val a = dev("00:11:22:33:44:01", "Alpha", battery = 80)
        val b = dev("00:11:22:33:44:02", "Beta", battery = 35)
        TestDevices.bond(a, b)
        start()
        val n = notification()
        val first = text(views(n.contentView), R.id.tvBlname)
        val big = views(n.bigContentView)
        val second = text(big, R.id.tvBlname2)
        // The test does not fix which device comes first, so the names are compared as a set and
        // the second row's level is picked from the name it shows.
        assertEquals(setOf("Alpha", "Beta"), setOf(first, second))
        // For example, if the second row shows "Beta", both its text and its progress bar must
        // read 35.
        val secondLevel = if (second == "Beta") 35 else 80
        assertEquals(secondLevel.toString(), text(big, R.id.tvBateryLevel2))
        assertEquals(secondLevel, big.findViewById<ProgressBar>(R.id.pbBattery2).progress)

        // Bonded but disconnected, or connected but neither audio nor reporting a level: left out.
        val off = dev("00:11:22:33:44:03", "Off", connected = false, battery = 50)
        val phone = dev("00:11:22:33:44:04", "Phone", BluetoothClass.Device.PHONE_SMART)
        TestDevices.bond(off, phone)
        // The service is started again so it builds its list anew; both new devices fail the
        // filter, and the collapsed view shows the no-device text in place of the first row.
        start()
        val v = views(notification().contentView)
        assertEquals(app.getString(R.string.no_device_connected), text(v, R.id.tvCollapseBlStatus))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.tvCollapseBlStatus).visibility)
        assertEquals(View.GONE, v.findViewById<View>(R.id.rlCollapseFirstDevice).visibility)
    }

    @Test
    fun adapterOff_showsBluetoothOffText_andOnRebuildsTheList() {
        val buds = dev("00:11:22:33:44:55", "Buds", battery = 60)
        TestDevices.bond(buds)
        start()

        // STATE_OFF replaces the device row with the bluetooth-off text.
        send(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        var v = views(notification().contentView)
        assertEquals(app.getString(R.string.bluetooth_off), text(v, R.id.tvCollapseBlStatus))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.tvCollapseBlStatus).visibility)
        assertEquals(View.GONE, v.findViewById<View>(R.id.rlCollapseFirstDevice).visibility)

        // STATE_ON makes the service rebuild the list from the bonded devices, which brings back
        // Buds at 60.
        send(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        val n = notification()
        v = views(n.contentView)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.rlCollapseFirstDevice).visibility)
        assertEquals("Buds", text(v, R.id.tvBlname))
        assertEquals("60", text(v, R.id.tvBateryLevel))
        // The list was cleared when Bluetooth went off, so the device is not listed twice.
        assertNull(n.bigContentView)
    }

    @Test
    fun levelBroadcasts_insertUnknownFirst_andNegativeLevelRemoves() {
        val a = dev("00:11:22:33:44:01", "Alpha", battery = 80)
        val b = dev("00:11:22:33:44:02", "Beta", battery = 30)
        TestDevices.bond(a)
        start()

        // A device not yet listed that reports a level goes to the top of the list.
        level(b, 30)
        // b was never bonded, so the broadcast alone puts it in the list, above Alpha, which moves
        // to the expanded second row.
        var n = notification()
        assertEquals("Beta", text(views(n.contentView), R.id.tvBlname))
        assertEquals("Alpha", text(views(n.bigContentView), R.id.tvBlname2))

        // A negative level removes the device.
        level(a, -1)
        // With Alpha gone one device is left, so the expanded layout disappears again.
        n = notification()
        assertEquals("Beta", text(views(n.contentView), R.id.tvBlname))
        assertNull(n.bigContentView)

        // Once the last device is removed, the collapsed view falls back to the no-device text.
        level(b, -1)
        assertEquals(
            app.getString(R.string.no_device_connected),
            text(views(notification().contentView), R.id.tvCollapseBlStatus)
        )
    }

    @Test
    fun aclBroadcasts_recordConnectAndDisconnectRows_droppingRepeatsWithin1500ms() {
        val buds = dev("00:11:22:33:44:55", "Buds", battery = 64)
        TestDevices.bond(buds)
        start()

        // Two seconds pass before the first event, so it does not fall inside a 1500 ms window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        send(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds))
        // This second connect comes at the same instant, so it falls inside the window and is
        // dropped, leaving one status-0 row.
        send(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds))
        // Two more seconds put the disconnect outside the window.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        send(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, buds))

        // Rows may arrive after the broadcast returns, so they are polled. Status 0 is the connect
        // row and 1 the disconnect row, and each carries level 64 and the name.
        val rows = awaitRows(buds.address, 2)
        assertEquals(listOf("0 64 Buds", "1 64 Buds"), rows)
    }

    @Test
    fun aclBroadcasts_keepEachDevicesOwnWindow_andTimesStoredBeforeARebootDropNothing() {
        val buds = dev("00:11:22:33:44:61", "Buds", battery = 64)
        val watch = dev("00:11:22:33:44:62", "Watch", battery = 30)
        TestDevices.bond(buds, watch)
        start()
        // Sends every connect first, then every disconnect, for the given devices in turn, all at
        // one clock time.
        fun acl(vararg devices: BluetoothDevice) = listOf(BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothDevice.ACTION_ACL_DISCONNECTED)
            .forEach { action -> devices.forEach { send(Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, it)) } }

        // Two devices connect and disconnect at the same moment: each is recorded.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        // Buds and Watch events at the same instant do not drop each other, because each device
        // keeps its own window.
        acl(buds, watch)
        assertEquals(listOf("0 30 Watch", "1 30 Watch"), awaitRows(watch.address, 2))

        TestDevices.rebootUptime()
        // After rebootUptime, Buds' events are recorded again although the clock was not advanced,
        // which gives a second connect and a second disconnect row, four in all.
        acl(buds)
        assertEquals(listOf("0 64 Buds", "0 64 Buds", "1 64 Buds", "1 64 Buds"), awaitRows(buds.address, 4))
    }

    /** Rows "status level name" for the address, polled until [count] exist or 5 s pass. */
    private fun awaitRows(address: String, count: Int): List<String> {
        // Reads the same database instance the service writes to.
        val db = BluetootbDatabase.getInstance(app)
        val deadline = System.currentTimeMillis() + 5000
        var rows: List<String>
        do {
            shadowOf(Looper.getMainLooper()).idle()
            // Sorted by status, so connect rows (0) come before disconnect rows (1); the order
            // among rows of equal status is not fixed.
            rows = db.query(
                "SELECT connection_status, battery_level, device_name FROM bluetooth_info " +
                    "WHERE device_address = ? ORDER BY connection_status",
                arrayOf(address)
            ).use { c -> generateSequence { if (c.moveToNext()) "${c.getInt(0)} ${c.getInt(1)} ${c.getString(2)}" else null }.toList() }
            // Any count or more ends the wait; surplus rows are left for the caller's equality
            // check to catch.
            if (rows.size >= count) break
            Thread.sleep(50)
        } while (System.currentTimeMillis() < deadline)
        // On timeout the rows found so far are returned, so a shortfall shows up as a failed
        // assertion rather than an exception.
        return rows
    }
}
